// Stand-in for the anti-fake library's EmulatorDetectUtil: judges from android.os.Build values
// whether the device carries an emulator's marks.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class EmulatorDetectUtil {
    private static final String[] MARKS = {
        "generic", "emulator", "sdk_gphone", "goldfish", "ranchu", "android sdk built for",
        "genymotion"
    };

    public static boolean isEmulator(Context context) {
        String[] values = {Build.FINGERPRINT, Build.MODEL, Build.PRODUCT, Build.HARDWARE,
            Build.MANUFACTURER};
        for (String value : values) {
            for (String mark : MARKS) {
                if (value != null && value.toLowerCase(Locale.ROOT).contains(mark)) {
                    return true;
                }
            }
        }
        return false;
    }
}
