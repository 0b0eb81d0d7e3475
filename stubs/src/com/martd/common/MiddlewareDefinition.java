/*
 * Stand-in for the operator-billing middleware (an outside party). It keeps the prop it was handed
 * and answers 0: unpaid.
 */
package com.martd.common;

import android.content.Context;

public final class MiddlewareDefinition
{
    public static String lastProp;
    
    public static int propConsumeMarstd(Context context, String prop)
    {
        lastProp = prop;
        return 0;
    }
}
