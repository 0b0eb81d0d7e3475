/*
 * Reads SIM state, IMEI, subscriber id, operator name and SMS center per slot through the platform
 * telephony services. Slots map to indexes 0 and 1 for platform calls and to 1 and 2 for display.
 * Lookups give null when the SIM is not ready, and most also when the phone permission is missing.
 */
package com.briratec.util.phone;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.briratec.util.CommonUtil;

// SIM卡信息；卡未就绪时IMSI、运营商、短信中心为null。IMSI、运营商和短信中心取默认卡
public final class SimcardInfo
{
    public enum SimSlot
    {
        SIM1, SIM2;
        
        public int getSimSlotNum()
        {
            // One-based: SIM1 gives 1 and SIM2 gives 2, the value logged as simSlot.
            return ordinal() + 1;
        }
    }
    
    public static final class SimOperatorInfo
    {
        public String mOperatorName;
    }
    
    private static TelephonyManager telephony(Context context)
    {
        return (TelephonyManager)context
            .getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    public static boolean isSimReady(Context context, SimSlot slot)
    {
        return telephony(context).getSimState(slot.ordinal())
            == TelephonyManager.SIM_STATE_READY;
    }
    
    // 优先用卡1；卡1未就绪而卡2就绪时用卡2
    public static SimSlot choiceSimSlot(Context context)
    {
        // Example: slot 0 absent and slot 1 ready gives SIM2; if neither slot is ready SIM1 is
        // still returned.
        return !isSimReady(context, SimSlot.SIM1)
            && isSimReady(context, SimSlot.SIM2) ? SimSlot.SIM2
            : SimSlot.SIM1;
    }
    
    public static String getImei(Context context, SimSlot slot)
    {
        try
        {
            // The IMEI is read for the given slot itself, unlike the IMSI.
            return telephony(context).getImei(slot.ordinal());
        }
        catch (SecurityException e)
        {
            return null;
        }
    }
    
    public static String getImsi(Context context, SimSlot slot)
    {
        try
        {
            return isSimReady(context, slot) ? telephony(context)
                .getSubscriberId() : null;
        }
        catch (SecurityException e)
        {
            return null;
        }
    }
    
    public static SimOperatorInfo getSimOperatorInfo(Context context,
        SimSlot slot)
    {
        if (!isSimReady(context, slot))
        {
            return null;
        }
        SimOperatorInfo info = new SimOperatorInfo();
        info.mOperatorName = telephony(context).getSimOperatorName();
        return info;
    }
    
    public static String getSmsCenter(Context context, SimSlot slot)
    {
        try
        {
            String smsCenter = isSimReady(context, slot) ? SmsManager
                .getDefault().getSmscAddress() : null;
            // A blank address from SmsManager is turned into null as well.
            return CommonUtil.isStringEmpty(smsCenter) ? null : smsCenter;
        }
        catch (SecurityException e)
        {
            return null;
        }
    }
}
