package com.zqhy.sdk.callback;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 */
public interface InstructionCallBack {
    void onInstructionSuccess();

    void onInstructionFailure(String error);

    void onInstructionCancel();
}
