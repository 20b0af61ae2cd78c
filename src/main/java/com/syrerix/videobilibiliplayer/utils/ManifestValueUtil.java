/*
 * Loads the app's own application info with GET_META_DATA, which fills its meta-data bundle, and
 * reads one string from it. An absent key or an unknown package gives null.
 */
package com.syrerix.videobilibiliplayer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Values of the manifest's meta-data. */
public class ManifestValueUtil {

    /** The distribution channel, meta-data REPL_CHANNEL_NAME. */
    public static String getChannelName(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("REPL_CHANNEL_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
