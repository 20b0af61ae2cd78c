/*
 * A started, unbound service whose only work is to stop itself when the user removes the app's
 * task.
 */
package com.syrerix.videobilibiliplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ServiceLocator on every call; it checks for the app's exit: once the app's task is removed it stops.
 */
public class CheckExitService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not sticky: after the system kills it, it is not restarted until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}
