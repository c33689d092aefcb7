/*
 * Exposes L3 payment sales and refunds to JavaScript as "AndroidSunmiL3". pay and rtPay store one
 * JavaScript callback and ask SunmiL3Pay to launch the external L3 app. The outcome arrives later
 * as a broadcast with action L3_RESULT_ACTION, and a receiver registered for the module's lifetime
 * turns it into a single string for that callback. Only one request waits at a time: a new call
 * replaces the stored callback, and each result clears it.
 */
package com.sytadex.hspos.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class JSSunmiL3 extends ReactContextBaseJavaModule {
    /**
     * Created once per module with the React context, which SunmiL3Pay uses to look up and start
     * the L3 activity.
     */
    private SunmiL3Pay sunmiL3Pay;
    public final static String L3_RESULT_ACTION = "sunmi.payment.L3.RESULT";
    private Callback myCallBack;
    public JSSunmiL3(ReactApplicationContext reactContext) {
        super(reactContext);
        sunmiL3Pay = SunmiL3Pay.getInstance(reactContext);
        IntentFilter intentFilter = new IntentFilter(L3_RESULT_ACTION);

        this.getReactApplicationContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public String getName() {
        return "AndroidSunmiL3";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        this.getReactApplicationContext().unregisterReceiver(receiver);
    }
    @ReactMethod
    public void pay(int paymentType, String amount, String userCode,Callback callBack){
        this.myCallBack=callBack;
        try {
            sunmiL3Pay.pay(paymentType,amount,userCode);
        } catch (NumberFormatException e) {
            myCallBack = null;
            callBack.invoke("交易失败,"+e.getMessage());
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive with no request pending are ignored.
            if (intent.getAction().equals(L3_RESULT_ACTION) && myCallBack != null) {
                // 处理返回结果
                int resultCode = intent.getIntExtra("resultCode", -1);
                String answerCode = intent.getStringExtra("answerCode");
                long amount = intent.getLongExtra("amount", -99999);
                String cardNo = intent.getStringExtra("cardNo");
                // Any answer code other than "00" forces failure even when resultCode is 0; for
                // example resultCode 0 with answerCode "05" reports "交易失败," followed by errorMsg.
                if(!"00".equals(answerCode)){
                    resultCode = -1;
                    }
                // Card numbers of three or more characters are cut to their first two, for example
                // "12345" becomes "12".
                if(cardNo != "" && cardNo != null && cardNo.length() >= 3){
                    cardNo = cardNo.substring(0,2);
                    }
                String msg;
                switch (resultCode) {
                    case -1:
                        msg = intent.getStringExtra("errorMsg");
                        msg = "交易失败,"+msg;
                        myCallBack.invoke(msg);
                        break;
                    case 0:
                        msg = "交易成功!";
                        // The success string has three comma-separated parts, for example
                        // "交易成功!,12,100" for card prefix "12" and amount 100; amount is -99999
                        // when that extra is absent.
                        myCallBack.invoke(msg+","+cardNo+","+amount);
                        break;
                    // Reached only when answerCode is "00" but resultCode is neither 0 nor -1.
                    default:
                        msg = "未知错误!";
                        myCallBack.invoke(msg);
                        break;
                }
                // Cleared after every result because a callback may be invoked only once.
                myCallBack = null;
            }
        }
    };





    /**
     * 该函数主要为，第三方退款业务功能
     * @param paymentType 支付方式,0,刷卡消费 1,支付宝 3,微信 5,银联
     * @param amout 交易金额
     * @param transId 交易流水号
     * @param referenceNo 交易参考号
     * @param oriTransDate 原交易日期
     * @param isManagePwd 是否设置管理员密码,false不设置密码, true需要设置密码
     */
    @ReactMethod
    public void rtPay(int paymentType,String amout, String transId, String referenceNo, String oriTransDate,boolean isManagePwd,Callback callBack){
        // Same flow as pay: the result comes from the same receiver, and an unparsable amount is
        // reported at once.
        this.myCallBack=callBack;
        try {
            sunmiL3Pay.rtPay(paymentType, amout, transId, referenceNo, oriTransDate, isManagePwd);
        } catch (NumberFormatException e) {
            myCallBack = null;
            callBack.invoke("交易失败,"+e.getMessage());
        }
    }

}
