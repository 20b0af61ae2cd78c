/*
 * AppHolder.application is set first, so it is already set when ServiceLocator.getProvider runs
 * and for any later AppPreferences.getInstance call.
 */
package com.syrerix.videobilibiliplayer;

import android.app.Application;

import app.core.AppHolder;
import app.core.ServiceLocator;

/**
 * The process's Application: sets AppHolder.application, then starts the exit check through ServiceLocator.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.application = this;
        ServiceLocator.getProvider();
    }
}
