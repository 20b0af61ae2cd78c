/*
 * Produces a device identifier and caches it in a static field. getDeviceId first returns the
 * cached value, then tries a hidden file at the external storage root when write permission is
 * held. Failing that, readPhoneIdentity tries telephony identifiers. If those are missing,
 * loadAndroidId falls back through the Android ID, getMacAddress, the hardware serial and a random
 * UUID. Whatever is found is written back to the file by writeDeviceIdFile, so later runs can read
 * the same value.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.log.Logger;
import app.util.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceId {

    /**
     * Process-wide cache; empty means not yet resolved, and every lookup path writes its result
     * here.
     */
    public static String deviceId = "";

    /**
     * Device Id
     *
     * @return deviceId
     */
    public static String getDeviceId(Context context) {
        // Stays empty if the storage path lookup throws, leaving the file name relative.
        String fileDir = "";
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StringBuilder builder = new StringBuilder();
            builder.append(sdcardDir.getAbsolutePath()).append(File.separator);
            fileDir = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file name is built before the cache check because both the read and the later write
        // need it.
        String fileName = AppUtils.appendAll(new StringBuilder(), fileDir, ".xsl.xx");

        // A value cached earlier in the process wins over any file or telephony lookup.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // With write permission the stored file is tried first; an empty or missing file falls
        // through to a fresh lookup.
        if (AppUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (AppUtils.readFile(fileName, "UTF-8") != null) {
                deviceId = AppUtils.readFile(fileName, "UTF-8").toString();
            }
            if (TextUtils.isEmpty(deviceId)) {
                readPhoneIdentity(context, fileName);
            }
        } else {
            // Without write permission no file is read, but readPhoneIdentity still tries to write
            // it after the lookup.
            readPhoneIdentity(context, fileName);
        }
        return deviceId;
    }

    /**
     * Picks a MAC source by API level and returns an empty string when the context is null or
     * nothing is found.
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        String macAddress = "";

        try {
            // Below API 23 only the Wi-Fi lookup is used, and API 23 alone uses the file-based
            // lookup.
            if (Build.VERSION.SDK_INT < 23) {
                String MacBySystemInterface = AppUtils.getMacFromWifi(context);
                macAddress = MacBySystemInterface;
                if (!TextUtils.isEmpty(MacBySystemInterface)) {
                    Logger.info("mac using MacBySystemInterface");
                }
                return macAddress;
            } else if (Build.VERSION.SDK_INT < 24) {
                String mac = AppUtils.getMacFromFile();
                macAddress = mac;
                if (!TextUtils.isEmpty(mac)) {
                    Logger.info("mac using wlan");
                }
                return macAddress;
            } else {
                // From API 24 on, sources are tried in turn: network interfaces, busybox ifconfig,
                // a command lookup, and finally Wi-Fi.
                String mac = null;
                try {
                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    if (interfaces != null) {
                        while (interfaces.hasMoreElements()) {
                            NetworkInterface networkInterface = interfaces.nextElement();
                            try {
                                // Takes the first interface whose formatted hardware address is
                                // non-null; interfaces that throw are skipped.
                                String hardwareAddress = AppUtils.formatMac(networkInterface.getHardwareAddress());
                                if (hardwareAddress != null) {
                                    mac = hardwareAddress;
                                    break;
                                }
                            } catch (SocketException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                    mac = "";
                }
                if (!TextUtils.isEmpty(mac)) {
                    Logger.info("mac using hardaddr");
                    macAddress = mac;
                    return macAddress;
                }
                try {
                    String found = AppUtils.runCommand("busybox ifconfig", "HWaddr");
                    if (found != null) {
                        if (found.length() > 0 && found.contains("HWaddr")) {
                            // Keeps the text after the marker, minus its final character; output
                            // without the marker is used as it stands.
                            mac = found.substring(found.indexOf("HWaddr") + 6, found.length() - 1);
                        } else {
                            mac = found;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(mac)) {
                    Logger.info("mac using busybox");
                    macAddress = mac;
                    return macAddress;
                }
                String commandMac = AppUtils.getMacByCommand();
                macAddress = commandMac;
                // An empty result or the all-zero-style 02:00:00:00:00:00 value counts as a miss
                // and falls back to the Wi-Fi lookup.
                if (TextUtils.isEmpty(commandMac) || "02:00:00:00:00:00".equals(commandMac)) {
                    String MacBySystemInterface = AppUtils.getMacFromWifi(context);
                    macAddress = MacBySystemInterface;
                    if (!TextUtils.isEmpty(MacBySystemInterface)) {
                        Logger.info("mac using sysinter");
                    }
                    return macAddress;
                } else {
                    Logger.info("mac using macaddr");
                    return macAddress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception escapes one of the branches; it returns whatever was
        // assigned before the failure.
        return macAddress;
    }

    /**
     * Falls back to the Android ID, the MAC address, the serial number or a random UUID.
     *
     * @param context
     */
    @SuppressLint("MissingPermission")
    public static void loadAndroidId(Context context) {
        // Any exception leaves the id empty rather than null.
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        // Each later source is consulted only while the id is still empty, so the first non-empty
        // one wins.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
                deviceId = "";
            }
            try {
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getMacAddress(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Build.getSerial exists only from API O; a permission failure is caught and the
                // chain moves on.
                if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = Build.getSerial();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A random UUID is the last resort, so after this method deviceId is never empty.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
        }
    }

    /**
     * ImeiOrDeviceId
     *
     * @param context
     */
    public static void readPhoneIdentity(Context context, String fileName) {
        // Without READ_PHONE_STATE, telephony is skipped and the Android ID chain runs directly.
        if (AppUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            String phoneId = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // On O and later, SIM slot 0's IMEI is tried, then slot 1's, then the MEID; M to N
                // tries getDeviceId for slots 0 and 1; older releases use the single getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    phoneId = telephonyManager.getImei(0);
                    if (TextUtils.isEmpty(phoneId)) {
                        phoneId = telephonyManager.getImei(1);
                        if (TextUtils.isEmpty(phoneId)) {
                            phoneId = telephonyManager.getMeid();
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    phoneId = telephonyManager.getDeviceId(0);
                    if (TextUtils.isEmpty(phoneId)) {
                        phoneId = telephonyManager.getDeviceId(1);
                    }
                } else {
                    phoneId = telephonyManager.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty phone id, including one left by a caught exception, sends the lookup
            // to loadAndroidId.
            deviceId = phoneId;
            if (TextUtils.isEmpty(deviceId)) {
                loadAndroidId(context);
            }
        } else {
            loadAndroidId(context);
        }
        // The id is written after the final fallback, so the file holds whichever value was
        // chosen.
        writeDeviceIdFile(context, fileName);
    }

    /**
     * Write Id File
     *
     * @param context
     */
    public static void writeDeviceIdFile(Context context, String fileName) {
        // Writes nothing without storage permission or with an empty id.
        if (AppUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !TextUtils.isEmpty(deviceId)) {
            FileWriter fileWriter = null;
            try {
                AppUtils.createFile(fileName);
                // Opened with append set to false, so an existing file is replaced rather than
                // extended.
                fileWriter = new FileWriter(fileName, false);
                fileWriter.write(deviceId);
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Ensures the writer is closed even when the write throws.
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
