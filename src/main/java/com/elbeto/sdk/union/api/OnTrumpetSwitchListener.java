/*
 * The plugin stores it and reads it back through getOnTrumpetSwitchListener; JzUnionSDK only
 * forwards the setter.
 */
package com.elbeto.sdk.union.api;

import android.os.Bundle;

/**
 * 游戏切换小号监听，Bundle带key_user_id和key_token
 */
public interface OnTrumpetSwitchListener {
    void onTrumpetSwitch(Bundle bundle);
}
