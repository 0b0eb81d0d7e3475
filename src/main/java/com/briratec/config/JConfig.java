/*
 * Reads the SDK settings from the app's manifest meta-data; each getter falls back to null, zero
 * or a built-in server URL when the value or the package info cannot be found.
 */
package com.briratec.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

// 从应用的AndroidManifest.xml读取配置
public final class JConfig
{
    private static String metaData(Context context, String name)
    {
        try
        {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Numeric meta-data comes back boxed, so toString turns a manifest value 1001 into
            // "1001"; a missing bundle or key gives null.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
    
    public static String getCPID(Context context)
    {
        return metaData(context, "WIWI_CPID");
    }
    
    public static String getAPPID(Context context)
    {
        return metaData(context, "WIWI_APPID");
    }
    
    public static String getChannelID(Context context)
    {
        return metaData(context, "WIWI_CHANNELID");
    }
    
    public static int getVersionCode(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return 0;
        }
    }
    
    // 支付服务器地址，默认 http://pay.example:8800/pay/
    public static String getServerUrl(Context context)
    {
        // PayManager appends action names such as prePay.do directly, so a manifest override must
        // end with a slash.
        String url = metaData(context, "WIWI_SERVER");
        return url == null ? "http://pay.example:8800/pay/" : url;
    }
}
