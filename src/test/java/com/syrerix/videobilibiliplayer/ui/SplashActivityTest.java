/*
 * Runs the sign-in splash and the ad splash against Backend, each test as a new device id. Every
 * test ends by waiting for the screen to start MainNewActivity and finish, whether through
 * sign-in, retries, the countdown or skip. Tests that stop Backend restart it in finally, so the
 * rest of the class still finds it running.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.video.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import app.device.DeviceId;
import app.download.AppPreferences;
import host.Backend;
import host.FileProviderCache;

/** The splash sign-in and the ad splash against the backend stand-in, each test as a new device. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void newDevice() {
        DeviceId.deviceId = "splash" + System.nanoTime();
    }

    /**
     * The poll condition peeks rather than takes the intent, so a later getNextStartedActivity
     * still sees it; it holds only when the started screen matches and the source is finishing.
     */
    private static BooleanSupplier opened(android.app.Activity from, Class<?> screen) {
        return () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName()) && from.isFinishing();
        };
    }

    @Test
    public void aFirstStartSignsInStoresTheProfileAndOpensTheMainScreenAndASecondGetsTheSameProfile() {
        // The started intent and the stored preferences are all that is checked, so the activity
        // is only set up and never made visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.await(opened(splash, MainNewActivity.class));
        SharedPreferences prefs = AppPreferences.getInstance().sharedPreferences;
        // Sign-in stores the profile under the selfMasterId and selfNickName keys.
        String masterId = prefs.getString("selfMasterId", null);
        assertNotNull(masterId);
        assertNotNull(prefs.getString("selfNickName", null));

        // After clearing the stored profile and starting again with the same device id, the server
        // must hand back the same master id.
        prefs.edit().clear().apply();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.await(opened(again, MainNewActivity.class));
        assertEquals(masterId, prefs.getString("selfMasterId", null));
    }

    @Test
    public void anUnreachableBackendIsTriedFourTimesThenTheMainScreenOpens() {
        // With Backend stopped every sign-in attempt fails; the splash stops after four, counted
        // by getRegisterAttempts, and still opens the main screen.
        Backend.stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Backend.await(opened(splash, MainNewActivity.class));
            assertEquals(4, splash.getRegisterAttempts());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void theAdSplashShowsItsAdCountsDownAndOpensTheMainScreen() {
        SplashAdActivity ad = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        View skip = ad.findViewById(R.id.skip_view);
        // Waits until the skip button shows and the splash image has loaded.
        Backend.await(() -> skip.getVisibility() == View.VISIBLE && ((ImageView) ad.findViewById(R.id.iv_splash)).getDrawable() != null);
        // The countdown text is a single digit from 0 to 4.
        assertTrue(((TextView) ad.findViewById(R.id.tv_time)).getText().toString().matches("[0-4]"));
        assertTrue(ShadowLog.getLogsForTag("VideoApp").stream().anyMatch(l -> l.msg.startsWith("track adshow ") && l.msg.contains("ad-2001")));
        // With no tap, the countdown alone leads to the main screen.
        Backend.await(opened(ad, MainNewActivity.class));
    }

    @Test
    public void skipGoesAtOnceAndAClickDownloadsOrOpensTheLink() {
        SplashAdActivity ad = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        View skip = ad.findViewById(R.id.skip_view);
        Backend.await(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        // Skip opens the main screen synchronously, so no wait is needed.
        assertTrue(opened(ad, MainNewActivity.class).getAsBoolean());
        // Takes the intent off the queue so that a second one, if started, would be the next
        // found.
        shadowOf(ad).getNextStartedActivity();
        skip.performClick();
        assertNull("one main screen only", shadowOf(ad).getNextStartedActivity());

        // Emptied before the download ad is tapped, so this part does not depend on files left by
        // earlier tests.
        FileProviderCache.clear();
        SplashAdActivity download = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        Backend.await(() -> download.findViewById(R.id.skip_view).getVisibility() == View.VISIBLE);
        download.findViewById(R.id.iv_splash).performClick();
        // Waits for the ll-tagged log line that reports the download finished.
        Backend.await(() -> ShadowLog.getLogsForTag("ll").stream().anyMatch(l -> l.msg.contains("downloadFile onDownLoadFinish")));
        // the download opens no screen, so the countdown still leads on to the main screen
        Backend.await(download::isFinishing);

        SplashAdActivity link = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        Backend.await(() -> link.findViewById(R.id.skip_view).getVisibility() == View.VISIBLE);
        // Open type 2 makes a tap start an ACTION_VIEW intent on adLink instead of downloading.
        link.adOpenType = "2";
        link.findViewById(R.id.iv_splash).performClick();
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link.adLink, view.getDataString());
    }

    @Test
    public void withoutItsBackendTheAdSplashGoesToTheMainScreen() {
        Backend.stop();
        try {
            SplashAdActivity ad = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
            Backend.await(opened(ad, MainNewActivity.class));
        } finally {
            Backend.start();
        }
    }
}
