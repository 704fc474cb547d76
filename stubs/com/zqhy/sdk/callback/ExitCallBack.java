package com.zqhy.sdk.callback;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 */
public interface ExitCallBack {
    void onExit();

    void onContinueGame();

    void onCancel();
}
