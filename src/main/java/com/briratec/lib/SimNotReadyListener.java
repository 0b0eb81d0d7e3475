/*
 * Confirms an operator billing payment from the dialog.
 */
package com.briratec.lib;

import android.content.DialogInterface;

// 确认对话框的确定按钮：以话费支付提交订单并显示进度
public final class SimNotReadyListener implements DialogInterface.OnClickListener
{
    private final JProcessor processor;
    
    public SimNotReadyListener(JProcessor processor)
    {
        this.processor = processor;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Payment starts before the progress dialog is shown, and the dialog is stored on the
        // processor rather than here.
        processor.pay(4);
        processor.progressDialog = processor.showProgress();
    }
}
