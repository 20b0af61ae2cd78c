/*
 * Keeps one lazily made wrapper around the "video" SharedPreferences file. getInstance reads
 * AppHolder.application, so MyApplication.onCreate must run before the first call. save writes the
 * signed-in profile under the self* keys.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrerix.videobilibiliplayer.model.RegisterDataBean;

import app.core.AppHolder;

/**
 * The app's one SharedPreferences: the signed-in profile (self*), the feed-ad counters, the watched videos.
 */
public class AppPreferences {

    private static AppPreferences instance;

    public final SharedPreferences sharedPreferences;

    private AppPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("video", Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that two threads making the first call at once still create
     * only one instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(AppHolder.application);
        }
        return instance;
    }

    /** Stores the profile of the sign-in. */
    public void save(RegisterDataBean data) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        sharedPreferences.edit()
                .putString("selfAuthorId", data.getAuthorId())
                .putString("selfMasterId", data.getMasterId())
                .putString("selfNickName", data.getNickname())
                .putString("selfAvatar", data.getHeadpic())
                .putString("selfGender", data.getSex())
                .apply();
    }
}
