package com.zqhy.sdk.model;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 */
public class SDKModel {
    private static final SDKModel sInstance = new SDKModel();
    private boolean mInit;
    private boolean mShowFloat;

    public static SDKModel getInstance() {
        return sInstance;
    }

    public boolean isInit() {
        return mInit;
    }

    public boolean isIsShowFloat() {
        return mShowFloat;
    }

    public void setInit(boolean init, boolean showFloat) {
        mInit = init;
        mShowFloat = showFloat;
    }
}
