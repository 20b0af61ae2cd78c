/*
 * Drives the main screen through Robolectric with Backend running for the whole class and a fresh
 * device id per test. Each test builds the activity through open(), works its views directly, and
 * waits on asynchronous results with Backend.await, which polls a condition. Log lines under the
 * VideoApp tag serve as the record of tracking events. The tests cover tab switching and which
 * feed plays, the personal button's intent, the first Back press, and the recommend feed's
 * preloading, ad placements and row buttons.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sp.video.R;
import com.syrerix.videobilibiliplayer.ui.fragment.FeedYzFragment;
import com.syrerix.videobilibiliplayer.ui.fragment.VideoNewFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.TabPagerAdapter;
import app.cache.VideoCacheManager;
import app.device.DeviceId;
import app.download.AppPreferences;
import app.feed.VideoListAdapter;
import host.Backend;

/** The main screen: its tabs, the personal button, Back, and the recommend tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

    /**
     * Started once for the class and left running, since every test's screens load their feeds and
     * profiles from it.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void newDevice() {
        // Unique per test through the nanosecond clock, so each test starts as a device the server
        // has not seen before.
        DeviceId.deviceId = "main" + System.nanoTime();
    }

    /**
     * Runs the activity through its full start-up to the resumed, visible state, so the pager's
     * fragments are attached and lists can bind rows.
     */
    private static MainNewActivity open() {
        return Robolectric.buildActivity(MainNewActivity.class).setup().visible().get();
    }

    /**
     * Assumes every tab's custom view is a TextView, as the title loop in the first test checks.
     */
    private static int color(TabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i).getCustomView()).getCurrentTextColor();
    }

    @Test
    public void tabsShowTheirPageRestyleAndPlayOnlyTheSelectedOne() {
        MainNewActivity main = open();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Expected titles in tab order; the loop fails on the first index whose custom view text
        // differs.
        String[] titles = {"推荐", "颜值", "搞笑", "新奇", "影视"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The test relies on getItem(1) giving the fragment the pager shows, so that fragment's
        // controller can be watched; the cast fails if the pager holds another adapter type.
        FeedYzFragment beauty = (FeedYzFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(1);
        // Selection is checked both ways: here the tab drives the pager, and below the pager
        // drives the tab.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ContextCompat.getColor(main, R.color.pink), color(tabs, 1));
        assertEquals(ContextCompat.getColor(main, R.color.black3), color(tabs, 0));
        assertEquals(R.mipmap.icon_gr1, shadowOf(((ImageView) main.findViewById(R.id.personal)).getDrawable()).getCreatedFromResId());
        // Playback starts asynchronously, so the poll waits for the controller to exist and report
        // playing rather than checking at once.
        Backend.await(() -> beauty.getController() != null && beauty.getController().isPlaying());

        // Leaving page 1 must pause its player, so only the selected page plays; on page 0 the
        // first tab is white rather than pink and the personal icon returns to icon_gr0.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(beauty.getController().isPaused);
        assertEquals(ContextCompat.getColor(main, R.color.white), color(tabs, 0));
        assertEquals(R.mipmap.icon_gr0, shadowOf(((ImageView) main.findViewById(R.id.personal)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thePersonalButtonOpensTheStoredProfile() {
        // These keys hold the self profile that the button forwards; apply() updates the in-memory
        // preferences at once, before the activity is opened.
        AppPreferences.getInstance().sharedPreferences.edit().putString("selfMasterId", "10009").putString("selfNickName", "me")
                .putString("selfGender", "1").apply();
        MainNewActivity main = open();
        main.findViewById(R.id.personal).performClick();
        // getNextStartedActivity removes the intent from the queue, so a later call sees only the
        // next one started.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10009", profile.getStringExtra("masterId"));
        assertEquals("me", profile.getStringExtra("nickName"));
        assertEquals("1", profile.getStringExtra("gender"));
        assertTrue(profile.getBooleanExtra("isSelf", false));
    }

    @Test
    public void backFirstAsksToPressAgain() {
        MainNewActivity main = open();
        // The first press is consumed, as the true return shows, and only the prompt toast
        // appears.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendPlaysPreCachesAndHandlesItsTapsAndTheInterstitial() {
        MainNewActivity main = open();
        ViewPager pager = main.findViewById(R.id.viewPager);
        VideoNewFragment recommend = (VideoNewFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = recommend.requireView().findViewById(R.id.recyclerView);
        // Waits until the feed has more than one item, row 0 is bound, and a videoPlay track line
        // is logged, so the first video has started before the ads are checked.
        Backend.await(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(0) != null
                && ShadowLog.getLogsForTag("VideoApp").stream().anyMatch(l -> l.msg.startsWith("track videoPlay ")));
        VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();

        // the interstitial card of the slot-3 ad: its close button only closes it
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("InterFragment") != null);
        // The card is found by its tag; its close button must dismiss it without opening anything.
        DialogFragment card = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InterFragment");
        card.requireDialog().findViewById(R.id.close).performClick();
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("InterFragment") == null);

        // the next video is pre-cached
        list.scrollToPosition(1);
        // Binding row 1 starts the preload of its video; the URL is read from the adapter's items
        // so the cache file can be looked up by it.
        Backend.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        String next = ((com.syrerix.videobilibiliplayer.model.VideoModel.DataBean) adapter.items.get(1)).getVideoUrl();
        // A non-empty cache file for that URL shows the preload wrote data.
        Backend.await(() -> VideoCacheManager.instance.cacheFiles.getCacheFile(next).length() > 0);
        // Returning to row 0 rebinds its holder, so the row views used below belong to the first
        // video.
        list.scrollToPosition(0);
        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        // the ad strip of the slot-4 config; its tap opens the landing dialog (a download ad)
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_ad).getVisibility());
        assertFalse(((TextView) row.findViewById(R.id.tv_adTitle)).getText().toString().isEmpty());
        // Tapping the strip of this download ad must show the landing dialog under the
        // LandingFragment tag.
        row.findViewById(R.id.ll_ad).performClick();
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("LandingFragment") != null);

        // The count is read before the tap and must rise by exactly one, e.g. 12 becomes 13;
        // parseInt fails if the text is not a plain number.
        String likes = ((TextView) row.findViewById(R.id.tvSupport)).getText().toString();
        row.findViewById(R.id.support).performClick();
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), ((TextView) row.findViewById(R.id.tvSupport)).getText().toString());
        row.findViewById(R.id.comment).performClick();
        // Each click starts one intent and getNextStartedActivity consumes it, so comment, avatar
        // and share are checked in turn.
        assertEquals(CommentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.avatar).performClick();
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), author.getComponent().getClassName());
        assertNotNull(author.getStringExtra("masterId"));
        row.findViewById(R.id.share).performClick();
        // Share is checked through its shareClick track line rather than a started intent.
        assertTrue(ShadowLog.getLogsForTag("VideoApp").stream().anyMatch(l -> l.msg.startsWith("track shareClick ")));

        // a link ad whose link no installed app opens: the tap is still counted
        adapter.adTargetType = "2";
        // With activity checks on, startActivity throws ActivityNotFoundException for an intent
        // nothing resolves; the adclick lines are counted before and after so the tap must still
        // add exactly one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        long clicks = ShadowLog.getLogsForTag("VideoApp").stream().filter(l -> l.msg.startsWith("track adclick ")).count();
        row.findViewById(R.id.ll_ad).performClick();
        assertEquals(clicks + 1, ShadowLog.getLogsForTag("VideoApp").stream().filter(l -> l.msg.startsWith("track adclick ")).count());
    }
}
