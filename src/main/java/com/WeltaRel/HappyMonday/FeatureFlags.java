package com.WeltaRel.HappyMonday;

public final class FeatureFlags {

    // Wallpaper is on in this app.
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
