/*
 * Negative button handler of the confirmation dialog: reports the processor's order as cancelled
 * back through the processor.
 */
package com.briratec.lib;

import android.content.DialogInterface;

import com.briratec.data.JFailedOrderInfo;

// 确认对话框的取消按钮：通知应用交易已取消
public final class CancelOrderListener implements
    DialogInterface.OnClickListener
{
    private final JProcessor processor;
    
    public CancelOrderListener(JProcessor processor)
    {
        this.processor = processor;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        JFailedOrderInfo failedOrderInfo = new JFailedOrderInfo();
        // The id is read at click time, so it names whatever order the processor holds then.
        failedOrderInfo.orderId = processor.getOrderId();
        failedOrderInfo.errorMsg = "交易已被取消！";
        processor.onPayFailed(failedOrderInfo);
    }
}
