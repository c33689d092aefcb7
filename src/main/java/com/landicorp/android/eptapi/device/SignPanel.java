/*
 * Wraps a remote signature-pad service, with one instance cached per package and device name. Each
 * instance sends numbered requests through MasterController, and the first field of each request
 * is the device name in GBK. startSign saves the listener in ServiceVariable, keeps the returned
 * id in mOnSignListenerID and installs the listener as the reply target. The listener's onListened
 * later ends that session locally and dispatches to one abstract callback. endSign refuses to run
 * while that id still resolves to a listener, which enforces the documented order: open, start,
 * wait for a result, end, close. The static JBIG, printer and resize helpers use no device
 * instance and call the controller's request without a package name.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.ServiceVariable;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.PausableHandler;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 签名板相关类和方法<br>
 *<br>
 * 调用说明<br>
 * 1  openDevice()<br>
 * 2  startSign() (可以多次)<br>
 * 3  endSign() (可以多次)<br>
 * 4  closeDevice()<br>
 *<br>
 * @see com.landicorp.android.eptapi.device.SignPanel.OnSignListener
 *
 */
public class SignPanel {

    /**
     * Id returned by ServiceVariable.saveListener for the current session's listener. startSign
     * and endSign use it to look the listener up, and closeDevice and stopSignLocal use it to
     * remove it. It is 0 until the first startSign.
     */
    private  int mOnSignListenerID=0;
	/**读写错误*/
	public static final int EM_ERROR 	    = 1;
	/**操作成功*/
	public static final int EM_SUCCESS 	    = 0;
	/**参数错误*/
	public static final int EM_ERRPARAM 	= 139;
	/**句柄错误*/
	public static final int EM_ERRHANDLE 	= 140;
    /**内存溢出 */
    public static final int EM_ALLOCERR 	= 142;
	/**设备正在使用*/
	public static final int EM_DEVICE_USED 	= 137;
	/**与签名板通信错误*/
	public static final int EM_SIGN_COMMERR	= 51;
	/**设备被禁用*/
	public static final int EM_DEVICE_DISABLE	= 141;
	/** 表明由于系统管理员的动作,包括导入到非活动主密钥中销毁该密钥的动作,导致后续文件解密密钥被销毁*/
	public static final int EM_ABOLISH 	    = 0x1B;

	/**
	 * 签名板数据格式
	 */
	public enum DataType {

		/**
		 * BMP格式
		 */
		BMP,

		/**
		 * PBM格式
		 */
		PBM
	}

	/**
	 * 签名命令
	 *
	 */
	public enum  SignCmd{
		/**
		 * 手写别可按命令，例如：重签、取消、完成参数说明：
		 * -0： 无、用于键盘输入；
		 * -1： 重签；
		 * -2： 取消；
		 * -3： 完成。
		 */
		CHECKSIGNED,

		/**
		 * 设置屏幕上的文字选择，可设置中文为首选语言，暂时无用。其参数说明：
		 * -0： 英文；
		 * -1： 中文。
		 */
		LANGUAGE,

		/**
		 * 设置采集数据格式。默认为PBM格式输出黑阔白窄位图。其参数说明：
		 * -0： BMP格式；
		 * -1： PBM格式。
		 */
		DATAFORMAT,

		/**
		 * 获取签名数据格式（已经弃用，临时遗留）。
		 */
		DEJBIGDATAFMT,

		/**
		 * 设置触摸屏重新校准
		 */
		CALLBRATE,

		/**
		 * 设置采集数据是否压缩，JBIG2压缩。设置如下：
		 * param（有效值1 ~ 3）为1 是一次压缩，当传入库中的数据不为8的倍数，库内部会将数据补为8的倍数；
		 * 为2 是2次压缩，以提高压缩率，需要保证数据正好为八的倍数，否则将返回错误；
		 * 为3是不压缩。
		 */
		STORAGE,

		/**
		 * 设置划笔粗细，exp：参数
		 * 0：表示6号笔；
		 * 1：表示7号笔；
		 * 2：表示8号笔；
		 * 3：表示9号笔；
		 * 4：表示10号笔；
		 * 5：表示11号笔；
		 * 6：表示12号笔。
		 */
		SETPENTHICK
	}

    /**
     *触屏签名信息监听器<br>
     */
    public static abstract class OnSignListener extends RemoteListener{
    	/**触屏签名成功*/
    	static final int SUCCESS 	= 0;
    	/**触屏超时*/
    	static final int TIMEOUT    = 138;
    	/**触屏“取消”*/
    	static final int CANCEL 	= 50;
    	/**与签名板重新连接*/
    	static final int RECONNECT  = 0x0000ff01;
    	/**与签名板断开连接*/
    	static final int DISCONNECT = 0x0000FF02;
    	
    	/**信息分类ID*/
    	public static final int ID = 2305;

    	/**
    	 * Holds the incoming parcel only while onListened dispatches it. It is set to null again
    	 * on every return path of onListened that completes normally.
    	 */
    	Parcel dataListened;
    	private SignPanel device;
    	/**
    	 * Changed only under this listener's own monitor. startSign reads it to stop one listener
    	 * from being bound to two panels at once.
    	 */
    	private boolean isStarted;
    	public void setStarted(boolean b){
            isStarted = b;
        }

        public boolean isStarted(){
            return isStarted;
        }

    	/**
    	 * 构造函数
    	 */
    	public OnSignListener(){}
    	
    	/**
    	 * 构造函数
    	 * @exception java.lang.RuntimeException Handler不是当前线程的Handler，在构造函数里将会抛出java.lang.RuntimeException
    	 * @param handler 
	    	 * 参考：
	    	 *      -{@link android.os.Handler#Handler()}
	    	 *      -{@link android.os.Looper#prepare()}
	    	 *      -{@link android.os.Looper#loop()}
    	 */
    	public OnSignListener(PausableHandler handler){
    		super(handler);
    	}
    	
    	@Override
    	protected final void onListened(Parcel data) {
    		// The reply layout is: result code, then (if anything remains) device name, then on
    		// success a command and a parameter.
    		this.dataListened = data;
    		
    		int ret = data.readInt();
    		// A reply that carries only the result code fires no callback at all.
    		if(data.dataAvail() <= 0){
    			dataListened = null;
    			return;
    		}
    		String devName = data.readString();
    		// Needs setSignPanel to have run, which startSign always does before installing the
    		// listener. Events for another device name are dropped. A matching event ends the
    		// session before any callback runs, so callbacks run with the listener already removed
    		// from ServiceVariable.
    		if(this.device.deviceName.equals(devName)){
    			this.stopSignLocal();
    		}else{
    			dataListened = null;
    			return;
    		}
    		
    		// Command 1 is the wire code that setSignParam sends for CHECKSIGNED (ordinal 0 + 1).
    		// For that command, param 0 goes to onSigned, 50 to onCancel and 138 to onTimeout, and
    		// any other param value fires nothing. Every other command goes to onCmdResp.
    		if(ret == 0){
    			int cmd 	= data.readInt();
    			int param 	= data.readInt();
    			
    			switch(cmd){
    			case 1:
    				switch(param){
    				case SUCCESS:
    					this.onSigned();
    					break;
    				case CANCEL:
    					this.onCancel();
    					break;
    				case TIMEOUT:
    					this.onTimeout();
    					break;
    				}
    				break;
    			default:
    				this.onCmdResp(cmd, param);
    				break;
    			}
    		}else{
    			// Only DISCONNECT maps to onDisconnected. Every other non-zero code, RECONNECT
    			// included, is passed to onFail.
    			switch(ret){
    			case DISCONNECT:
    				this.onDisconnected();
    				break;
    			default:
    				this.onFail(ret);
    			}
    		}
    		
    		dataListened = null;

    	}

    	private void stopSignLocal(){
    		// Captures the bound panel so its listener id and package name come from the panel
    		// that started this session.
    		SignPanel dev = device;

    		synchronized (this) {
    			this.setStarted(false);
    		}

    		// Removing the id from ServiceVariable is what lets endSign and a later startSign
    		// proceed. The listener is uninstalled from the controller only if one was still
    		// saved.
    		RemoteListener l = ServiceVariable.removeListener(dev.mOnSignListenerID);
    		if(l != null){
    			MasterController.getInstance().uninstallListener(dev.packageName,l);
    		}
    	}
    	
    	@Override
    	public final int getEventId() {
    		return ID;
    	}
    	
    	/**
    	 * 触屏签名成功
    	 */
    	public abstract void onSigned();
    	
    	/**
    	 * 触屏“完成”按钮超时
    	 */
    	public abstract void onTimeout();
    	
    	/**
    	 * 	触屏“取消”
    	 */
    	public abstract void onCancel();

    	/**
    	 *命令结果
    	 */
    	public abstract void onCmdResp(int cmd, int result);

    	/**
    	 * 连接被断开
    	 * @see com.landicorp.android.eptapi.device.SignPanel#startSign(String, int, OnSignListener)
    	 */
    	public abstract void onDisconnected();
    	
    	/**
    	 * 命令执行失败
    	 * @param retCode 错误码，例如{@link com.landicorp.android.eptapi.device.SignPanel#EM_ERROR}
    	 */
    	public abstract void onFail(int retCode);
    	
    	/**
    	 * Returns null until startSign has bound this listener to a panel.
    	 */
    	public SignPanel getSignPanel(){
    		return this.device;
    	}
    	
    	/**
    	 * Package-private, so only SignPanel can bind a listener to a device.
    	 */
    	void setSignPanel(SignPanel dev){
    		this.device = dev;
    	}
    	
    	@Override
    	public void onDetached(){
    		// Clears the started flag only. The listener stays saved in ServiceVariable.
    		synchronized (this) {
                this.setStarted(false);
    		}
    	}
    }
	
	/**
	 * Two-level cache: package name, then device name, then panel. All reads and writes go through
	 * synchronized blocks on this map.
	 */
	private static Map<String, Map<String, SignPanel>> sInstances = new HashMap<String, Map<String, SignPanel>>();
	
	/**
	 * 获取SignPanel实例
	 * @param deviceName 设备名
	 * @return  SignPanel实例
	 */
	public static SignPanel getInstance(String deviceName){
		return getInstance(MasterController.getInstance().getDefaultAppName(),deviceName);
	}
	
	/**
	 * 获取SignPanel实例
	 * @param pkgName 包名
	 * @param deviceName 设备名
	 * @return SignPanel实例
	 */
	public static SignPanel getInstance(String pkgName, String deviceName){
        synchronized (sInstances){
            Map<String, SignPanel> signPanelMap;
            SignPanel signPanel;
            if(sInstances.containsKey(pkgName)){
                signPanelMap = sInstances.get(pkgName);
                if(signPanelMap == null){
                    signPanelMap = new HashMap<String, SignPanel>();
                    signPanel = new SignPanel(deviceName);
                    signPanel.packageName = pkgName;
                    signPanelMap.put(deviceName,signPanel);
                }
                else{
                    // The same package and device name pair returns the same panel, so session
                    // state in mOnSignListenerID is shared by every caller using that pair.
                    signPanel = signPanelMap.get(deviceName);
                    if(signPanel == null){
                        signPanel = new SignPanel(deviceName);
                        signPanel.packageName = pkgName;
                        signPanelMap.put(deviceName,signPanel);
                    }
                    else{
                        signPanel = signPanelMap.get(deviceName);
                    }
                }
            }
            else{
                signPanelMap = new HashMap<String, SignPanel>();
                signPanel = new SignPanel(deviceName);
                signPanel.packageName = pkgName;
                signPanelMap.put(deviceName,signPanel);
                sInstances.put(pkgName,signPanelMap);
            }
            return signPanel;
        }
	}
	
	private String deviceName;
	private MasterController mMCtl;
	private String packageName;
	/**
	 * Private, so panels come only from getInstance, which sets packageName right after
	 * construction.
	 */
	private SignPanel(String deviceName){
		this.mMCtl 		= MasterController.getInstance();
		this.deviceName = deviceName;
	}
	
	// 1. 打开签名板
    /**
     * 打开签名板<br>
     * @return 打开成功返回true，否则返回false
     */
	public boolean openDevice(){
		Parcel reply = Parcel.obtain();
		Parcel data =  Parcel.obtain();
		boolean result = false;
		try{
			// Request 4097. Success is a reply whose first int is 0. An empty reply or a
			// RequestException returns false.
			data.writeByteArray(StringUtil.getGBK(this.deviceName));
			mMCtl.request(packageName, 4097, data, reply);
			if(reply.dataAvail() > 0){
				result = (reply.readInt() == 0);
			}
		}catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data.recycle();
			reply.recycle();
		}
		return result;		
	}
	
    /**
     * 关闭签名板<br>
     * 如果有签名操作{@link #startSign(String, int, OnSignListener)}正在进行，将移除其监听器<br>
     */
    public void closeDevice(){
    	Parcel reply = Parcel.obtain();
		Parcel data =  Parcel.obtain();
		try{
			data.writeByteArray(StringUtil.getGBK(this.deviceName));
			// Request 4098. The saved listener is removed only after this call returns without
			// throwing.
			mMCtl.request(packageName, 4098, data, reply);
			
			RemoteListener l = ServiceVariable.removeListener(this.mOnSignListenerID);
			if(l != null){
				MasterController.getInstance().uninstallListener(packageName,l);
			}
		}catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data.recycle();
			reply.recycle();
		}
    }

	/**
	 * 开始触屏签名
	 * @param pecialCode 特征码，将会直接打印在签名区的底部
	 * @param timeout 超时，当触屏签名达到超时时间没有结束时，调用本方法的监听器将会调用 {@link OnSignListener#onTimeout()}，如果该值小于0，将按0处理
	 * @param listener 监听器
	 * @exception java.lang.IllegalArgumentException
	 * @throws RequestException 有其他监听器正在监听时，将会抛出此异常，另外也可能由于进程通讯出错
	 */
	public void startSign(String pecialCode, int timeout, OnSignListener listener) throws RequestException{
		// Rejects a null listener before any state changes, so a bad call leaves the panel
		// untouched.
		if(listener == null){
			throw new IllegalArgumentException("sign listener should't be null");
		}
		
		// A listener still saved under the current id means a session is running. This check does
		// not change mOnSignListenerID.
		RemoteListener l = ServiceVariable.getListener(this.mOnSignListenerID);
		if(l != null){
			throw new RequestException("sign panel is busy");
		}

        synchronized (listener) {
            // Reusing a started listener on the same panel is allowed. A started listener bound to
            // a different panel is rejected.
            if (listener.isStarted() && (listener.getSignPanel() != this)) {
                throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
            }

            listener.setSignPanel(this);
            listener.setStarted(true);
            listener.setPackageName(this.packageName);
        }
		
		// The id must be stored before the request goes out, so an incoming event or a failure can
		// remove exactly this listener.
		mOnSignListenerID = ServiceVariable.saveListener(listener);
		
		
		Parcel data = Parcel.obtain();
		data.writeByteArray(StringUtil.getGBK(deviceName));
		data.writeByteArray(StringUtil.getGBK(pecialCode));
        // Negative timeouts are clamped, so -5 is sent as 0.
        if (timeout < 0)
        {
            timeout = 0;
        }
		data.writeInt(timeout);
        try {
            // Installed before request 4099, so the listener is already registered when the
            // service answers. The listener itself is passed as the reply target.
            mMCtl.installListener(packageName, listener);
            mMCtl.request(packageName, 4099, data, listener);
        } catch (RequestException e) {
            // A refused start ends the session here, so the panel is not left busy.
            listener.stopSignLocal();
            throw e;
        } finally {
            data.recycle();
        }

	}
	
    /**
     * 结束签名获取<br>
     * @exception java.lang.IllegalStateException 监听器{@link OnSignListener}尚未收到签名结果（完成、取消或超时）时调用，将抛出此异常<br>
	 * 
     */
    public void endSign() throws IllegalStateException{
    	// Still registered means no result has arrived yet. onListened, a failed startSign and
    	// closeDevice each remove the listener.
    	RemoteListener l = ServiceVariable.getListener(this.mOnSignListenerID);
		
		if(l != null){
			throw new IllegalStateException("sign panel should be confirmed or canelled before end sign");
		}
    	
		Parcel data = Parcel.obtain();
		data.writeByteArray(StringUtil.getGBK(deviceName));
        try {
            // Request 4100 takes no reply parcel. Failures are only printed, and the caller cannot
            // see them.
            mMCtl.request(packageName, 4100, data);
        } catch (RequestException e) {
			e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    /**
     * 设置签名命令<br>
     * @param  cmd 参考com.landicorp.android.eptapi.device#SignCmd
     * @param  param 参数，范围0~10
     * @return 成功返回true
     * @see com.landicorp.android.eptapi.device.SignPanel.SignCmd
     */
    public boolean setSignParam(SignCmd cmd, int param){
    	// The range is checked before any parcel is obtained. For example, param 11 returns false
    	// and sends nothing.
    	if ((param < 0) || (param > 10))
    	{
    		return false;
    	}
    	
		boolean result = false;
		Parcel reply = Parcel.obtain();
		Parcel data =  Parcel.obtain();
		data.writeByteArray(StringUtil.getGBK(this.deviceName));
		// Wire command code is the enum ordinal plus one, so CHECKSIGNED is sent as 1 and
		// SETPENTHICK as 7.
		data.writeInt(cmd.ordinal() + 1);
		data.writeInt(param);
        try{
            mMCtl.request(packageName, 4101, data, reply);
            // The reply is read without a dataAvail check. A result of 0 means success.
            result = reply.readInt() == 0;
        }catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data.recycle();
			reply.recycle();
		}
		return result;
    }
    
    /**
     * 获取签名设置参数<br>
     * @param  cmd 参考com.landicorp.android.eptapi.device#SignCmd
     * @param  param 参数
     * @return 成功返回true
     * @see com.landicorp.android.eptapi.device.SignPanel.SignCmd
     */
    public boolean getSignParam(SignCmd cmd, IntegerBuffer param){
    	if (param == null)
    	{
    		throw new IllegalArgumentException("param should't be null");
    	}

		Parcel reply = Parcel.obtain();
		Parcel data =  Parcel.obtain();
		boolean result = false;
		try{
			data.writeByteArray(StringUtil.getGBK(this.deviceName));
			data.writeInt(cmd.ordinal() + 1);
			mMCtl.request(packageName, 4102, data, reply);
        	int ret = reply.readInt();
            // Request 4102. param is written only when the result is 0 and is left unchanged on
            // failure.
            if(ret == 0){
            	param.setData(reply.readInt());
            }			
            if(ret == 0){
            	result = true;
            }
		}catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data.recycle();
			reply.recycle();
		}
		return result;
    }
    
    /**
     * 获取签名数据<br>
     * @param  signData 签名数据<br>
     * @param  seqNum 包编号，可以为null<br>
     * @return 获取成功返回true
     */
    public boolean getSignData(BytesBuffer signData, IntegerBuffer seqNum){
    	if (signData == null)
    	{
    		throw new IllegalArgumentException("signData should't be null");
    	}
    	
		Parcel reply = Parcel.obtain();
		Parcel data =  Parcel.obtain();
		boolean result = false;
		
		try{
			data.writeByteArray(StringUtil.getGBK(this.deviceName));
			mMCtl.request(packageName, 4103, data, reply);
        	// Request 4103 replies with result, sequence number, then an optional byte array. A
        	// result of 0 returns true even when no bytes follow, in which case signData keeps its
        	// old content.
        	int ret = reply.readInt();
        	if(ret == 0){
        		int seq = reply.readInt();
        		if(seqNum != null){
        			seqNum.setData(seq);
        		}
        		if(reply.dataAvail() > 0){
        			signData.setData(reply.createByteArray());
        		}
        	}
        	if(ret == 0){
        		result = true;
        	}
		}catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data.recycle();
			reply.recycle();
		}
		return result;
    }
    
    /**
     * JBIG压缩<br>
     *  将用户采集的数据进行JBIG2压缩<br>
     * @param  data 签名数据<br>
     * @param  dataType 签名数据格式，BMP或者PBM，成功时写入dataType[0]<br>
     * @param  compData 压缩后的数据<br>
     * @return 转换成功返回true
     */
    public static final boolean jbigCompression(byte[] data, BytesBuffer compData, DataType[] dataType){
    	boolean result = false;
    	if (data == null)
    	{
    		throw new IllegalArgumentException("data should't be null");
    	}
    	
    	if (compData == null)
    	{
    		throw new IllegalArgumentException("compData should't be null");
    	}
    	
		Parcel reply = Parcel.obtain();
		Parcel data1 =  Parcel.obtain();
		try{
			data1.writeByteArray(data);
			// dataType must be non-null with at least one slot, because a successful reply writes
			// index 0.
			MasterController.getInstance().request(4104, data1, reply);
        	int ret = reply.readInt();
        	if(ret == 0){
        		int type = reply.readInt();
        		// Type 0 maps to BMP and 1 to PBM. Any other value leaves dataType[0] unchanged,
        		// but the call still returns true.
        		switch(type){
        		case 0:
        			dataType[0] = DataType.BMP;
        			break;
        		case 1:
        			dataType[0] = DataType.PBM;
        			break;    			
        		}
        		if(reply.dataAvail() > 0){
        			compData.setData(reply.createByteArray());
        		}
        	}
        	if(ret == 0){
        		result = true;
        	}
		}catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data1.recycle();
			reply.recycle();
		}
		return result;
    }
    
    /**
     * JBIG解压<br>
     * 和jbigCompression()配套使用<br>
     * @param  data 签名数据<br>
     * @param  dataType 签名数据格式,BMP或者PBM<br>
     * @param  decompData 解压后的数据<br>
     * @return 成功返回true
     */    
    public static final boolean jbigDecompression(byte[] data, DataType dataType, BytesBuffer decompData){
    	boolean result = false;
    	if (data == null)
    	{
    		throw new IllegalArgumentException("data should't be null");
    	}
    	
    	// A null dataType also fails this check and throws here.
    	if ((dataType != DataType.BMP) && (dataType!= DataType.PBM))
    	{
    		throw new IllegalArgumentException("dataType illegal");
    	}
    	
    	if (decompData == null)
    	{
    		throw new IllegalArgumentException("decompData should't be null");
    	}
    	
		Parcel reply = Parcel.obtain();
		Parcel data1 =  Parcel.obtain();
		try{
			data1.writeByteArray(data);
			// The ordinal sent (BMP 0, PBM 1) matches the type codes that jbigCompression reads
			// back.
			data1.writeInt(dataType.ordinal());
			MasterController.getInstance().request(4105, data1, reply);
        	int ret = reply.readInt();
        	if (ret == 0){
        		if(reply.dataAvail() > 0){
        			decompData.setData(reply.createByteArray());
        		}
        	}
        	if(ret == 0){
        		result = true;
        	}
		}catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data1.recycle();
			reply.recycle();
		}
		return result;
    }
    
    /**
     * 图像转为打印数据<br>
     * @param  data 签名数据<br>
     * @param  printData 打印数据<br>
     * @return 转换成功返回true, 转换失败返回false
     */
    public static boolean transBitmapToPrinter(byte[] data, BytesBuffer printData){
    	boolean result = false;
    	if (data == null)
    	{
    		throw new IllegalArgumentException("data should't be null");
    	}
    	
    	if (printData == null)
    	{
    		throw new IllegalArgumentException("printData should't be null");
    	}
    	
		Parcel reply = Parcel.obtain();
		Parcel data1 =  Parcel.obtain();
		try{
			data1.writeByteArray(data);
			MasterController.getInstance().request(4106, data1, reply);
        	int ret = reply.readInt();
        	// Request 4106. On success printData is replaced only if bytes follow the result.
        	if (ret == 0){
        		if(reply.dataAvail() > 0){
        			printData.setData(reply.createByteArray());
        		}
        	}
        	if(ret == 0){
        		result = true;
        	}
		}catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data1.recycle();
			reply.recycle();
		}
		return result;
    }
    
    /**
     * BMP图像放大缩小，适用于签名板数据放大缩小，以适用于触控式打印机打印。<br>
     * @param  srcBmp 原始图像数据<br>
     * @param  outBmp 放大或缩小后图像数据<br>
     * @param  width 放大或缩小后的宽度<br>
     * @param  height 放大或缩小后的高度<br>
     * @param  size 放大或缩小后的大小<br>
     * @return 转换成功返回true, 转换失败返回false
     */
    public static boolean bmpResizeForStylusPrinter(byte[] srcBmp, BytesBuffer outBmp, IntegerBuffer width, IntegerBuffer height, IntegerBuffer size){
    	boolean result = false;

    	if (srcBmp == null)
    	{
    		throw new IllegalArgumentException("srcBmp should't be null");
    	}
    	
    	if (outBmp == null)
    	{
    		throw new IllegalArgumentException("outBmp should't be null");
    	}
    	
		Parcel reply = Parcel.obtain();
		Parcel data =  Parcel.obtain();
		try{
			data.writeByteArray(srcBmp);
			MasterController.getInstance().request(4107, data, reply);
        	int ret = reply.readInt();
        	// Request 4107 replies with result, width, height, size, then the image bytes. The
        	// three dimension buffers are optional, and each is filled only if non-null.
        	if(ret == 0){
        		int out_width = reply.readInt();
        		int out_height = reply.readInt();
        		int out_size = reply.readInt();
        		
        		if(width != null){
        			width.setData(out_width);
        		}
        		if(height != null){
        			height.setData(out_height);
        		}
        		if(size != null){
        			size.setData(out_size);
        		}
        		if(reply.dataAvail() > 0){
        			outBmp.setData(reply.createByteArray());
        		}
        	}
        	if(ret == 0){
        		result = true;
        	}
		}catch(RequestException e){
			e.printStackTrace();			
		}finally{
			data.recycle();
			reply.recycle();
		}
		return result;
    }

    /**
     * Drops every cached panel for the package without calling closeDevice or removing any saved
     * listener. A later getInstance builds new panels.
     */
    public static void removeInstance(String packageName)
    {
        synchronized (sInstances){
            if(sInstances.containsKey(packageName)){
                sInstances.remove(packageName);
            }
        }
    }
	
	public enum ESP_RES_CMD {
	    START,
	    HANDSHAKE,
	    NUMS
	}

}
