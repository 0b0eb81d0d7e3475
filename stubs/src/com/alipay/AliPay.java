/*
 * Stand-in for the Alipay client (an outside party). It takes the signed order info and answers
 * "resultStatus={status};memo={};result={order info&success="true"}", signed with key when a test sets one.
 * Unpaid (6001) unless a test sets status, key or error.
 */
package com.alipay;

import android.content.Context;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

public final class AliPay
{
    public static String status = "6001";
    public static PrivateKey key;
    public static Exception error;
    
    public static String pay(Context context, String signedOrderInfo)
        throws Exception
    {
        if (error != null)
        {
            throw error;
        }
        String content = signedOrderInfo.substring(0,
            signedOrderInfo.indexOf("&sign=")) + "&success=\"true\"";
        if (key != null)
        {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            content += "&sign_type=\"RSA\"&sign=\""
                + Base64.getEncoder().encodeToString(signature.sign()) + "\"";
        }
        return "resultStatus={" + status + "};memo={};result={" + content
            + "}";
    }
}
