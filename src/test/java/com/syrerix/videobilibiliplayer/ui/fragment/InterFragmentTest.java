/*
 * Shows InterFragment, the interstitial ad card, in a bare FragmentActivity with fixed arguments
 * whose open type varies, and counts its tracking lines. reports() counts VideoApp log lines for
 * one event that carry ad id ad7 and position 3, so each assertion reads a running total across
 * the whole test. Backend serves the card's images.
 */
package com.syrerix.videobilibiliplayer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sp.video.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class InterFragmentTest {
    private static final String MEDIA = "https://cdn.media.example/media/";
    /**
     * Built per test instance, and JUnit makes a new instance for each test method.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Shows the card under the InterFragment tag and idles the main looper so the dialog and its
     * view exist before returning.
     */
    private InterFragment show(String openType) {
        InterFragment fragment = new InterFragment();
        Bundle args = new Bundle();
        args.putString("bigIcon", MEDIA + "ad-big.png");
        args.putString("appLogoUrl", MEDIA + "ad-icon.png");
        args.putString("appName", "Demo");
        args.putString("adContent", "Text");
        args.putString("adLink", MEDIA + "ad.html");
        args.putString("adOpenType", openType);
        args.putString("adId", "ad7");
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "InterFragment");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static long reports(String event) {
        return ShadowLog.getLogsForTag("VideoApp").stream()
                .filter(l -> l.msg.startsWith("track " + event + " ") && l.msg.contains("\"adid\":\"ad7\"") && l.msg.contains("\"position\":\"3\"")).count();
    }

    @Test
    public void theCardReportsItsShowAndATapOpensTheLandingOrTheLinkAndCloses() {
        InterFragment fragment = show("1");
        View view = fragment.requireView();
        // The big image loads asynchronously, so its drawable is awaited.
        Backend.await(() -> ((ImageView) view.findViewById(R.id.image)).getDrawable() != null);
        assertEquals("Demo", ((TextView) view.findViewById(R.id.appName)).getText().toString());
        assertEquals("Text", ((TextView) view.findViewById(R.id.content)).getText().toString());
        assertEquals(1, reports("adshow"));

        // Open type 1 closes the card and shows the landing dialog; idling lets the dismiss and
        // the new fragment commit.
        view.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports("adclick"));
        assertFalse(fragment.isAdded());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LandingFragment"));

        // Open type 0 opens adLink in an ACTION_VIEW intent, and the click total rises to 2.
        show("0").requireView().findViewById(R.id.download).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(MEDIA + "ad.html"), link.getData());
        assertEquals(2, reports("adclick"));

        InterFragment closed = show("1");
        // Close dismisses the card with no click report and no started screen.
        closed.requireView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(closed.isAdded());
        assertEquals(2, reports("adclick"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a link that no installed app opens: the card still closes
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // startActivity now throws for the unresolved link, and the card must still be dismissed.
        InterFragment unhandled = show("0");
        unhandled.requireView().findViewById(R.id.download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unhandled.isAdded());
    }
}
