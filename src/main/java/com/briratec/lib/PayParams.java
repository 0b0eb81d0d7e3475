/*
 * Device, SIM and network values used for pay requests, plus an init flag.
 */
package com.briratec.lib;

// 设备会话参数
public final class PayParams
{
    public boolean isInit;
    public String guid, imei, imsi, simType, netType, smsCenter;
    public int simSlot;
}
