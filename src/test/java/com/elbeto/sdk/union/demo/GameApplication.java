package com.elbeto.sdk.union.demo;

import android.app.Application;

import com.elbeto.sdk.union.api.JzUnionSDK;

/**
 * Example game: its Application starts the aggregate SDK.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        JzUnionSDK.onApplicationCreate(this);
    }
}
