package com.zqhy.sdk.callback;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 */
public interface InitCallBack {
    void onInitSuccess();

    void onInitFailure(String error);

    void onInitWarning(String error);
}
