/*
 * Info and debug logging under one shared tag, which the tests read back.
 */
package com.briratec.util;

import android.util.Log;

public final class LogUtil
{
    private static final String TAG = "wiwi";
    
    public static void i(String msg)
    {
        Log.i(TAG, msg);
    }
    
    public static void d(String msg)
    {
        Log.d(TAG, msg);
    }
}
