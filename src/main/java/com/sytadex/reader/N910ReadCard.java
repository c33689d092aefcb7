package com.sytadex.reader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.facebook.react.bridge.Callback;
import com.nld.cloudpos.aidl.AidlDeviceService;
import com.nld.cloudpos.aidl.magcard.AidlMagCard;
import com.nld.cloudpos.aidl.magcard.MagCardListener;
import com.nld.cloudpos.aidl.magcard.TrackData;
import com.sytadex.utils.P1NStringByteUtils;

/**
 * Singleton that reads magnetic stripe cards through the bound device service.
 */
public class N910ReadCard {

    AidlDeviceService aidlDeviceService = null;
    AidlMagCard aidlMagCard = null;
    private static N910ReadCard n910ReadCard = null;
    private Context context;

    private Callback callBack;

    /**
     * Not synchronized. The Context from the first call is kept for every later call.
     */
    public static N910ReadCard getInstance(Context context) {
        if (n910ReadCard == null)
            n910ReadCard = new N910ReadCard(context);
        return n910ReadCard;
    }

    private N910ReadCard(Context context) {
        this.context = context;
    }

    //    绑定设备服务
    public void bindServer() {
        // bindService returns at once. The reader is only created in onServiceConnected, so
        // searchCard does nothing before that.
        Intent intent = new Intent("nld_cloudpos_device_service");
        intent.setPackage(context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.packageName);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //连接设备类，并且获取设备服务类
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
            // 初始化
            init();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            aidlDeviceService = null;
            aidlMagCard = null;
        }

    };

    /**
     * Only valid once the service is connected. Before that aidlDeviceService is null and the
     * NullPointerException is not caught. The reader is created once per connection; a
     * disconnect drops it, so a reconnect fetches it anew.
     */
    public void init() {
        try {
            if (aidlMagCard == null)
                aidlMagCard = AidlMagCard.Stub.asInterface(aidlDeviceService.getMagCardReader());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void searchEncryptCard() {

    }

    /**
     * 明文读取磁条卡，二磁道数据通过回调返回
     */
    public String searchCard(final Callback callBack) {
        // The method always returns an empty string. Track 2 arrives later through callBack;
        // timeout, failure, error and cancel hand it an empty string.
        try {
            if (aidlMagCard != null) {
                // 6000 is the search timeout handed to the service. When it expires, onTimeout
                // fires and the callback gets an empty string.
                aidlMagCard.searchCard(6000, new MagCardListener.Stub() {
                    @Override
                    public void onGetTrackFail() throws RemoteException {
                        callBack.invoke("");
                    }

                    @Override
                    public void onSuccess(TrackData data) throws RemoteException {
                        String track2 = data.getSecondTrackData();
                        // The track passes through hexStringToBytes and is then decoded with the
                        // default charset before being handed to the callback.
                        byte[] temp = P1NStringByteUtils.hexStringToBytes(track2);
                        String data2 = new String(temp);

                        callBack.invoke(data2);
                    }

                    @Override
                    public void onTimeout() throws RemoteException {
                        callBack.invoke("");
                    }

                    @Override
                    public void onError(int errorCode) throws RemoteException {
                        System.out.println(errorCode);
                        switch (errorCode) {
                            case 1:
                                break;
                            case 2:
                                break;
                        }
                        callBack.invoke("");
                    }

                    @Override
                    public void onCanceled() throws RemoteException {
                        callBack.invoke("");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 磁条卡不能返回数据，数据由回调响应


        return "";
    }

}
