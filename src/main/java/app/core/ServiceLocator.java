/*
 * Lazily creates the shared AppHolder under a class lock, then on every call asks to start
 * CheckExitService before returning the holder; AppHolder.application must already be set, as both
 * steps read it.
 */
package app.core;

import android.content.Intent;

import com.syrerix.videobilibiliplayer.service.CheckExitService;

public final class ServiceLocator {

    public static AppProvider getProvider() {
        if (AppHolder.instance == null) {
            synchronized (AppProvider.class) {
                if (AppHolder.instance == null) {
                    AppHolder.instance = new AppHolder();
                }
            }
        }

        Intent intent = new Intent(AppHolder.application, CheckExitService.class);
        try {
            AppHolder.application.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppHolder.instance;
    }

}
