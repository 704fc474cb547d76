package com.zqhy.sdk.callback;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 */
public interface LoginCallBack {
    void onLoginSuccess(String username, String token, int authentication, String birthday, String pi);

    void onLoginFailure(String error);

    void onLoginCancel();
}
