/*
 * Stand-in for the microlog4android logging library, which no registry reached here serves.
 * android.util.Log needs no set-up, so configure() has nothing to read.
 */
package com.google.code.microlog4android.config;

import android.content.Context;

public final class PropertyConfigurator {
    private PropertyConfigurator() {
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator();
    }

    public void configure() {
    }
}
