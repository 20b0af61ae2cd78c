/*
 * Shows LandingFragment as a dialog from a bare FragmentActivity, with the logo URL, name,
 * description and download URL passed as arguments. The test then checks the dialog window, the
 * filled-in views and the page the WebView loaded. It fires the WebView's download listener and
 * follows the download button through its end states, then closes the dialog. The backend is
 * started once per class, and FileProvider's static roots are cleared before each test, as
 * FileProviderCache requires for tests that hand a file to the installer. Changes that depend on
 * the network are waited for with Backend.await, which runs the main looper until the condition
 * holds.
 */
package com.syrerix.videobilibiliplayer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sp.video.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Backend;
import host.FileProviderCache;

@RunWith(RobolectricTestRunner.class)
public class LandingFragmentTest {
    /**
     * Every URL the test hands over is built on this base, so the logo, the landing page and both
     * apk names all resolve under one /media/ path.
     */
    private static final String MEDIA = "https://cdn.media.example/media/";

    @BeforeClass
    public static void backend() {
        // Backend.start does nothing after its first successful call in the JVM, so other test
        // classes can call it again at no cost.
        Backend.start();
    }

    @Before
    public void freshProviderRoots() {
        // Each Robolectric test gets a new data directory, so roots cached by an earlier test
        // would point at the wrong place.
        FileProviderCache.clear();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not found in the view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aBottomDialogShowsTheAppLoadsThePageDownloadsAndCloses() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the dialog.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LandingFragment fragment = new LandingFragment();
        Bundle args = new Bundle();
        args.putString("appLogoUrl", MEDIA + "ad-icon.png");
        args.putString("appName", "Demo");
        args.putString("appDescribe", "Text");
        args.putString("appDownloadUrl", MEDIA + "ad.html");
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "LandingFragment");
        // show() only schedules a transaction, and idling the main looper runs it, so the dialog
        // and its view exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fragment.requireDialog().isShowing());
        WindowManager.LayoutParams window = fragment.requireDialog().getWindow().getAttributes();
        // The dialog window sits at the bottom and stretches across the full width.
        assertEquals(Gravity.BOTTOM, window.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);
        View view = fragment.requireView();
        // The logo arrives asynchronously, so the test waits until a drawable is set rather than
        // asserting at once.
        Backend.await(() -> ((ImageView) view.findViewById(R.id.appLogo)).getDrawable() != null);
        assertEquals("Demo", text(view, R.id.appName));
        assertEquals("Text", text(view, R.id.describe));
        float rating = ((RatingBar) view.findViewById(R.id.ratingBar)).getRating();
        // The rating is not among the arguments; only its range of 3 to 5 is fixed, so the test
        // checks the bounds instead of a value.
        assertTrue(rating >= 3 && rating <= 5);
        // Only the suffix of the count label is checked, not its number.
        assertTrue(text(view, R.id.starNum).endsWith("个评分)"));

        WebView web = view.findViewById(R.id.webView);
        assertEquals(MEDIA + "ad.html", shadowOf(web).getLastLoadedUrl());
        // Calling the captured listener directly acts as the page starting a download of an apk
        // that the server has.
        shadowOf(web).getDownloadListener().onDownloadStart(MEDIA + "app.apk", "", "", "application/vnd.android.package-archive", 0);
        Button download = view.findViewById(R.id.download);
        // The button label changes only when the transfer ends, so the test waits on it. By then
        // the toast from the start of the download and the 100% progress label are both in place.
        Backend.await(() -> download.getText().toString().equals("下载完成"));
        assertEquals("应用正在下载中", ShadowToast.getTextOfLatestToast());
        assertEquals("已下载100%", text(view, R.id.downloadProgress));
        // A name with no file behind it and an empty mime type must end in the failure label
        // instead.
        shadowOf(web).getDownloadListener().onDownloadStart(MEDIA + "none.apk", "", "", "", 0);
        Backend.await(() -> download.getText().toString().equals("无法下载"));

        // The looper is idled so the dismiss transaction runs before isAdded is read.
        view.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());

        // inline content is loaded as it is, with its Chinese text, '#' and '%'
        String html = "<p>立即下载 #1 100%</p>";
        // A second fragment on the same activity gets only HTML in the download argument, with no
        // logo, name or description.
        LandingFragment inline = new LandingFragment();
        Bundle inlineArgs = new Bundle();
        inlineArgs.putString("appDownloadUrl", html);
        inline.setArguments(inlineArgs);
        inline.show(activity.getSupportFragmentManager(), "LandingFragment");
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow records the last loadDataWithBaseURL call, so this shows the HTML went
        // through that call rather than loadUrl.
        assertEquals(html, shadowOf((WebView) inline.requireView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }
}
