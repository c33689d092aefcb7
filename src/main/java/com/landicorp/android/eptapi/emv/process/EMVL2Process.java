/*
 * Runs an EMV level-2 card transaction through a remote service. Most public methods build a
 * short-lived RequestExecutor subclass, write their arguments into a Parcel in a fixed order, send
 * it under one of the REQ_ codes and return the code the executor yields. Construction works out
 * the package name, installs a ProcessListener and sends the initial request carrying the current
 * log level. A transaction starts with one of the two start methods, which records the chosen mode
 * (binary or TLV) in signinReq. The service reports each stage as an event, which the listener
 * decodes and passes to the EMVL2ProcessHandler; the caller then moves on with next or nextWithTLV
 * to match that mode, or ends with abort. The driver, handler, package name and signinReq are
 * shared between the outgoing requests and the listener callbacks.
 */
package com.landicorp.android.eptapi.emv.process;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.card.InsertDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.emv.EmvRequestExecutor;
import com.landicorp.android.eptapi.emv.process.data.BaseParameter;
import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.DisplayMessage;
import com.landicorp.android.eptapi.emv.process.data.ECCLog;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.GroupParameter;
import com.landicorp.android.eptapi.emv.process.data.ICCLog;
import com.landicorp.android.eptapi.emv.process.data.PBOCParameter;
import com.landicorp.android.eptapi.emv.process.data.RecCert;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.SMCAPKey;
import com.landicorp.android.eptapi.emv.process.data.StartEmvParameter;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.emv.process.data.VISAParameter;
import com.landicorp.android.eptapi.emv.process.data.VerifyOfflinePinResult;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.BinaryData;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.PausableHandler;
import com.landicorp.android.eptapi.utils.StringUtil;
import com.landicorp.android.eptapi.utils.TLV;
import com.landicorp.android.eptapi.utils.TLVList;

import java.util.List;

public class EMVL2Process {
    /**
     * Request codes given to execute, each picking one service operation. The two signal codes
     * REQ_SIGNALIN and REQ_SIGNALINTLV also serve as the mode marker stored in signinReq.
     */
    private static final int REQ_INITIAL = 1;
    private static final int REQ_SETPARAMBASE = 2;
    private static final int REQ_SETPARAMPBOC = 3;
    private static final int REQ_SETPARAMVISA = 4;
    private static final int REQ_MANAGEAID = 5;
    private static final int REQ_UPDATECAINDEXLIST = 6;
    private static final int REQ_SETCAPUBKEY = 7;
    private static final int REQ_SETCAPUBKEY_SM = 8;
    private static final int REQ_MANAGERECCERT = 9;
    private static final int REQ_MANAGEDOL = 10;
    private static final int REQ_SIGNALIN = 11;
    private static final int REQ_GETTRANSDATA = 12;
    private static final int REQ_GETBALANCE = 13;
    private static final int REQ_GETDATAAPDU = 14;
    private static final int REQ_GETICCLOG = 15;
    private static final int REQ_GETECCLOG = 16;
    private static final int REQ_KERNELVERSION = 17;
    private static final int REQ_SETTLV = 18;
    private static final int REQ_SETTLVLIST = 19;
    private static final int REQ_GETTLV = 20;
    private static final int REQ_GETLOG = 21;
    private static final int REQ_SETCARDDRIVER = 22;
    private static final int REQ_SETVERIFYOFFLINEPINRESULT = 23;
    private static final int REQ_SIGNALINTLV = 24;
    private static final int REQ_CLEARCARDDRIVER = 25;
    private static final int REQ_TRANSFER = 101;

    /**
     * Card type sent to the service with a driver. sendSignal uses -1 when the driver is neither
     * kind.
     */
    private static final int CARD_TYPE_INSERT = 0;
    private static final int CARD_TYPE_RF = 1;

    /**
     * Action word for manageAID and manageRecCert. EMV_FLAG_ADD is also the set action for
     * manageDOL.
     */
    public static final int EMV_FLAG_ADD = 0x01;
    public static final int EMV_FLAG_DELETE = 0x02;
    public static final int EMV_FLAG_CLEAR = 0x03;

    public static final int EMV_ACTION_AAC = 0x00;
    public static final int EMV_ACTION_TC = 0x01;
    public static final int EMV_ACTION_ARQC = 0x02;


    /**
     * Written as the leading action word of a signal request by sendSignal. Only EMV_SIGNAL_ACT
     * makes it also append the driver's card type and device name.
     */
    protected static final int EMV_SIGNAL_ACT = 0x01;
    protected static final int EMV_SIGNAL_NEXT = 0x02;
    protected static final int EMV_SIGNAL_CLEAN = 0xc0;
    protected static final int EMV_SIGNAL_STOP = 0xf0;

    /**
     * Same value as LOG_LEVEL_AFTERTRANS, so the default is after-transaction logging.
     */
    private static final int LOG_LEVEL_DEFAULT = 1;
    public static final int LOG_LEVEL_AFTERTRANS = 0x01;
    public static final int LOG_LEVEL_REALTIME = 0x02;
    public static final int LOG_LEVEL_CLOSE = 0x03;
    /**
     * Deprecated aliases: DETAIL has the value of LOG_LEVEL_REALTIME and NORMAL has the value of
     * LOG_LEVEL_AFTERTRANS.
     */
    @Deprecated
    public static final int LOG_LEVEL_DETAIL = 0x02;
    @Deprecated
    public static final int LOG_LEVEL_NORMAL = 0x01;
    /**
     * Static, so it is shared by every instance. It is read only by initial(), which runs in the
     * constructor, so a change affects only instances built afterwards.
     */
    private static int logLevel = LOG_LEVEL_DEFAULT;

    public static final int EMV_FLOWTYPE_EMV = 0x01;;// EMV接触
    public static final int EMV_FLOWTYPE_PBOC_CTLESS = 0x12;;// 国密非接
    public static final int EMV_FLOWTYPE_QPBOC = 0X11;;// qpboc
    public static final int EMV_FLOWTYPE_ECASH = 0x03;;// 电子现金
    public static final int EMV_FLOWTYPE_MSD = 0x13;;// msd
    public static final int EMV_FLOWTYPE_MSD_LEGACY = 0X14;;// msd raw data
    public static final int EMV_FLOWTYPE_M_CHIP = 0x31;;// m-chip, non paypass
    public static final int EMV_FLOWTYPE_M_STRIPE = 0X32;;// m-stripe
    public static final int EMV_FLOWTYPE_QVSDC = 0x21;;// Paywave v3 mode and has no paywave v2
    public static final int EMV_FLOWTYPE_WAVE2 = 0X22;;// Paywave v3 mode and has paywave v2

    public static final int EMV_SERVETYPE_GOOD = 0x00;// 消费
    public static final int EMV_SERVETYPE_SERVICE = 0x01;// 查询
    public static final int EMV_SERVETYPE_CASH = 0x02;// 现金
    public static final int EMV_SERVETYPE_CASHBACK = 0x03;// 返现
    public static final int EMV_SERVETYPE_REFUND = 0x04;// 退货

    public static final int EMV_KERNELID_EMV = 0x00;// 接触IC
    public static final int EMV_KERNELID_EMVCTLess = 0x01;// 通用非接
    public static final int EMV_KERNELID_MASTER = 0x02;// master非接
    public static final int EMV_KERNELID_VISA = 0x03;// VISA非接
    public static final int EMV_KERNELID_AMEX = 0x04;// AMEX
    public static final int EMV_KERNELID_JCB = 0x05;// JCB
    public static final int EMV_KERNELID_PBOC = 0x07;// PBOC
    public static final int EMV_KERNELID_DEFINE = 222;


    public static final int EMV_RESULT_NORMAL = 0;
    public static final int EMV_RESULT_BUSY = 0xEE01;
    public static final int EMV_RESULT_NOAPP = 0xEE02;
    public static final int EMV_RESULT_NOPUBKEY = 0xEE03;
    public static final int EMV_RESULT_EXPIRY = 0xEE04;
    public static final int EMV_RESULT_FLASHCARD = 0xEE06;
    public static final int EMV_RESULT_STOP = 0xEE07;
    public static final int EMV_RESULT_REPOWERICC = 0xEE08;
    public static final int EMV_RESULT_REFUSESERVICE = 0xEE09;
    public static final int EMV_RESULT_CARDLOCK = 0xEE0A;
    public static final int EMV_RESULT_APPLOCK = 0xEE0B;
    public static final int EMV_RESULT_EXCEED_CTLMT = 0xEE0C;

    public static final int EMV_L1_ERR_TIMEOUT = 0x01;
    public static final int EMV_L1_ERR_TRANSMISSION = 0x02;
    public static final int EMV_L1_ERR_PROTOCOL = 0x03;

    public static final int EMV_L2_ERR_ICC_DATA_MISS = 0x01;
    public static final int EMV_L2_ERR_CAM_FAILED = 0x02;
    public static final int EMV_L2_ERR_ICC_STATUS = 0x03;
    public static final int EMV_L2_ERR_PARSING = 0x04;
    public static final int EMV_L2_ERR_MAX_EXCEEDED = 0x05;
    public static final int EMV_L2_ERR_ICC_DATA = 0x06;
    public static final int EMV_L2_ERR_MAG_NOT_SUP = 0x07;
    public static final int EMV_L2_ERR_NO_PPSE = 0x08;
    public static final int EMV_L2_ERR_PPSE_FAULT = 0x09;
    public static final int EMV_L2_ERR_NO_CAND_AID = 0x0A;
    public static final int EMV_L2_ERR_TERM_DATA = 0x0F;

    public static final int EMV_L3_ERR_TIMEOUT = 0x01;
    public static final int EMV_L3_ERR_STOP = 0x02;
    public static final int EMV_L3_ERR_AMOOUNT = 0x03;

    public static final int EMV_INS_SET_TORN = 0xA1;
    public static final int EMV_INS_TLVDATA = 0xA3;
    public static final int EMV_INS_CLOSERF = 0xA4;

    public static final int EMV_INS_DISPLAY = 0xA2;

    public static final int EMV_INS_GET_TORN = 0xB1;
    public static final int EMV_INS_DEL_TORN = 0xD1;

    public static final int EMV_LEN_MAX_AID = 16;

    public final static int EMV_CVMFLAG_NOCVM = 0x00;
    public final static int EMV_CVMFLAG_OFFLINEPIN = 0x01;
    public final static int EMV_CVMFLAG_ONLINEPIN = 0x02;
    public final static int EMV_CVMFLAG_SIGNATURE = 0x03;
    public final static int EMV_CVMFLAG_OLPIN_SIGN = 0x04;
    public final static int EMV_CVMFLAG_CDV = 0x05;
    public final static int EMV_CVMFLAG_CCV = 0x06;
    public final static int EMV_CVMFLAG_CERTIFICATE = 0x11;

    public static final int EMV_INS_DBLOG = 0xDB;
    public static final int EMV_INS_SEND_DISC = 0xe1;

    public final static int EMV_MSGID_PROCESSING = 0x03;// [Processing...]
    public final static int EMV_MSGID_BALANCE = 0x02;// [Balance]
    public final static int EMV_MSGID_AMOUNT = 0x1F;// [Input Amt]
    public final static int EMV_MSGID_APPSELECT = 0x07;// [Select App.]
    public final static int EMV_MSGID_NOCARD = 0x10;// [No Card]
    public final static int EMV_MSGID_READCARD_OK = 0x17;// [READ CARD OK]
    public final static int EMV_MSGID_APPROVED = 0x03;// [Approved]
    public final static int EMV_MSGID_SEE_PHONE = 0x20;// [See Phone]
    public final static int EMV_MSGID_DECLINED = 0x07;// [Declined]
    public final static int EMV_MSGID_CARD_READ_OK = 0x17;// [Card read OK]
    public final static int EMV_MSGID_TRY_AGAIN = 0x21;// [try again]
    public final static int EMV_MSGID_PROCESS_ERROR = 0x04;// [Process Error]
    public final static int EMV_MSGID_PCII = 0xf1;// PLS SEE CARD
    public final static int EMV_MSGID_INSERT_CARD = 0x1D;// [Insert Card]
    public final static int EMV_MSGID_OTHER_CARD = 0x1C;// [Use Other Card]
    public final static int EMV_MSGID_APPROVED_SIGN = 0x1A;// [Approved]
    public final static int EMV_MSGID_SHOW_CARD = 0x06;// [Show Card]
    public final static int EMV_MSGID_APPSEL_AGAIN = 0x08;// [Retry Select App]
    public final static int EMV_MSGID_AUTH_WAIT = 0x1B;// [Auth. Wait]
    public final static int EMV_MSGID_CLEAR_DISPLAY = 0x1E;// [Clear Display]

    /**
     * Holds the active start mode: REQ_SIGNALIN, REQ_SIGNALINTLV, or -1 before either start has
     * run and before initial() read a value. next, nextWithTLV, abort and next(CpuCardDriver) all
     * branch on it.
     */
    private int signinReq = -1;

    /**
     * Created once per instance in the constructor. It is reinstalled on every start and
     * uninstalled after a successful transfer.
     */
    private ProcessListener listener;
    /**
     * Read by sendSignal on each EMV_SIGNAL_ACT. It can be replaced by setDriver or
     * next(CpuCardDriver) and emptied by clearDriver.
     */
    private CpuCardDriver<?> driver;
    private EMVL2ProcessHandler handler;
    /**
     * Resolved once in the constructor and given to every RequestExecutor and to listener
     * registration.
     */
    private String packageName;

    /**
     * Stage callbacks that ProcessListener invokes as service events arrive. Any BinaryData
     * argument is null when the service sent an empty payload for it.
     */
    public interface EMVL2ProcessHandler{
        void onObtain(int arg0, byte [] data);
        void onWaitCard(int arg0);
        void onSendOut(int arg0, byte[] data);
        void onAppSelection(boolean arg0, List<CandidateAIDInfo> candidates, byte[] data);
        void onFinalSelect(FinalSelectData finalSelectData);
        void onReadRecord(RecordData recordData);
        void onCardHolderVerify(CVMData cvmData);
        void onOnlineProcess(TransactionData transactionData);
        void onEndProcess(int status, TransactionData transactionData);
        void onDisplayMessage(DisplayMessage displayMessage);
        /**
         * The result object is sent back to the service as soon as this returns, so an
         * implementation must fill it before returning.
         */
        void onVerifyOfflinePin(int flag, byte[] pinValue, CAPKey capKey, VerifyOfflinePinResult result);
    }

    /**
     * Decodes each event parcel from the service and calls the matching method on the outer
     * instance's handler. The first int of every parcel is the event id, and the remaining fields
     * are read in the order the service wrote them.
     */
    public class ProcessListener extends RemoteListener {
        /**
         * Ids as the service sends them. No constant has the value 7, so such an event goes to the
         * default branch and is dropped.
         */
        private static final int EV_WAITCARD = 1;
        private static final int EV_APP_SELECTION = 2;
        private static final int EV_FINAL_SLT = 3;
        private static final int EV_READ_RECORD = 4;
        private static final int EV_CARD_HOLDER_VERIFY = 5;
        private static final int EV_ONLINE_PROCESS = 6;
        private static final int EV_END_PROCESS = 8;
        private static final int EV_SEND_OUT = 9;
        private static final int EV_OBTAIN = 10;
        private static final int EV_VERIFY_OFFLINE_PIN = 11;

        /**
         * Used when the outer constructor gets no PausableHandler; it calls setRunOnIPCThread.
         */
        public ProcessListener() {
            setRunOnIPCThread();
        }

        /**
         * Used when a PausableHandler is supplied; the handler goes to RemoteListener.
         */
        public ProcessListener(PausableHandler handler) {
            super(handler);
        }

        /**
         * Fixed event id. The outer class uses it to uninstall earlier listeners for the same
         * package before installing this one.
         */
        public int getEventId() {
            return 1538;
        }

        protected void onListened(Parcel data) {
            // The id must be read first: every on* helper below assumes the parcel is positioned
            // just past it.
            int event = data.readInt();
            Logger.debug("EPT", "-------------------emv proc listen[" + getEventDescription(event) + "] ---------------");
            switch (event) {
                case EV_WAITCARD:
                    onWaitCard(data);// flow is start from here
                    break;
                case EV_APP_SELECTION:
                    onAppSelection(data);
                    break;
                case EV_FINAL_SLT:
                    onFinalSelect(data);
                    break;
                case EV_READ_RECORD:
                    onReadRecord(data);
                    break;
                case EV_CARD_HOLDER_VERIFY:
                    onCardHolderVerify(data);
                    break;
                case EV_ONLINE_PROCESS:
                    onOnlineProcess(data);
                    break;
                case EV_END_PROCESS:
                    onEndProcess(data);
                    break;
                case EV_SEND_OUT:
                    onSendOut(data);
                    break;
                case EV_OBTAIN:
                    onObtain(data);
                    break;
                case EV_VERIFY_OFFLINE_PIN:
                    Logger.debug("EPT", "-------------------EV_VERIFY_OFFLINE_PIN ---------------" + event);
                    onVerifyOfflinePin(data);
                    break;
                // Unknown ids are logged through getEventDescription and otherwise ignored.
                default:
                    break;
            }

        }

        private String getEventDescription(int event){
            String ret = "";
            switch (event){
                case EV_WAITCARD:
                    ret = "EV_WAITCARD";
                    break;
                case EV_APP_SELECTION:
                    ret = "EV_APP_SELECTION";
                    break;
                case EV_FINAL_SLT:
                    ret = "EV_FINAL_SLT";
                    break;
                case EV_READ_RECORD:
                    ret = "EV_READ_RECORD";
                    break;
                case EV_CARD_HOLDER_VERIFY:
                    ret = "EV_CARD_HOLDER_VERIFY";
                    break;
                case EV_ONLINE_PROCESS:
                    ret = "EV_ONLINE_PROCESS";
                    break;
                case EV_END_PROCESS:
                    ret = "EV_END_PROCESS";
                    break;
                case EV_SEND_OUT:
                    ret = "EV_SEND_OUT";
                    break;
                case EV_OBTAIN:
                    ret = "EV_OBTAIN";
                    break;
                case EV_VERIFY_OFFLINE_PIN:
                    ret = "EV_VERIFY_OFFLINE_PIN";
                    break;
                default:
                    // Unnamed ids appear in hex, so an event of 12 is logged as "c".
                    ret = Integer.toHexString(event);
                    break;
            }
            return ret;
        }

        private void onEndProcess(Parcel data) {
            // The status int comes before the transaction payload and so must be read first.
            int status = data.readInt();
            handler.onEndProcess(status, load(data,new TransactionData()));
        }

        private void onOnlineProcess(Parcel data) {
            handler.onOnlineProcess(load(data, new TransactionData()));
        }

        private void onCardHolderVerify(Parcel data) {
            handler.onCardHolderVerify(load(data, new CVMData()));
        }

        private void onReadRecord(Parcel data) {
            handler.onReadRecord(load(data, new RecordData()));
        }

        private void onFinalSelect(Parcel data) {
            handler.onFinalSelect(load(data, new FinalSelectData()));
        }

        private void onAppSelection(Parcel data) {
            // Reads in order: an int flag (any non-zero value is true), the candidate list through
            // getList, then a trailing byte array. Changing the order would misparse the parcel.
            handler.onAppSelection(data.readInt() != 0,
                    RequestExecutor.getList(data,CandidateAIDInfo.class),
                    data.createByteArray());
        }

        private void onWaitCard(Parcel data) {
            handler.onWaitCard(data.readInt());
        }

        private void onSendOut(Parcel data){
            handler.onSendOut(data.readInt(), data.createByteArray());
        }

        private void onObtain(Parcel data){
            handler.onObtain(data.readInt(), data.createByteArray());
        }

        /**
         * Reads the flag, the PIN bytes and the CA public key in that order, then calls the
         * handler on this thread with a fresh result object.
         */
        private void onVerifyOfflinePin(Parcel data) {
            Logger.debug("EPT", "-------------------onVerifyOfflinePin startx ---------------" + handler);
            VerifyOfflinePinResult result = new VerifyOfflinePinResult();
            int flag = data.readInt();
            byte[] pinValue = data.createByteArray();
            CAPKey capKey = load(data, new CAPKey());
            Logger.debug("EPT", "-------------------onVerifyOfflinePin end1 ---------------" + handler);
            // An empty PIN array reaches the handler as null, and an empty key payload reaches it
            // as a null capKey.
            handler.onVerifyOfflinePin(flag, (pinValue.length == 0 ? null : pinValue), capKey, result);
            Logger.debug("EPT", "-------------------onVerifyOfflinePin endx ---------------" + handler);
            Logger.debug("EPT", "-------------------onVerifyOfflinePin endx1 --result:" + result.getResult() + "sw1s2:" + result.getSw1Sw2());
            // Runs only after the handler returns, and sends whatever the handler put in result
            // back under REQ_SETVERIFYOFFLINEPINRESULT.
            setVerifyOfflinePinResult(result);
            Logger.debug("EPT", "-------------------onVerifyOfflinePin end2 ---------------");
        }

        /**
         * Passes crash notices to the outer class's overridable onServiceCrash hook.
         */
        @Override
        public void onCrash() {
            onServiceCrash();
        }

        /**
         * Reads one byte-array field and fills the given object from it with fromBinary.
         */
        private <T extends BinaryData> T load(Parcel data,T b) {
            byte [] d = data.createByteArray();
            // An empty array gives null instead of a blank object, so callers of load, and the
            // handler methods they feed, must accept null.
            if(d.length == 0){
                b = null;
            }else{
                b.fromBinary(d);
            }
            return b;
        }
    }

    /**
     * Any step object that can serialize itself. next(StepResult) sends its toBinary bytes as the
     * payload of the NEXT signal.
     */
    public interface StepResult {

        byte[] toBinary();

    }

    /**
     * Ties every request of this class to one fixed constant passed to EmvRequestExecutor, with or
     * without a package name. Each subclass only fills makeRequestData and handleResponseData.
     */
    abstract class RequestExecutor extends EmvRequestExecutor {

        public RequestExecutor() {
            super(16711683);
        }

        public RequestExecutor(String pkgName) {
            super(pkgName, 16711683);
        }

    }

    /**
     * With no Context, falls back to the default application name from MasterController.
     */
    private String getPackageName(Context context){
        return context != null ? context.getPackageName() : MasterController.getInstance().getDefaultAppName();
    }

    /**
     * An explicit non-empty package name wins. A null or empty one falls back to the Context-based
     * lookup.
     */
    private String getPackageName(Context context, String packageName){
        return TextUtils.isEmpty(packageName) ? getPackageName(context) : packageName;
    }

    /**
     * The shorter constructors all chain into the five-argument one, filling the missing package
     * name or PausableHandler with null.
     */
    public EMVL2Process(Context context, CpuCardDriver<?> driver, EMVL2ProcessHandler handler){
        this(context, driver, handler, null);
    }

    public EMVL2Process(Context context, CpuCardDriver<?> driver, EMVL2ProcessHandler handler, PausableHandler pausableHandler){
        this(context, null, driver, handler, pausableHandler);
    }

    public EMVL2Process(Context context, String packageName, CpuCardDriver<?> driver, EMVL2ProcessHandler handler){
        this(context, packageName, driver, handler, null);
    }

    /**
     * The order matters: packageName must be resolved before the listener is tagged and installed,
     * and before initial() builds its executor.
     */
    public EMVL2Process(Context context, String packageName, CpuCardDriver<?> driver, EMVL2ProcessHandler handler, PausableHandler pausableHandler){
        this.packageName = getPackageName(context, packageName);
        this.driver = driver;
        this.handler = handler;
        if (pausableHandler == null) {
            listener = new ProcessListener();
        }
        else {
            listener = new ProcessListener(pausableHandler);
        }
        listener.setPackageName(this.packageName);
        // Uninstalls any listeners already installed for this package and event id, then installs
        // this one.
        MasterController.getInstance().uninstallListeners(this.packageName, listener.getEventId());
        MasterController.getInstance().installListener(this.packageName, listener);
        // Sent last, so the request carries the log level in force when this instance is built.
        initial();
    }

    /**
     * Builds a signal request: the action word first, then for EMV_SIGNAL_ACT the current driver's
     * type and GBK device name, then the optional payload. The signal argument becomes the request
     * code, so one layout serves both start modes. The response body is not read; only the
     * executor's return value comes back.
     */
    private int sendSignal(int signal,final int action,final byte[] param){
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeInt(action);
                if (action == EMV_SIGNAL_ACT) {
                    // A driver that is neither InsertDriver nor RFDriver, null included, is sent
                    // as type -1 with an empty name. next(CpuCardDriver) throws in that case
                    // instead.
                    int cardType = -1;
                    String deviceName = "";
                    if (driver instanceof InsertDriver) {
                        cardType = CARD_TYPE_INSERT;
                        deviceName = ((InsertDriver) driver).getDeviceName();
                    } else if (driver instanceof RFDriver) {
                        cardType = CARD_TYPE_RF;
                        deviceName = ((RFDriver) driver).getDeviceName();
                    }
                    data.writeInt(cardType);
                    data.writeByteArray(StringUtil.getGBK(deviceName));
                }
                // When param is null, nothing follows the action (and driver) fields.
                if (param != null)
                    data.writeByteArray(param);
            }

            public void handleResponseData(Parcel response) {

            }

        };
        return executer.execute(signal);
    }

    /**
     * 设置日志打印级别
     *
     * @param level
     *            日志级别
     * @see {@link #LOG_LEVEL_AFTERTRANS}
     * @see {@link #LOG_LEVEL_REALTIME}
     * @see {@link #LOG_LEVEL_CLOSE}
     */
    public static void setLogLevel(int level) {
        // Only affects instances constructed after this call, because the level is sent only by
        // initial().
        logLevel = level;
    }

    /**
     * Set a card driver that emv processes will be applied.
     * {@link #next(CpuCardDriver)} is recommanded.
     *
     * @param driver
     */
    public void setDriver(CpuCardDriver<?> driver) {
        // Changes only the local field. The service sees the new driver at the next
        // EMV_SIGNAL_ACT, whereas next(CpuCardDriver) sends it at once.
        this.driver = driver;
    }

    /**
     * Drops the local reference first, so a later start sends card type -1 until a driver is set
     * again. It then sends an empty REQ_CLEARCARDDRIVER request.
     */
    public int clearDriver(){
        this.driver = null;
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {

            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_CLEARCARDDRIVER);
    }

    /**
     * Sends logLevel as the only request field.
     */
    private int initial() {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeInt(logLevel);
            }

            public void handleResponseData(Parcel data) {
                // Adopts an int from the response as the starting signinReq when one is present.
                // Otherwise signinReq stays -1 and abort falls back to REQ_SIGNALIN.
                if (data.dataAvail() > 0) {
                    signinReq = data.readInt();
                }
            }
        };
        return executer.execute(REQ_INITIAL);
    }

    /**
     * Starts a transaction in binary mode. The parameter's toBinary bytes travel as the payload of
     * an EMV_SIGNAL_ACT signal, together with the current driver's type and name.
     */
    public int start(StartEmvParameter param){
        // Reinstalls the listener before each run, so a listener removed by a successful transfer
        // is back in place before the new run's first event.
        MasterController.getInstance().uninstallListeners(packageName, listener.getEventId());
        MasterController.getInstance().installListener(packageName, listener);
        // Set before sending, so that next(byte[]) accepts calls, abort targets this mode, and
        // next(CpuCardDriver) writes mode flag 0.
        signinReq = REQ_SIGNALIN;
        return sendSignal(REQ_SIGNALIN, EMV_SIGNAL_ACT, param.toBinary());
    }

    /**
     * Same as the binary start, but in TLV mode: later steps must use nextWithTLV, abort goes
     * under REQ_SIGNALINTLV, and next(CpuCardDriver) writes mode flag 1.
     */
    public int start(TLVList param){
        MasterController.getInstance().uninstallListeners(packageName, listener.getEventId());
        MasterController.getInstance().installListener(packageName, listener);
        signinReq = REQ_SIGNALINTLV;
        return sendSignal(REQ_SIGNALINTLV, EMV_SIGNAL_ACT, param.toBinary());
    }

    /**
     * Sends the target application name encoded in GBK.
     */
    public int transfer(final String toApp){
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeByteArray(StringUtil.getGBK(toApp));
            }

            public void handleResponseData(Parcel response) {
            }
        };
        int ret = executer.execute(REQ_TRANSFER);
        // Only a 0 return uninstalls this instance's listener; after any other return, events
        // still arrive here. A later start reinstalls it.
        if (ret == 0) {
            MasterController.getInstance().uninstallListener(packageName, listener);
        }
        return ret;
    }

    public int abort() {
        // Example: after start(TLVList), STOP goes under REQ_SIGNALINTLV. With signinReq still -1,
        // it goes under REQ_SIGNALIN. No payload is attached.
        return sendSignal(signinReq == -1 ? REQ_SIGNALIN : signinReq, EMV_SIGNAL_STOP, null);
    }

    /**
     * Replaces the card driver during the flow and tells the service at once under
     * REQ_SETCARDDRIVER, sending the type, the GBK device name and a mode flag.
     */
    public int next(final CpuCardDriver<?> driver){
        // The field is assigned before the request is built, so an unrecognised driver, null
        // included, becomes the current driver even though building the request then throws
        // IllegalArgumentException.
        this.driver = driver;
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                int cardType = -1;
                String deviceName = "";
                if (driver instanceof InsertDriver) {
                    cardType = CARD_TYPE_INSERT;
                    deviceName = ((InsertDriver) driver).getDeviceName();
                } else if(driver instanceof RFDriver) {
                    cardType = CARD_TYPE_RF;
                    deviceName = ((RFDriver) driver).getDeviceName();
                } else {
                    throw new IllegalArgumentException("driver cannot regcognized!");
                }
                data.writeInt(cardType);
                data.writeByteArray(StringUtil.getGBK(deviceName));
                // Mode flag: 0 when signinReq is REQ_SIGNALIN, and 1 in every other case,
                // including TLV mode and a signinReq of -1.
                if (signinReq != REQ_SIGNALIN) {
                    data.writeInt(1);
                } else {
                    data.writeInt(0);
                }
            }

            public void handleResponseData(Parcel response) {

            }
        };
        return executer.execute(REQ_SETCARDDRIVER);
    }

    /**
     * A null step result sends a bare NEXT signal; otherwise the object's toBinary bytes follow
     * the action word.
     */
    public int next(StepResult result) {
        return next(result == null ? null : result.toBinary());
    }

    public int next(byte[] result) {
        // Throws IllegalAccessError, which is an Error rather than an Exception, unless signinReq
        // holds REQ_SIGNALIN. Mixing modes therefore fails before any request is sent.
        if (signinReq != REQ_SIGNALIN) {
            throw new IllegalAccessError("doesn't match the start mode!");
        }
        // With null, only the NEXT action word is written. Otherwise the result bytes follow it.
        return result == null ? sendSignal(REQ_SIGNALIN, EMV_SIGNAL_NEXT, null) : sendSignal(REQ_SIGNALIN,
                EMV_SIGNAL_NEXT, result);
    }

    /**
     * A null list sends a bare NEXT; otherwise the list's serialized bytes are the payload.
     */
    public int nextWithTLV(TLVList result) {
        return nextWithTLV(result == null ? null : result.toBinary());
    }

    /**
     * TLV-mode counterpart of next(byte[]). It throws IllegalAccessError unless signinReq is
     * REQ_SIGNALINTLV.
     */
    public int nextWithTLV(byte[] result) {
        if (signinReq != REQ_SIGNALINTLV) {
            throw new IllegalAccessError("doesn't match the start mode!");
        }
        return result == null ? sendSignal(REQ_SIGNALINTLV, EMV_SIGNAL_NEXT, null) : sendSignal(REQ_SIGNALINTLV,
                EMV_SIGNAL_NEXT, result);
    }

    /**
     * Called from ProcessListener.onVerifyOfflinePin after the handler has filled the result. The
     * result writes itself straight into the request parcel.
     */
    void setVerifyOfflinePinResult(final VerifyOfflinePinResult result) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            @Override
            public void makeRequestData(Parcel data) {
                result.writeToParcel(data);
            }

            @Override
            public void handleResponseData(Parcel response) {
            }
        };
        // The return code is not used, and nothing is reported to the handler.
        executer.execute(REQ_SETVERIFYOFFLINEPINRESULT);
    }

    /**
     * Each of the three parameter setters sends its object's toBinary bytes as the only request
     * field. They differ only in the request code.
     */
    public int setBaseParameter(final BaseParameter parameter) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeByteArray(parameter.toBinary());
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_SETPARAMBASE);
    }

    public int setPBOCParameter(final PBOCParameter parameter) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeByteArray(parameter.toBinary());
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_SETPARAMPBOC);
    }

    public int setVISAParameter(final VISAParameter parameter) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeByteArray(parameter.toBinary());
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_SETPARAMVISA);
    }

    /**
     * Request layout, in order: action word, AID bytes, extras int, kernel id. addAID sets extras
     * to 1 for partial selection and 0 otherwise.
     */
    private int manageAID(final int action, final byte[] param, final int extras, final int kernelId) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeInt(action);
                data.writeByteArray(param);
                data.writeInt(extras);
                data.writeInt(kernelId);
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_MANAGEAID);
    }

    /**
     * 增加AID
     *
     * @param aid           AID数据
     * @param isPartFragment 是否为部分选择
     */
    public int addAID(byte[] aid, boolean isPartFragment) {
        // Without an explicit kernel id, the AID is registered for EMV_KERNELID_EMV.
        return manageAID(EMV_FLAG_ADD, aid, isPartFragment ? 1 : 0, EMV_KERNELID_EMV);
    }

    public int addAID(byte[] aid, boolean isPartFragment, int kernelId) {
        return manageAID(EMV_FLAG_ADD, aid, isPartFragment ? 1 : 0, kernelId);
    }

    /**
     * Removal and clearing always target EMV_KERNELID_EMV; neither has an overload taking a kernel
     * id.
     */
    public int removeAID(byte[] aid) {
        return manageAID(EMV_FLAG_DELETE, aid, 0, EMV_KERNELID_EMV);
    }

    /**
     * The null AID is still written as the byte-array field, so the layout stays the same as for
     * add and remove.
     */
    public int clearAID() {
        return manageAID(EMV_FLAG_CLEAR, null, 0, EMV_KERNELID_EMV);
    }

    /**
     * Sends the RID, then the key indexes packed one byte each.
     */
    public int updateCAIndexList(final byte[] rid, final int[] indexs) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeByteArray(rid);
                byte[] b = new byte[indexs.length];
                for (int i = 0; i < b.length; i++) {
                    // The cast keeps only the low 8 bits, so indexes {1, 0x92} become the bytes 01
                    // 92, and 256 would become 00.
                    b[i] = (byte) indexs[i];
                }
                data.writeByteArray(b);
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_UPDATECAINDEXLIST);
    }

    public int setCAPubKey(final CAPKey key) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                // With a null key, the request carries only the request code and no body.
                if (key != null)
                    data.writeByteArray(key.toBinary());
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_SETCAPUBKEY);
    }

    public int setSMCAPubKey(final SMCAPKey key, final GroupParameter group) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                // The group is written only right after a non-null key, so a non-null key needs a
                // non-null group. A null key sends an empty request without touching group.
                if (key != null) {
                    data.writeByteArray(key.toBinary());
                    group.writeToParcel(data);
                }
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_SETCAPUBKEY_SM);
    }

    /**
     * The action word always leads. The certificate bytes follow only when cert is non-null, so
     * clearRecCert sends just the action.
     */
    private int manageRecCert(final int action, final RecCert cert) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeInt(action);
                if (cert != null)
                    data.writeByteArray(cert.toBinary());
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_MANAGERECCERT);
    }

    public int addRecCert(RecCert data) {
        return manageRecCert(EMV_FLAG_ADD, data);
    }

    public int removeRecCert(RecCert data) {
        return manageRecCert(EMV_FLAG_DELETE, data);
    }

    public int clearRecCert() {
        return manageRecCert(EMV_FLAG_CLEAR, null);
    }

    /**
     * flag picks the DOL kind, used by the wrappers below as 1 for DDOL, 2 for TDOL and 3 for
     * UDOL; action is EMV_FLAG_ADD to set or 2 to read. The buffer's current bytes are sent when
     * dol is non-null.
     */
    private int manageDOL(final int flag, final int action, final BytesBuffer dol) {
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeInt(flag);
                data.writeInt(action);
                if (dol != null)
                    data.writeByteArray(dol.getData());
            }

            public void handleResponseData(Parcel data) {
                // Response bytes replace the buffer's contents, so for the getters the same
                // BytesBuffer is both input and output. With no response data it keeps what it
                // held.
                if (data.dataAvail() > 0) {
                    dol.setData(data.createByteArray());
                }
            }
        };
        return executer.execute(REQ_MANAGEDOL);
    }

    // DOL action: 1 sets, 2 reads back
    public int getTDOL(BytesBuffer dol) {
        return manageDOL(2, 2, dol);
    }

    /**
     * Wraps the array so manageDOL can send it. The wrapper is local, so any bytes returned for it
     * are not visible to the caller.
     */
    public int setTDOL(byte[] dol) {
        BytesBuffer data = new BytesBuffer();
        data.setData(dol);
        return manageDOL(2, EMV_FLAG_ADD, data);
    }

    /**
     * DOL kind 1, read action; see manageDOL for how the buffer is sent and refilled.
     */
    public int getDDOL(BytesBuffer dol) {
        return manageDOL(1, 2, dol);
    }

    /**
     * Same as setTDOL but for DOL kind 1.
     */
    public int setDDOL(byte[] dol) {
        BytesBuffer data = new BytesBuffer();
        data.setData(dol);
        return manageDOL(1, EMV_FLAG_ADD, data);
    }

    /**
     * DOL kind 3, read action; the caller's buffer is sent and then refilled from the response.
     */
    public int getUDOL(BytesBuffer dol) {
        return manageDOL(3, 2, dol);
    }

    /**
     * Same as setTDOL but for DOL kind 3.
     */
    public int setUDOL(byte[] dol) {
        BytesBuffer data = new BytesBuffer();
        data.setData(dol);
        return manageDOL(3, EMV_FLAG_ADD, data);
    }

    /**
     * Unlike manageDOL, this reads the response unconditionally and replaces the buffer's contents
     * with the raw bytes, without decoding them.
     */
    public int getBalance(final BytesBuffer balance) {
        if (balance == null) {
            throw new IllegalArgumentException("balance buffer cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
            }

            public void handleResponseData(Parcel data) {
                balance.setData(data.createByteArray());
            }
        };
        return executer.execute(REQ_GETBALANCE);
    }

    public int getDataAPDU(final int p1, final int p2, final BytesBuffer data) {
        if (data == null) {
            throw new IllegalArgumentException("data buffer cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel request) {
                request.writeInt(p1);
                request.writeInt(p2);
                // The buffer's current contents go out after P1 and P2, and the response replaces
                // them. Callers prepare the buffer before the call and read it afterwards.
                request.writeByteArray(data.getData());
            }

            public void handleResponseData(Parcel response) {
                data.setData(response.createByteArray());
            }

        };
        return executer.execute(REQ_GETDATAAPDU);
    }

    /**
     * Both arguments are checked before any request is made.
     */
    public int getICCLog(final byte[] aid, final List<ICCLog> logs) {
        if (aid == null || logs == null) {
            throw new IllegalArgumentException("aid or log list cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel request) {
                request.writeByteArray(aid);
            }

            public void handleResponseData(Parcel response) {
                // The caller's list is handed to getList along with the element class, so results
                // come back through that list, not through the return value.
                getList(response, ICCLog.class, logs);
            }
        };
        return executer.execute(REQ_GETICCLOG);

    }

    /**
     * Same pattern as getICCLog, but with its own request code and element class.
     */
    public int getECCLog(final byte[] aid, final List<ECCLog> logs) {
        if (aid == null || logs == null) {
            throw new IllegalArgumentException("aid or log list cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel request) {
                request.writeByteArray(aid);
            }

            public void handleResponseData(Parcel response) {
                getList(response, ECCLog.class, logs);
            }
        };
        return executer.execute(REQ_GETECCLOG);
    }

    public int getKernelVersion(final StringBuilder version) {
        if (version == null) {
            throw new IllegalArgumentException("version buffer cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel request) {
            }

            public void handleResponseData(Parcel response) {
                byte[] gbkVersion = response.createByteArray();
                // Clears the builder first, so a reused StringBuilder ends up holding only the
                // decoded version text.
                version.setLength(0);
                version.append(StringUtil.fromGBK(gbkVersion));
            }
        };
        return executer.execute(REQ_KERNELVERSION);
    }

    /**
     * Collects whatever text the response handler appends, using a local builder.
     */
    public String getKernelLog() {
        final StringBuilder log = new StringBuilder();
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
            }

            public void handleResponseData(Parcel data) {
                log.append(data.readString());
            }
        };
        // The request's return code is discarded. The caller gets only the text, which is empty if
        // nothing was appended.
        executer.execute(REQ_GETLOG);
        return log.toString();
    }

    /**
     * Checked up front because the response is decoded straight into this object.
     */
    public int getTransactionData(final TransactionData data) {
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel request) {
            }

            public void handleResponseData(Parcel response) {
                // Fills the caller's object in place through fromBinary; no new object is
                // returned.
                data.fromBinary(response.createByteArray());
            }
        };
        return executer.execute(REQ_GETTRANSDATA);
    }

    /**
     * The tag string is parsed as hex, so "9F02" becomes the two bytes 9F 02. The value is taken
     * as the TLV's raw bytes.
     */
    public int setTLV(int kernelType, TLV tlv) {
        return setTLVInner(kernelType, BytesUtil.hexString2Bytes(tlv.getTag()), tlv.getBytesValue());
    }

    public int setTLV(int kernelType, String tag, byte[] value) {
        return setTLVInner(kernelType, BytesUtil.hexString2Bytes(tag), value);
    }

    /**
     * The value is text encoded in GBK, unlike setTLV(int, String, String), which parses the value
     * as hex. The string "12" gives the bytes 31 32 here but the single byte 12 there.
     */
    public int setTLVWithGBKValue(int kernelType, String tag, String value) {
        return setTLVInner(kernelType, BytesUtil.hexString2Bytes(tag), StringUtil.getGBK(value));
    }

    public int setTLV(int kernelType, String tag, String value) {
        return setTLVInner(kernelType, BytesUtil.hexString2Bytes(tag), BytesUtil.hexString2Bytes(value));
    }

    /**
     * Shared by every setTLV overload. Both byte arrays must be non-null, and the request layout
     * is kernelType, tag, value.
     */
    private int setTLVInner(final int kernelType, final byte[] tag, final byte[] value) {
        if (tag == null || value == null) {
            throw new IllegalArgumentException("parameters cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel request) {
                request.writeInt(kernelType);
                request.writeByteArray(tag);
                request.writeByteArray(value);
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_SETTLV);
    }

    /**
     * Only tag is checked. The value buffer's contents are replaced by the response bytes.
     */
    public int getTLV(final String tag, final BytesBuffer value) {
        if (tag == null) {
            throw new IllegalArgumentException("parameters cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                // The tag is converted from hex here, while the request is being built.
                data.writeByteArray(BytesUtil.hexString2Bytes(tag));
            }

            public void handleResponseData(Parcel response) {
                value.setData(response.createByteArray());
            }
        };
        return executer.execute(REQ_GETTLV);
    }

    /**
     * Serializes the list and delegates to the byte-array overload.
     */
    public int setTLVList(int kernelType, TLVList tlvList) {
        return setTLVList(kernelType, tlvList.toBinary());
    }

    /**
     * The whole list is given as hex, so "9F0206000000000100" becomes 9 bytes: tag 9F02, length
     * 06, then six value bytes.
     */
    public int setTLVList(int kernelType, String tlvList) {
        return setTLVList(kernelType, BytesUtil.hexString2Bytes(tlvList));
    }

    /**
     * A null array throws before any request. The kernel type is written before the list bytes.
     */
    public int setTLVList(final int kernelType, final byte[] tlvList) {
        if (tlvList == null) {
            throw new IllegalArgumentException("parameters cannot be null!");
        }
        RequestExecutor executer = new RequestExecutor(packageName) {
            public void makeRequestData(Parcel data) {
                data.writeInt(kernelType);
                data.writeByteArray(tlvList);
            }

            public void handleResponseData(Parcel response) {
            }
        };
        return executer.execute(REQ_SETTLVLIST);
    }

    /**
     * Empty hook called from ProcessListener.onCrash. Subclasses override it to react when the
     * listener reports a crash.
     */
    protected void onServiceCrash() {
    }
}
