/*
 * Checks that creating TestActivity starts both shimmer layouts; the activity is only created,
 * never started or made visible.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertTrue;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sp.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void bothShimmersRun() {
        // read once onCreate has run: Robolectric's window attach stops the shimmer library's animators
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).create().get();
        assertTrue(((ShimmerFrameLayout) activity.findViewById(R.id.shimmer1)).isShimmerStarted());
        assertTrue(((ShimmerFrameLayout) activity.findViewById(R.id.shimmer2)).isShimmerStarted());
    }
}
