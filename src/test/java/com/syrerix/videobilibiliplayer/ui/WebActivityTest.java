/*
 * Exercises WebActivity: what its WebView loads for an address or an HTML string, its title and
 * close button, its handling of other schemes, and the screenshot watch it inherits from
 * BaseActivity. Media is registered as the media store's provider and returns at most one row, the
 * path and date last set by shot(). shot() also notifies observers of the images URI and idles the
 * main looper, so the observer has reacted before the test reads BaseActivity's private path field
 * by reflection.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sp.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Returns the controller, not the activity, so the screenshot test can pause it later.
     */
    private static ActivityController<WebActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "Help").putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    @Test
    public void loadsAnAddressOrHtmlUnderTheTitleAndCloses() {
        WebActivity activity = open("https://api.service.example/media/ad.html").get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        assertEquals("https://api.service.example/media/ad.html", web.getLastLoadedUrl());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());

        // A url extra holding HTML goes through loadData, so no URL is recorded.
        ShadowWebView html = shadowOf((WebView) open("<p>hello</p>").get().findViewById(R.id.web_view));
        assertNull(html.getLastLoadedUrl());
        assertEquals("<p>hello</p>", html.getLastLoadData().data);
    }

    @Test
    public void otherSchemesAreHandedOut() {
        WebActivity activity = open("https://api.service.example/media/ad.html").get();
        WebView webView = activity.findViewById(R.id.web_view);
        // A new instance of the inner client is built on the activity so it can be called directly
        // rather than through a page load.
        WebActivity.webViewClient client = activity.new webViewClient();
        // A tel link returns true, so the WebView does not load it, and is passed on in an
        // ACTION_VIEW intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent handedOut = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOut.getAction());
        assertEquals(Uri.parse("tel:10086"), handedOut.getData());
        // An https link returns false and starts nothing, leaving the WebView to load it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://api.service.example/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The media store's newest image, as BaseActivity's screenshot watch reads it. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can set the row that the provider instance made by Robolectric
         * returns.
         */
        static String path;
        static long dateAdded;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Columns are whatever the caller asks for; the row fills the first two in order, path
            // then date added in seconds.
            MatrixCursor cursor = new MatrixCursor(columns);
            if (path != null) {
                cursor.addRow(new Object[]{path, dateAdded});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void shot(String path, long dateMillis) {
        Media.path = path;
        // The media store counts date added in seconds, so milliseconds are divided by 1000, e.g.
        // 5000 ms becomes 5.
        Media.dateAdded = dateMillis / 1000;
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String path(BaseActivity activity) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("path");
        field.setAccessible(true);
        return (String) field.get(activity);
    }

    @Test
    public void screenshotsAreWatchedOnlyWhileInFront() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ActivityController<WebActivity> controller = open("https://api.service.example/media/ad.html");
        long now = System.currentTimeMillis();
        // The watch must pass over a screenshot dated a minute ago and a camera photo dated now,
        // leaving path null; only a fresh image in the screenshots folder is kept.
        shot("/sdcard/Pictures/Screenshots/Screenshot_old.png", now - 60_000);
        shot("/sdcard/DCIM/Camera/IMG_1.jpg", now + 2000);
        assertNull(path(controller.get()));
        shot("/sdcard/Pictures/Screenshots/Screenshot_1.png", now + 2000);
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_1.png", path(controller.get()));

        // Pausing must unregister the observer, so a later screenshot leaves path at the first
        // one.
        controller.pause();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        shot("/sdcard/Pictures/Screenshots/Screenshot_2.png", now + 4000);
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_1.png", path(controller.get()));
    }
}
