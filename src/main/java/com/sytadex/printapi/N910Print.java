/*
 * Drives a printer reached through a bound Android device service. One shared instance binds the
 * service, and the connection callback fetches the printer. printTest queues text lines, and
 * startPrint sends the queue and starts the job. The queue is cleared when the job finishes,
 * reports an error or the call throws. Until the connection callback has fetched a printer,
 * printTest drops text and startPrint does nothing.
 */
package com.sytadex.printapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nld.cloudpos.aidl.AidlDeviceService;
import com.nld.cloudpos.aidl.printer.AidlPrinter;
import com.nld.cloudpos.aidl.printer.AidlPrinterListener;
import com.nld.cloudpos.aidl.printer.PrintItemObj;

import java.util.ArrayList;
import java.util.List;

public class N910Print {
    private Context context;
    private AidlDeviceService aidlDeviceService = null;
    private AidlPrinter aidlPrinter = null;
    private List<PrintItemObj> list;
    //单例
    private static N910Print n910Print = null;

    private N910Print(Context context) {
        this.context = context;
        this.list = new ArrayList<PrintItemObj>();
    }

    public static N910Print getInstance(Context context) {
        // The Context from the first call is kept, and contexts passed in later calls are ignored.
        if (n910Print == null)
            n910Print = new N910Print(context);
        return n910Print;
    }

    //    绑定设备服务
    public void bindServer() {
        Intent intent = new Intent("nld_cloudpos_device_service");
        // Uses the package of the first service that answers the action; an empty result makes
        // get(0) throw IndexOutOfBoundsException.
        intent.setPackage(context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.packageName);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void getPrinter() {
        try {
            // Only valid after the service connects, which is why it is called from
            // onServiceConnected.
            aidlPrinter = AidlPrinter.Stub.asInterface(aidlDeviceService.getPrinter());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printTest(String msg) {
        if (aidlPrinter != null) {
            list.add(new PrintItemObj(msg));
        }
    }

    public void startPrint() {
        if (aidlPrinter != null) {
            try {
                aidlPrinter.printText(list);
                aidlPrinter.start(new AidlPrinterListener.Stub() {
                    @Override
                    public void onPrintFinish() throws RemoteException {
                        // Clearing empties the queue for the next job, and it also drops any lines
                        // added while this job was printing.
                        list.clear();
                    }

                    @Override
                    public void onError(int errorCode) throws RemoteException {
                        list.clear();
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                list.clear();
            }
        }
    }


    //连接设备类，并且获取设备服务类
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
            getPrinter();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // aidlPrinter is not reset here, so later calls still use the printer fetched before
            // the disconnect.
            aidlDeviceService = null;
        }

    };
}
