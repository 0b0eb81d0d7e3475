/*
 * Stand-in for the UnionPay client (an outside party). It keeps the order id it was handed; nothing is paid.
 */
package com.unionpay;

import android.content.Context;

public final class UnionPay
{
    public static String lastOrderId;
    
    public static void startPay(Context context, String orderId)
    {
        lastOrderId = orderId;
    }
}
