/*
 * Base activity that limits screenshot listening to the time the screen is in the foreground.
 * onCreate builds a ScreenShotListenManager. onResume gives it a listener and registers two
 * MediaContentObservers, one on the internal image media URI and one on the external one. onPause
 * unregisters both and resets the manager's fields. The isHasScreenShotListener flag pairs each
 * resume with a pause, so observers are registered at most once between them. Each path the
 * listener receives is stored in this activity's path field through the static setPath.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.video.core.screenshot.ScreenShotListenManager;

/**
 * 所有Activity继承的父类
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Context mContext;
    private Handler mHandler = new Handler();
    private String path;
    /**
     * True from the end of onResume's registration until onPause undoes it.
     */
    private boolean isHasScreenShotListener = false;//避免重复注册

    private ScreenShotListenManager screenShotListenManager;
    private ImageView screenShotIv;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //监听屏幕截图
        ScreenShotListenManager.checkThread();
        // Built once per activity with this activity as its context; the observers are attached to
        // it later, in onResume.
        screenShotListenManager = new ScreenShotListenManager(this);


        mContext = this;
        Log.e("msg", "BaseActivity -> onCreate：" + Build.VERSION.SDK_INT);

    }

    /**
     * 当Activity 为Pause的时候 取消对截图监听
     */
    @Override
    public void onPause() {
        super.onPause();
        // Acts only while registered. Each unregister has its own try, so a failure on one
        // observer still lets the other observer and the resets below run.
        if (isHasScreenShotListener && screenShotListenManager != null) {
            ScreenShotListenManager.checkThread();
            if (screenShotListenManager.internalObserver != null) {
                try {
                    screenShotListenManager.context.getContentResolver().unregisterContentObserver(screenShotListenManager.internalObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                screenShotListenManager.internalObserver = null;
            }
            if (screenShotListenManager.externalObserver != null) {
                try {
                    screenShotListenManager.context.getContentResolver().unregisterContentObserver(screenShotListenManager.externalObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                screenShotListenManager.externalObserver = null;
            }
            // Clearing the start time, the listener and the flag returns the manager to its
            // unregistered state, so the next onResume builds fresh observers.
            screenShotListenManager.startListenTime = 0;

            screenShotListenManager.listener = null;

            isHasScreenShotListener = false;
        }
    }



    /**
     * 当activity在前台显示的时候就注册截图监听
     */

    @Override
    public void onResume() {
        super.onResume();
        // Returns early if already registered, so a second resume without a pause adds no
        // duplicate observers.
        if (isHasScreenShotListener || screenShotListenManager == null){
            return;
        }
        Log.e("msg", "BaseActivity -> onShot: 1：");
        screenShotListenManager.listener = new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String str) {

                BaseActivity.setPath(BaseActivity.this,str);
                Log.d("msg", "BaseActivity -> onShot: 获得截图路径：" + str);

            }

        };
        ScreenShotListenManager.checkThread();
        // Records when listening begins, kept on the manager next to the observers; onPause resets
        // it to 0.
        screenShotListenManager.startListenTime = System.currentTimeMillis();

        //监听器
        screenShotListenManager.internalObserver = screenShotListenManager.new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, screenShotListenManager.handler);
        screenShotListenManager.externalObserver = screenShotListenManager.new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, screenShotListenManager.handler);

        //Android 10 及以上设置为true
        boolean isAndroidQ = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
        //注册监听这个媒体库
        screenShotListenManager.context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                isAndroidQ,
                screenShotListenManager.internalObserver);
        // The second argument is notifyForDescendants, true from Android 10 (API 29) on, so
        // changes to entries under each URI are also delivered.
        screenShotListenManager.context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                isAndroidQ,
                screenShotListenManager.externalObserver);

        // Set after both registrations, marking the state that onPause undoes.
        isHasScreenShotListener = true;
    }

    /**
     * Static setter that the shot listener uses to store the latest screenshot path on the given
     * activity; it returns the same path.
     */
    public static String setPath(BaseActivity baseActivity, String path) {
        baseActivity.path = path;
        return path;
    }
}
