/*
 * AbsSDKPlugin's notifyLoginSuccess and notifyLoginFailed call this, and do nothing while no
 * listener is set.
 */
package com.elbeto.sdk.union.api;

import com.elbeto.sdk.union.bridge.UserInfo;

/**
 * 游戏登录监听，结果在通知它的线程上回调（登录结果来自token验证线程）
 */
public interface OnLoginListener {
    void onSuccess(UserInfo userInfo);

    void onFailed(String message);
}
