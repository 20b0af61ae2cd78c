/*
 * Returns the app's label, which the package manager resolves from the application info, and its
 * package name, both from the given Context.
 */
package com.syrerix.videobilibiliplayer.utils;

import android.content.Context;

/** The app's own name and package. */
public class AppInfoUtils {

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
