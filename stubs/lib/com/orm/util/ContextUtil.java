// Stand-in for com.orm.util.ContextUtil of the Sugar ORM library: Sugar 1.5, the served version,
// has no such class. The application initialises it next to SugarContext.init.
package com.orm.util;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    /**
     * Keeps the application context of the given context.
     */
    public static void init(Context context) {
        ContextUtil.context = context.getApplicationContext();
    }

    /**
     * The application context kept by init, or null before init.
     */
    public static Context getContext() {
        return context;
    }
}
