/*
 * Checks LandingActivity, which is opened with an app's logo, cover, name, description, download
 * URL and media size as extras. The first test covers image loading, cover sizing, the rating, the
 * web page, two downloads started through the WebView's download listener, and closing. The second
 * passes HTML in place of a URL and expects it to be loaded as data.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sp.video.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;
import host.FileProviderCache;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    private static final String MEDIA = "https://cdn.media.example/media/";

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void freshProviderRoots() {
        // Clearing FileProviderCache before each test keeps one test's provider state out of the
        // next download.
        FileProviderCache.clear();
    }

    private static LandingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)
                .putExtra("appLogoUrl", MEDIA + "ad-icon.png").putExtra("coverImage", MEDIA + "ad-big.png")
                .putExtra("appName", "Demo").putExtra("appDescribe", "Text").putExtra("appDownloadUrl", MEDIA + "ad.html")
                .putExtra("width", 720).putExtra("height", 1280);
        // visible() is needed so the cover's parent gets a measured height for the sizing checks.
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().visible().get();
    }

    private static String text(LandingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppLoadsThePageDownloadsAndCloses() {
        LandingActivity activity = open();
        ImageView cover = activity.findViewById(R.id.coverImage);
        Backend.await(() -> cover.getDrawable() != null && ((ImageView) activity.findViewById(R.id.appLogo)).getDrawable() != null);
        View parent = (View) cover.getParent();
        // 720x1280 fitted into the cover's area: its full height, the width at the media's ratio
        assertTrue(parent.getHeight() > 0);
        assertEquals(parent.getHeight(), cover.getLayoutParams().height);
        // The cover fills the parent's height, and its width follows from 720/1280 with integer
        // division. For example, a height of 1000 gives a width of 562.
        assertEquals(parent.getHeight() * 720 / 1280, cover.getLayoutParams().width);
        assertEquals("Demo", text(activity, R.id.appName));
        assertEquals("Text", text(activity, R.id.describe));
        float rating = ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating();
        // The rating and its count are not fixed values, so only their range and the text's ending
        // are checked.
        assertTrue(rating >= 3 && rating <= 5);
        assertTrue(text(activity, R.id.starNum).endsWith("个评分)"));

        WebView web = activity.findViewById(R.id.webView);
        assertEquals(MEDIA + "ad.html", shadowOf(web).getLastLoadedUrl());
        // The listener is called by hand, as the WebView would call it for an APK link, with an
        // empty user agent and disposition and a length of 0.
        shadowOf(web).getDownloadListener().onDownloadStart(MEDIA + "app.apk", "", "", "application/vnd.android.package-archive", 0);
        Button download = activity.findViewById(R.id.download);
        Backend.await(() -> download.getText().toString().equals("下载完成"));
        // When the download finishes, the button reads 下载完成, the progress text reads 已下载100%, and
        // the latest toast is the one shown at the start.
        assertEquals("应用正在下载中", ShadowToast.getTextOfLatestToast());
        assertEquals("已下载100%", text(activity, R.id.downloadProgress));

        // A second download, of none.apk with no MIME type, must end with 无法下载 on the same button.
        shadowOf(web).getDownloadListener().onDownloadStart(MEDIA + "none.apk", "", "", "", 0);
        Backend.await(() -> download.getText().toString().equals("无法下载"));

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inlineContentIsLoadedAsItIs() {
        String html = "<p>立即下载 #1 100%</p>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class).putExtra("appDownloadUrl", html);
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
        // getLastLoadDataWithBaseURL shows the string went through loadDataWithBaseURL unchanged,
        // including its # and % characters.
        assertEquals(html, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }
}
