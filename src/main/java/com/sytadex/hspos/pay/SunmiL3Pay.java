/*
 * Builds and launches intents with action "sunmi.payment.L3" for the external L3 payment app,
 * using transType 0 for a sale and 2 for a refund. The public methods only fix a payment type and
 * forward to startPay or startRtPay. Those fill the extras and parse the amount, then start the
 * activity only when some installed app resolves the intent, otherwise showing a Toast. Nothing is
 * returned: the outcome of a launched transaction is delivered by the L3 app outside this class,
 * and when no app is found the Toast is the only signal.
 */
package com.sytadex.hspos.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SunmiL3Pay {
    private Context context;
    /**
     * Each getInstance call builds a new object and overwrites this field, so it holds the most
     * recently created instance.
     */
    public static SunmiL3Pay sunmiL3Pay;
    public static SunmiL3Pay getInstance(Context context){
        sunmiL3Pay = new SunmiL3Pay(context);
        return sunmiL3Pay;
    }
    private SunmiL3Pay(Context context){
        this.context = context;
    }

    /**
     *
     * @param paymentType 支付方式,0,刷卡消费 1,支付宝 3,微信 5,银联
     * @param amount 交易金额
     * @param userCode 用户名
     */
    public void pay(int paymentType, String amount, String userCode) {
        // 0 银行卡 1 支付宝 3 微信 5 银联
        startPay(paymentType,amount,userCode);
    }

    /**
     * Forwards unchanged; a NumberFormatException from an unparsable amount propagates to the
     * caller.
     */
    public void rtPay(int paymentType, String amout, String transId, String referenceNo, String oriTransDate, boolean isManagePwd) {
        // 0 银行卡 1 支付宝 3 微信 5 银联
        startRtPay(paymentType, amout, transId, referenceNo, oriTransDate,isManagePwd);
    }

    /**
     * 银行卡消费
     * @param amount 交易金额
     * @param userCode 用户名
     */
    public void BankCardPay(String amount,String userCode){
        // Each of these wrappers differs only in the fixed paymentType code it passes on.
        int paymentType = 0;
        startPay(paymentType,amount,userCode);
    }

    /**
     * 银行卡退货
     * @param amout 交易金额
     * @param transId 交易流水号
     * @param referenceNo 交易参考号
     * @param oriTransDate 原交易日期
     * @param isManagePwd 是否验证密码
     */
    public void BackCardRtPay(String amout, String transId, String referenceNo, String oriTransDate, boolean isManagePwd){
        int paymentType = 0;
        startRtPay(paymentType, amout, transId, referenceNo, oriTransDate, isManagePwd);

    }
    /**
     * 支付宝消费
     * @param amount 交易金额
     * @param userCode 用户名
     */
    public void Alipay(String amount,String userCode){
        int paymentType = 1;
        startPay(paymentType, amount, userCode);
    }

    /**
     * 支付宝退货
     * @param amout 交易金额
     * @param transId 交易流水号
     * @param referenceNo 交易参考号
     * @param oriTransDate 原交易日期
     * @param isManagePwd 是否验证密码
     */
    public void AlipayRt(String amout, String transId, String referenceNo, String oriTransDate, boolean isManagePwd){
        int paymentType = 1;
        startRtPay(paymentType, amout, transId, referenceNo, oriTransDate, isManagePwd);
    }

    /**
     * 微信消费
     * @param amount 交易金额
     * @param userCode 用户名
     */
    public void WeChat(String amount,String userCode){
        int paymentType = 3;
        startPay(paymentType,amount,userCode);
    }

    /**
     * 微信退货
     * @param amout 交易金额
     * @param transId 交易流水号
     * @param referenceNo 交易参考号
     * @param oriTransDate 原交易日期
     * @param isManagePwd 是否验证密码
     */
    public void WeChatRt(String amout, String transId, String referenceNo, String oriTransDate, boolean isManagePwd){
        int paymentType = 3;
        startRtPay(paymentType, amout, transId, referenceNo, oriTransDate, isManagePwd);
    }
    /**
     * 银联消费
     *@param amount 交易金额
     * @param userCode 用户名
     */

    public void UnionPay(String amount,String userCode){
        int paymentType = 5;
        startPay(paymentType,amount,userCode);
    }

    /**
     * 银联退货
     * @param amout 交易金额
     * @param transId 交易流水号
     * @param referenceNo 交易参考号
     * @param oriTransDate 原交易日期
     * @param isManagePwd 是否验证密码
     */
    public void UnionRetPay(String amout, String transId, String referenceNo, String oriTransDate, boolean isManagePwd){
        int paymentType = 5;
        startRtPay(paymentType, amout, transId, referenceNo, oriTransDate, isManagePwd);
    }

    /**
     * 启动L3支付
     * @param paymentType 支付方式 0银行卡 1支付宝 3微信 5银联
     * @param amount 交易金额
     * @param userCode 用户名
     */
    private void startPay(int paymentType, String amount,String userCode){
        Intent intent = new Intent("sunmi.payment.L3");
        intent.putExtra("transType", 0);
        // appId is this app's package name, so the L3 app can tell which caller started the
        // transaction.
        String appId = context.getPackageName();
        intent.putExtra("appId",appId);
        // transId joins userCode and the current time in milliseconds, for example "u1" and 1000
        // give "u11000"; a null userCode becomes the text "null".
        String transId = userCode+System.currentTimeMillis();
        intent.putExtra("transId", transId);
        intent.putExtra("paymentType",paymentType);
        //保留项参考字段
        Map<String, Object> map = new HashMap<>();
        // reserve is the JSON of this map, for example {"payType":0,"username":"u1"}; Gson skips
        // null values by default, so a null userCode leaves only payType, and key order follows
        // HashMap rather than insertion.
        map.put("payType", 0);
        map.put("username", userCode);
        Gson gson = new Gson();
        String reserve = gson.toJson(map);
        intent.putExtra("reserve",reserve);
        intent.putExtra("isPrintTicket",false);
        // NEW_TASK is required because the context may be an application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            // Parsing runs after the other extras are set but before the launch; "12.50", "" or
            // null throw NumberFormatException, which is printed and rethrown, so no activity
            // starts.
            long payAmount = Long.parseLong(amount);
            intent.putExtra("amount", payAmount);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        // 验证是否有支付应用
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // queryIntentActivities with MATCH_DEFAULT_ONLY confirms that some app accepts this
        // implicit intent, since startActivity would otherwise throw ActivityNotFoundException.
        if(resInfoList.size()>0){
            context.startActivity(intent);
        }else{
            Toast.makeText(context, "此机器上没有安装L3应用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 启动L3退款
     * @param paymentType 支付方式 0银行卡 1支付宝 3微信 5银联
     * @param amout 交易金额
     * @param transId 交易流水号，为空时自动生成
     * @param referenceNo 交易参考号
     * @param oriTransDate 原交易日期
     * @param isManagePwd false不设置密码 true需要设置密码
     */
    private void startRtPay(int paymentType,String amout, String transId, String referenceNo, String oriTransDate, boolean isManagePwd) {
        Intent intent = new Intent("sunmi.payment.L3");
        // transType 2 marks a refund; unlike startPay, no reserve extra is sent.
        intent.putExtra("transType", 2);
        String appId = context.getPackageName();
        intent.putExtra("appId",appId);
        intent.putExtra("paymentType", paymentType);
        // TextUtils.isEmpty covers both null and "", and in that case the current time in
        // milliseconds alone becomes the id, for example "1000".
        if(!TextUtils.isEmpty(transId)){
            intent.putExtra("transId", transId);
        }else {
            intent.putExtra("transId", System.currentTimeMillis()+"");
        }
        // Bank card refunds (paymentType 0) send the reference number as oriReferenceNo, and every
        // other type sends it as oriQROrderNo.
        if(paymentType != 0){
            intent.putExtra("oriQROrderNo", referenceNo);
        }else {
            intent.putExtra("oriReferenceNo", referenceNo);
        }
        try{
            // Same parse rule as startPay: an unparsable amount aborts the refund before any
            // launch.
            long payAmount = Long.parseLong(amout);
            intent.putExtra("amount", payAmount);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        intent.putExtra("isPrintTicket",false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("oriTransDate", oriTransDate);
        intent.putExtra("isManagePwd",isManagePwd);
        // 验证是否有支付应用
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Same resolution check as startPay: with no matching app, only a Toast appears and no
        // exception reaches the caller.
        if(resInfoList.size()>0){
            context.startActivity(intent);
        }else{
            Toast.makeText(context, "此机器上没有安装L3应用", Toast.LENGTH_SHORT).show();
        }
    }
}
