/*
 * Detects new screenshots by watching the media store. A change on either observed content URI
 * triggers a query for the newest image. That image is reported to listener when it was added
 * after startListenTime and its path holds a screenshot keyword. Registration and setting
 * startListenTime are left to the caller.
 */
package app.video.core.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for new screenshots. BaseActivity registers the two observers while it is in front
 * and reads these fields directly.
 */
public class ScreenShotListenManager {

    /**
     * Keywords are matched as substrings of the lower-cased path, so Screenshot_1.png matches
     * screenshot.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"};

    public Context context;
    public Handler handler = new Handler(Looper.getMainLooper());
    public MediaContentObserver internalObserver;
    public MediaContentObserver externalObserver;
    /** When listening started, in ms; 0 while not listening. */
    public long startListenTime;
    public OnScreenShotListener listener;

    public ScreenShotListenManager(Context context) {
        this.context = context;
    }

    public static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Call the method must be in main thread");
        }
    }

    /** Reads the newest image of the store and hands it on when it is a screenshot taken since listening began. */
    void handleMediaContentChange(Uri contentUri) {
        try (Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // DATE_ADDED is in seconds and startListenTime in ms, hence the 1000: 5 s becomes 5000
            // ms.
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
            // startListenTime 0 means not listening, so nothing is reported then. Images older
            // than the start are not reported either.
            if (startListenTime == 0 || dateAdded < startListenTime || path == null || listener == null) {
                return;
            }
            String lower = path.toLowerCase();
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    listener.onShot(path);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MediaContentObserver extends ContentObserver {
        private final Uri contentUri;

        /**
         * onChange runs on the given handler's thread; with this class's handler that is the main
         * thread.
         */
        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(contentUri);
        }
    }

    public interface OnScreenShotListener {
        void onShot(String path);
    }
}
