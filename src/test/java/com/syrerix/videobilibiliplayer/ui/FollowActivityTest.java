/*
 * Drives FollowActivity, opened with masterId and event extras, against the backend. The tests
 * cover paging, failed loads, the follow checkbox with its unfollow confirmation, and the empty
 * state. followedOnServer and newFans use their own VideoListViewModel to read or change the
 * backend outside the screen, so the screen's state can be compared with the server's. Each test
 * gets a new device id, but all tests share one backend except where a test stops and restarts it.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sp.video.R;
import com.syrerix.videobilibiliplayer.utils.MD5Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.device.DeviceId;
import app.download.AppPreferences;
import app.download.VideoListViewModel;
import host.Backend;

/** The follow and fan lists against the backend stand-in, each test as a new device. */
@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void newDevice() {
        DeviceId.deviceId = "follow" + System.nanoTime();
    }

    private static FollowActivity open(String masterId, String event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowActivity.class)
                .putExtra("masterId", masterId).putExtra("event", event);
        return Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
    }

    private static View row(FollowActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(FollowActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** is_follow of the first fan of masterId, as the stand-in answers this device. */
    private static int followedOnServer(String masterId) {
        VideoListViewModel model = new VideoListViewModel(RuntimeEnvironment.getApplication());
        // This asks for page 1 of the 粉丝 list with the device hashed as the app hashes it, so
        // is_follow refers to this device. Only the first fan is read.
        model.loadFollows("粉丝", masterId, 1, MD5Util.MD5LowerCase(DeviceId.deviceId));
        // followLiveData is still null on this new model, so any value means the answer has
        // arrived.
        Backend.await(() -> model.followLiveData.getValue() != null);
        return model.followLiveData.getValue().get(0).getIsFollow();
    }

    @Test
    public void fansPageByPageAndAnAvatarOpensTheUsersPage() throws Exception {
        FollowActivity activity = open("10001", "粉丝");
        // The spinner shows the event extra as its text.
        assertEquals("粉丝", ((TextView) activity.findViewById(R.id.spinner)).getText().toString());
        Backend.await(() -> count(activity) == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        row(activity, 0).findViewById(R.id.avatar).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), started.getComponent().getClassName());
        // The first fan's avatar opens the page of user 10002.
        assertEquals("10002", started.getStringExtra("masterId"));

        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // a load-more that fails stops its footer, and the next one asks for the same page
        Backend.stop();
        try {
            refresh.autoLoadMore();
            // Only the footer's return to None is awaited; the row count is not checked at this
            // point.
            Backend.await(() -> refresh.getState() == RefreshState.None);
        } finally {
            Backend.start();
        }
        refresh.autoLoadMore();
        // Any growth past 10 is accepted here. The mFooterNoMoreData check below then confirms
        // that the fans of 10001 end on this page.
        Backend.await(() -> count(activity) > 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        java.lang.reflect.Field noMore = SmartRefreshLayout.class.getDeclaredField("mFooterNoMoreData");
        noMore.setAccessible(true);
        assertTrue(noMore.getBoolean(refresh));
    }

    /** Has n new devices follow masterId, and waits until its fans reach page 3. */
    private static void newFans(String masterId, int n) {
        VideoListViewModel model = new VideoListViewModel(RuntimeEnvironment.getApplication());
        for (int i = 0; i < n; i++) {
            // Each follower gets a distinct nanoTime-based id, so n calls add n different fans.
            model.toggleFollow(true, "fan" + i + "-" + System.nanoTime(), masterId);
        }
        // The outer wait repeats a page-3 query. At 10 per page, 22 fans give pages of 10, 10 and
        // 2, so rows on page 3 show that every follow has landed. Setting followLiveData to null
        // first lets the inner wait tell this answer apart from the last one.
        Backend.await(() -> {
            model.followLiveData.setValue(null);
            model.loadFollows("粉丝", masterId, 3, "probe");
            Backend.await(() -> model.followLiveData.getValue() != null);
            return !model.followLiveData.getValue().isEmpty();
        });
    }

    @Test
    public void aFailedRefreshKeepsThePagesShownAndTheNextLoadMoreAsksForThePageAfterThem() {
        // a fresh stand-in, where 10012 has no fans: 22 new ones make three pages of them
        Backend.stop();
        Backend.start();
        newFans("10012", 22);
        FollowActivity activity = open("10012", "粉丝");
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        Backend.await(() -> count(activity) == 10);
        refresh.autoLoadMore();
        // The wait needs both the second page and an idle footer, so the refresh below starts from
        // a layout at rest.
        Backend.await(() -> count(activity) == 20 && refresh.getState() == RefreshState.None);

        Backend.stop();
        try {
            refresh.autoRefresh();
            // With the backend stopped, the refresh fails and shows the no-data layout, yet the 20
            // rows already shown remain, as the next assert checks.
            Backend.await(() -> activity.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE
                    && refresh.getState() == RefreshState.None);
        } finally {
            Backend.start();
        }
        assertEquals(20, count(activity));
        // the new stand-in starts over: 22 new fans again
        newFans("10012", 22);
        // This load-more must ask for page 3. The 20 shown rows plus page 3's 2 make 22, whereas
        // an added page 1 would make 30.
        refresh.autoLoadMore();
        Backend.await(() -> count(activity) != 20);
        // Idling one second lets any further load settle before the exact count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(22, count(activity));
    }

    @Test
    public void followAtOnceUnfollowOnlyOnConfirmNoBoxForOneself() {
        // Saving 10004 as selfMasterId makes the current user one of 10003's fans. That fan's row,
        // at position 1, has its follow box hidden.
        AppPreferences.getInstance().sharedPreferences.edit().putString("selfMasterId", "10004").commit();
        FollowActivity activity = open("10003", "粉丝");
        Backend.await(() -> count(activity) >= 3);
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.follow).getVisibility());
        CheckBox box = row(activity, 0).findViewById(R.id.follow);
        assertFalse(box.isChecked());

        // Following takes a single click and shows no dialog.
        box.performClick();
        Backend.await(() -> followedOnServer("10003") == 1);

        // Unfollowing asks first. The negative button dismisses the dialog, leaving the box
        // checked and the server at 1.
        box.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(box.isChecked());
        assertEquals(1, followedOnServer("10003"));

        box.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box.isChecked());
        assertEquals("关注", box.getText().toString());
        Backend.await(() -> followedOnServer("10003") == 0);
    }

    @Test
    public void noDataShowsTheEmptyLayout() {
        // 99999 is expected to have no entries under 关注, so the list stays at 0 rows and the empty
        // layout shows.
        FollowActivity activity = open("99999", "关注");
        Backend.await(() -> activity.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, count(activity));
    }
}
