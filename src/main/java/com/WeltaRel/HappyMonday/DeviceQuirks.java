package com.WeltaRel.HappyMonday;

import android.app.Activity;

/**
 * Device checks for the wallpaper flow. No device is known here to need a quirk, so every check
 * answers false and the standard flow runs.
 */
public final class DeviceQuirks {

    public static boolean prefersSetAsIntent() {
        return false;
    }

    public static boolean hasMissingActivityHandler() {
        return false;
    }

    public static void handleMissingActivity(Activity activity) {
    }
}
