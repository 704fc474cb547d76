/*
 * Static facade that holds one channel plugin and forwards each game call to it unchanged.
 * onApplicationCreate builds the plugin and must run before any other method, since every other
 * method dereferences the plugin field. Activity events, login, logout, pay, role reports, exit
 * and the listener setters pass straight through. Only the permission result is split: it goes
 * first to the base class's shared handler, then to the plugin's own hook.
 */
package com.elbeto.sdk.union.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.plugin.BaTuSDKPlugin;

/**
 * 聚合SDK入口：游戏的Application、Activity事件和接口调用都经这里交给渠道插件
 */
public final class JzUnionSDK {
    /**
     * Set only by onApplicationCreate; a second call replaces it with a new plugin.
     */
    private static AbsSDKPlugin sPlugin;

    private JzUnionSDK() {
    }

    /**
     * 在游戏Application.onCreate中调用
     */
    public static void onApplicationCreate(Application application) {
        // The plugin constructor registers activity lifecycle callbacks, so the plugin must exist
        // before the first activity is created for getCurrentActivity to track it. After that the
        // plugin's application hook runs, then its init.
        sPlugin = new BaTuSDKPlugin(application);
        sPlugin.onApplicationCreate(application);
        sPlugin.onUSDKInit();
    }

    public static void onCreate(Activity activity) {
        sPlugin.onCreate(activity);
    }

    public static void onStart(Activity activity) {
        sPlugin.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        sPlugin.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        sPlugin.onResume(activity);
    }

    public static void onPause(Activity activity) {
        sPlugin.onPause(activity);
    }

    public static void onStop(Activity activity) {
        sPlugin.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        sPlugin.onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        sPlugin.onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sPlugin.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The shared handler runs first so that a request started by checkAndRequestPermissions
        // reaches its listener. Results carrying other request codes are ignored there and handled
        // only by the plugin.
        sPlugin.handlePermissionsResult(requestCode, grantResults);
        sPlugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onBackPressed(Activity activity) {
        sPlugin.onBackPressed(activity);
    }

    public static void login(Activity activity) {
        sPlugin.login(activity);
    }

    public static void logout(Activity activity) {
        sPlugin.logout(activity);
    }

    /**
     * The demo test expects null for a null PayInfo, and otherwise a JSON object with the channel
     * account's token and username.
     */
    public static String createPayInfoJson(PayInfo payInfo) {
        return sPlugin.createPayInfoJson(payInfo);
    }

    public static void pay(Activity activity, PayInfo payInfo) {
        sPlugin.pay(activity, payInfo);
    }

    public static void reportRoleInfo(RoleInfo roleInfo) {
        sPlugin.onReportRoleInfo(roleInfo);
    }

    /**
     * AbsSDKPlugin.exit is not final, so the plugin can replace the base confirm dialog with its
     * own.
     */
    public static void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        sPlugin.exit(activity, roleInfo, listener);
    }

    public static void setOnLoginListener(OnLoginListener listener) {
        sPlugin.setOnLoginListener(listener);
    }

    public static void setOnPayListener(OnPayListener listener) {
        sPlugin.setOnPayListener(listener);
    }

    public static void setOnSdkLogoutListener(OnSdkLogoutListener listener) {
        sPlugin.setOnSdkLogoutListener(listener);
    }

    public static void setOnTrumpetSwitchListener(OnTrumpetSwitchListener listener) {
        sPlugin.setOnTrumpetSwitchListener(listener);
    }
}
