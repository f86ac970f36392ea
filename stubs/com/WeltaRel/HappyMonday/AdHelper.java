/*
 * Stand-in for the ad service: it loads and shows no ad, and leaves the ad area empty.
 */
package com.WeltaRel.HappyMonday;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
