package com.zqhy.sdk.callback;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 */
public interface GameDataReFreshCallBack {
    void reFreshOk();

    void reFreshFailure(String message);
}
