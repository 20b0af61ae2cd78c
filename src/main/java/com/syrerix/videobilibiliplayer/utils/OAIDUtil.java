/*
 * Returns whatever DeviceId.getDeviceId yields for the given Context and adds no caching or checks
 * of its own.
 */
package com.syrerix.videobilibiliplayer.utils;

import android.content.Context;

import app.device.DeviceId;

/** The device's advertising id (OAID); its source here is the device id that DeviceId keeps. */
public class OAIDUtil {

    public static String getOaid(Context context) {
        return DeviceId.getDeviceId(context);
    }
}
