/*
 * Runs the shared locale helper whenever the device configuration changes, passing it the
 * application itself.
 */
package com.zenvifen.mathformulas;

import android.app.Application;
import android.content.res.Configuration;

import com.zenvifen.formulas.util.Utils;

public class MyApplication extends Application {
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Runs after the superclass call, so the framework has applied the new configuration
        // before the helper runs.
        Utils.changeLocaleConfiguration(this);
    }
}
