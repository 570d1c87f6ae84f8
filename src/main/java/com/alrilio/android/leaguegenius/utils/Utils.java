package com.alrilio.android.leaguegenius.utils;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

    private Utils() {
    }

    /**
     * The heap limit of this app in megabytes (e.g. 64 or 128), as the system gives it.
     */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
}
