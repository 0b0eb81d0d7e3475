/*
 * Null or whitespace-only strings count as empty, so " " gives true.
 */
package com.briratec.util;

public final class CommonUtil
{
    public static boolean isStringEmpty(String str)
    {
        return str == null || str.trim().length() == 0;
    }
}
