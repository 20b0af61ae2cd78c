package app.util;

import android.util.Log;

/**
 * The app's shared helpers: strings, logging.
 */
public class AppUtils {

    private static final String TAG = "VideoApp";

    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Writes msg to logcat at the given android.util.Log priority. */
    public static void log(int priority, String msg) {
        Log.println(priority, TAG, msg);
    }
}
