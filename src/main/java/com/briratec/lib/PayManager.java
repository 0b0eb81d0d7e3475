/*
 * Sends JSON requests to the payment server and starts third-party payments, each on its own new
 * thread, and hands results back as messages to CallbackHandler. The request methods differ only
 * in endpoint and the pair of message codes: committing an order reports failure as PAY_FAILED,
 * the other requests as ERROR. Concurrent calls run on separate threads with no ordering between
 * their replies.
 */
package com.briratec.lib;

import android.app.Activity;
import android.os.Message;

import com.alipay.AliPay;
import com.briratec.ali.ResultChecker;
import com.briratec.config.JConfig;
import com.briratec.util.Base64;
import com.briratec.util.LogUtil;
import com.unionpay.UnionPay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Scanner;

import org.json.JSONObject;

// 在后台线程向支付服务器提交JSON请求，结果经CallbackHandler回到主线程
public final class PayManager
{
    private final CallbackHandler callback;
    private final Activity activity;
    
    public PayManager(CallbackHandler callback, Activity activity)
    {
        this.callback = callback;
        this.activity = activity;
    }
    
    public void prePay(String jsonMsg)
    {
        post("prePay.do", jsonMsg, CallbackHandler.PRE_PAY,
            CallbackHandler.ERROR);
    }
    
    public void commitOrder(String jsonMsg)
    {
        post("commitOrder.do", jsonMsg, CallbackHandler.COMMIT,
            CallbackHandler.PAY_FAILED);
    }
    
    public void queryOrder(String jsonMsg)
    {
        post("queryOrder.do", jsonMsg, CallbackHandler.QUERY,
            CallbackHandler.ERROR);
    }
    
    public void queryAlipay(String jsonMsg)
    {
        post("queryAlipay.do", jsonMsg, CallbackHandler.ALIPAY_QUERY,
            CallbackHandler.ERROR);
    }
    
    public void startUnionPay(String orderId)
    {
        UnionPay.startPay(activity, orderId);
    }
    
    // 用商户私钥签名订单信息后交给支付宝，结果交给onExtraResult
    public void startAliPay(final String orderInfo, final String rsaPrivate,
        String rsaAlipayPublic)
    {
        // Set before the thread starts so ResultChecker has the matching public key when the
        // result is checked; being static, each call replaces it for all later checks.
        ResultChecker.alipayPublicKey = rsaAlipayPublic;
        new Thread(() ->
        {
            String result;
            try
            {
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64
                        .decode(rsaPrivate))));
                signature.update(orderInfo.getBytes("UTF-8"));
                // The base64 signature is appended in quotes, followed by sign_type, to form the
                // string passed to AliPay.pay.
                result = AliPay.pay(activity, orderInfo + "&sign=\""
                    + Base64.encode(signature.sign())
                    + "\"&sign_type=\"RSA\"");
            }
            catch (Exception e)
            {
                // On any signing or payment exception the listener receives the exception class
                // name as the result instead of a payment answer.
                result = e.getClass().getName();
            }
            callback.obtainMessage(CallbackHandler.EXTRA, result)
                .sendToTarget();
        }).start();
    }
    
    private void post(final String action, final String jsonMsg,
        final int what, final int failWhat)
    {
        // The URL is resolved on the calling thread; all network work happens on the new thread.
        final String url = JConfig.getServerUrl(activity) + action;
        new Thread(() ->
        {
            try
            {
                HttpURLConnection conn = (HttpURLConnection)new URL(url)
                    .openConnection();
                // Ten-second limits on connecting and reading; a timeout ends in the failure
                // message.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                    "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(jsonMsg.getBytes("UTF-8"));
                out.close();
                // The \A delimiter makes next() return the whole body at once; an empty body
                // throws and takes the failure path.
                String answer = new Scanner(conn.getInputStream(), "UTF-8")
                    .useDelimiter("\\A").next();
                Message msg = callback.obtainMessage(what, answer);
                if (what == CallbackHandler.QUERY)
                {
                    // 查询结果：arg1为支付结果，arg2为支付方式
                    JSONObject jObj = new JSONObject(answer);
                    // Missing or non-integer fields throw JSONException, so the reply is reported
                    // as a network failure instead.
                    msg.arg1 = jObj.getInt("payResult");
                    msg.arg2 = jObj.getInt("payTypeCode");
                }
                msg.sendToTarget();
            }
            catch (Exception e)
            {
                // Every exception, whether connection, HTTP error status or parsing, is logged and
                // reported with the same text.
                LogUtil.i(action + " failed: " + e);
                callback.obtainMessage(failWhat, "网络连接失败。")
                    .sendToTarget();
            }
        }).start();
    }
}
