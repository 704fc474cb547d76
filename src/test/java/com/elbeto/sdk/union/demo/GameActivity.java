/*
 * Demo activity that forwards each lifecycle and result callback to the JzUnionSDK method of the
 * same name, after calling super.
 */
package com.elbeto.sdk.union.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elbeto.sdk.union.api.JzUnionSDK;

/**
 * Example game: its Activity hands each event to the aggregate SDK.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already fired the application's onActivityCreated callback, so the
        // plugin tracks this activity as current before its onCreate hook runs.
        JzUnionSDK.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JzUnionSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JzUnionSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JzUnionSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JzUnionSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JzUnionSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JzUnionSDK.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JzUnionSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JzUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // checkAndRequestPermissions depends on this forward: without it, its listener is never
        // answered.
        JzUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The SDK hook runs after the default back handling, which finishes the activity.
        JzUnionSDK.onBackPressed(this);
    }
}
