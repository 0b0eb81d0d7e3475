/*
 * Classifies the active connection as none, Wi-Fi or a mobile generation, each enum value carrying
 * a short text name.
 */
package com.briratec.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class Network
{
    public enum DataType
    {
        NONE("none"), WIFI("wifi"), MOBILE_2G("2G"), MOBILE_3G("3G"),
        MOBILE_4G("4G"), MOBILE_5G("5G");
        
        private final String name;
        
        DataType(String name)
        {
            this.name = name;
        }
        
        public String getName()
        {
            return name;
        }
    }
    
    // 当前联网方式
    public static DataType getMobileDataType(Context context)
    {
        NetworkInfo info = ((ConnectivityManager)context
            .getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
        // No active network, or one not yet connected, both count as NONE.
        if (info == null || !info.isConnected())
        {
            return DataType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return DataType.WIFI;
        }
        // Any non-Wi-Fi connection reaches this switch by subtype; only the listed subtypes map to
        // 2G, 4G and 5G, and every other subtype, including unknown ones, is reported as 3G.
        switch (info.getSubtype())
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return DataType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return DataType.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return DataType.MOBILE_5G;
            default:
                return DataType.MOBILE_3G;
        }
    }
}
