/*
 * In AbsSDKPlugin.exit this runs on the main thread while activities are still alive.
 */
package com.elbeto.sdk.union.api;

/**
 * 游戏退出监听：确认退出后、进程结束前回调
 */
public interface OnExitListener {
    void onSdkExit();
}
