/*
 * Wraps Android Base64; encoding uses NO_WRAP so a signature stays on one line inside a quoted
 * order string.
 */
package com.briratec.util;

public final class Base64
{
    public static String encode(byte[] data)
    {
        return android.util.Base64.encodeToString(data,
            android.util.Base64.NO_WRAP);
    }
    
    public static byte[] decode(String base64)
    {
        return android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
    }
}
