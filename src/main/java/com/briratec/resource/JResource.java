/*
 * Looks up a string resource id by name; getIdentifier gives 0 when no such resource exists.
 */
package com.briratec.resource;

import android.content.Context;

// 按名称查找资源id
public final class JResource
{
    public static int string(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "string",
            context.getPackageName());
    }
}
