package com.briratec.lib;

// 设备会话参数
public final class PayParams
{
    final JProcessor processor;
    final byte kind;
    
    public boolean isActive;
    public String payName, amount, payId, orderId, sequenceId, notifyUrl;
    public int payType;
    
    public PayParams(JProcessor processor, byte kind)
    {
        this.processor = processor;
        this.kind = kind;
    }
}
