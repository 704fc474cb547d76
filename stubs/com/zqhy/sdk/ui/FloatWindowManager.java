/*
 * Returns one shared instance for any context; showFloat shows only once created, and destroyFloat
 * clears both flags.
 */
package com.zqhy.sdk.ui;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 */
public class FloatWindowManager {
    private static final FloatWindowManager sInstance = new FloatWindowManager();
    private boolean mCreated;
    private boolean mShowing;

    public static FloatWindowManager getInstance(Context context) {
        return sInstance;
    }

    public void createFloat() {
        mCreated = true;
    }

    public void showFloat() {
        mShowing = mCreated;
    }

    public void hideFloat() {
        mShowing = false;
    }

    public void destroyFloat(Activity activity) {
        mCreated = false;
        mShowing = false;
    }

    public boolean isCreated() {
        return mCreated;
    }

    public boolean isShowing() {
        return mShowing;
    }
}
