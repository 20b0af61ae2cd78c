/*
 * Keeps the Application in static fields and serves it as an AppProvider; application must be set
 * before construction.
 */
package app.core;

import android.app.Application;
import android.os.Handler;

public class AppHolder implements AppProvider {

    public static AppProvider instance;

    public static Application application;

    public AppHolder() {
        new Handler(application.getMainLooper());
    }

    @Override
    public Application getApplication() {
        return application;
    }

}
