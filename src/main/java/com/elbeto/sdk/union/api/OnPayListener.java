/*
 * notifyPaySuccess, notifyPayFailed and notifyPayCancel each call one method here, and do nothing
 * while it is unset.
 */
package com.elbeto.sdk.union.api;

/**
 * 游戏支付监听
 */
public interface OnPayListener {
    void onSuccess();

    void onFailed(String message);

    void onCancel();
}
