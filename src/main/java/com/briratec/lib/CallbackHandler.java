/*
 * Turns result codes posted from worker threads into PayListener calls; the handler is bound to
 * the main looper, so every listener method runs on the UI thread whatever thread sent the
 * message.
 */
package com.briratec.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briratec.data.JFailedOrderInfo;

// 在主线程把PayManager的结果交给PayListener
public final class CallbackHandler extends Handler
{
    /**
     * Message what codes; PayManager picks one code for success and one for failure per request.
     */
    static final int PRE_PAY = 1, COMMIT = 2, QUERY = 3, ALIPAY_QUERY = 4,
        EXTRA = 5, ERROR = 6, PAY_FAILED = 7;
    
    private final PayListener listener;
    
    public CallbackHandler(PayListener listener)
    {
        super(Looper.getMainLooper());
        this.listener = listener;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        // Every message must carry a String or null in obj, or this cast throws.
        String text = (String)msg.obj;
        switch (msg.what)
        {
            case PRE_PAY:
                listener.onPrePaySuccess(text);
                break;
            case COMMIT:
                listener.onCommitSuccess(text);
                break;
            case QUERY:
                listener.onQueryResult(msg.arg1, msg.arg2, text);
                break;
            case ALIPAY_QUERY:
                listener.onAlipayQuerySuccess(text);
                break;
            case EXTRA:
                listener.onExtraResult(text);
                break;
            case ERROR:
                listener.onError(text);
                break;
            case PAY_FAILED:
                JFailedOrderInfo failedOrderInfo = new JFailedOrderInfo();
                // Failures reported through this path carry no order id and status -1.
                failedOrderInfo.orderStatus = -1;
                failedOrderInfo.errorMsg = text;
                listener.onPayFailed(failedOrderInfo);
                break;
            // Unknown codes are dropped without a callback.
            default:
                break;
        }
    }
}
