/*
 * Reads the integer resource config_id through the given context's resources.
 */
package com.WeltaRel.HappyMonday;

import android.content.Context;

public final class AppConfig {

    public static int getConfigId(Context context) {
        return context.getResources().getInteger(R.integer.config_id);
    }
}
