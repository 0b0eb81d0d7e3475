/*
 * Callbacks for each server and third-party result; query results arrive as two integers plus the
 * raw answer text.
 */
package com.briratec.lib;

import com.briratec.data.JFailedOrderInfo;

// 支付服务器与第三方支付的结果回调，由CallbackHandler在主线程调用
public interface PayListener
{
    void onPrePaySuccess(String message);
    
    void onError(String message);
    
    void onCommitSuccess(String message);
    
    void onExtraResult(String result);
    
    void onAlipayQuerySuccess(String message);
    
    void onQueryResult(int arg1, int arg2, String result);
    
    void onPayFailed(JFailedOrderInfo failedOrderInfo);
}
