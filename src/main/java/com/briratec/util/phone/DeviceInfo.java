/*
 * Gives a random identifier created on first use and kept in the private "wiwi_data" preferences;
 * clearing app data makes a new one.
 */
package com.briratec.util.phone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceInfo
{
    // 设备唯一标识，首次生成后保存在本地，每次安装一个
    public static String getDeviceGUID(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("wiwi_data",
            Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid == null)
        {
            guid = UUID.randomUUID().toString();
            // commit writes synchronously, so the value is stored before it is returned.
            prefs.edit().putString("guid", guid).commit();
        }
        return guid;
    }
}
