package com.smartlook.sdk.smartlook;

import app.core.SdkCore;

/**
 * Public entry of the embedded analytics SDK. Every call hands on to one SdkCore shared by the
 * whole process.
 */
public final class Smartlook {
    private static final SdkCore core = new SdkCore() {
    };

    private Smartlook() {
    }

    /**
     * Kept by the identify handler; accepted before setup, so it does not go through checkSetup.
     */
    public static void setUserIdentifier(String identifier) {
        core.getIdentifyHandler().setUserIdentifier(identifier);
    }

    public static void setup(String apiKey) {
        core.setup(apiKey, null, false, null, null, null);
    }

    /**
     * Opens a session if none is open and marks it recording; ignored with a warning before setup.
     */
    public static void startRecording() {
        if (core.checkSetup()) {
            core.getSessionHandler().startRecording();
        }
    }
}
