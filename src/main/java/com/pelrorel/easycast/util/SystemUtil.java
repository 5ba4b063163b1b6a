package com.pelrorel.easycast.util;

import android.os.Build;

/**
 * The device data that the receiver announces and the feedback mail carries.
 */
public final class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
