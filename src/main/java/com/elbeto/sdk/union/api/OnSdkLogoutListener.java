/*
 * The plugin reads it through getOnSdkLogoutListener; the demo test expects a restart when none is
 * set.
 */
package com.elbeto.sdk.union.api;

import android.os.Bundle;

/**
 * 游戏登出监听：渠道切换账号后通知游戏回到登录
 */
public interface OnSdkLogoutListener {
    void onLogout(Bundle extras);
}
