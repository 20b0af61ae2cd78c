/*
 * Opens a user's page for a given master id against Backend and checks the header, the uploads
 * list with its player, likes and comment panel, following, and the comments page. Server-side
 * effects are confirmed by reading them back, through a new view model or a second activity,
 * inside a Backend.await poll, because the writes arrive asynchronously. The helpers find a page
 * fragment by type in the fragment manager and read a bound row, both assuming the fragment is
 * attached and the row laid out.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sp.video.R;
import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.ui.personal.CommentFragment;
import com.syrerix.videobilibiliplayer.ui.personal.PostFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.DeviceId;
import app.download.VideoListViewModel;
import app.util.AppUtils;
import host.Backend;

/** A user's page against the backend stand-in, each test as a new device. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    /**
     * Kept running across every test of the class.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void newDevice() {
        // A clock-derived id so each test starts as a device the server has not seen.
        DeviceId.deviceId = "personal" + System.nanoTime();
    }

    private static PersonalActivity open(String masterId) {
        // Gender is put as an int while the other extras are strings; the first test expects
        // gender 2 to show as the label it asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class).putExtra("masterId", masterId)
                .putExtra("nickName", "小鹿爱旅行").putExtra("avatar", "https://cdn.media.example/media/avatar1.png")
                .putExtra("authorId", "66001").putExtra("gender", 2);
        return Robolectric.buildActivity(PersonalActivity.class, intent).setup().visible().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first attached fragment of that type; get() throws NoSuchElementException if none
     * is attached yet.
     */
    private static <T> T page(PersonalActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * Throws NullPointerException when the position has no bound holder, hence the waits before
     * each use.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void uploadsPlayLikeAndOpenTheCommentPanelThenBackClosesPanelAndPage() {
        PersonalActivity activity = open("10002");
        // The header comes from the intent extras and is checked at once, while the fan count
        // comes from the server and is awaited.
        assertEquals("女", text(activity.getWindow().getDecorView(), R.id.gender));
        Backend.await(() -> !text(activity.getWindow().getDecorView(), R.id.fanNum).isEmpty());
        PostFragment uploads = page(activity, PostFragment.class);
        RecyclerView list = uploads.getBinding().recyclerView;
        // Waits for the first page of uploads and for the player to start on it.
        Backend.await(() -> list.getAdapter().getItemCount() > 0 && uploads.getController().isPlaying());
        assertEquals("小鹿爱旅行", text(row(list, 0), R.id.author));
        // Keeping the first page's size lets the load-more check demand strictly more items.
        int firstPage = list.getAdapter().getItemCount();
        uploads.getBinding().refreshLayout.autoLoadMore();
        Backend.await(() -> list.getAdapter().getItemCount() > firstPage);
        // Scrolls to the last item and back to the top; the await below holds until row 0 is bound
        // again before its views are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollToPosition(0);
        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);

        // The model item is read so the row's support text can be compared with its likes
        // formatted by AppUtils.formatCount after the tap.
        VideoModel.DataBean first = uploads.getViewModel().videoModels.getValue().get(0);
        row(list, 0).findViewById(R.id.layoutSupport).performClick();
        assertEquals(AppUtils.formatCount(first.getLikes()), text(row(list, 0), R.id.support));
        // The like reaches the server asynchronously, so each poll loads page 1 of this user's
        // uploads afresh with the same device id, waits for it in the inner await, and passes once
        // the first item comes back liked.
        Backend.await(() -> {
            VideoListViewModel check = new VideoListViewModel(RuntimeEnvironment.getApplication());
            check.loadMasterVideos("post", "10002", 1, uploads.getDeviceId());
            Backend.await(() -> check.videoModels.getValue() != null);
            return check.videoModels.getValue().get(0).getIsLike() == 1;
        });

        // Opening comments shows the panel container and hides the app bar; the panel's comments
        // and ad title arrive later and are awaited.
        row(list, 0).findViewById(R.id.layoutComment).performClick();
        assertEquals(View.VISIBLE, uploads.getBinding().container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appBarLayout).getVisibility());
        Backend.await(() -> uploads.getCommentAdapter() != null && uploads.getCommentAdapter().getItemCount() > 0
                && !uploads.getBinding().adTitle.getText().toString().isEmpty());
        // The date must be two digits, a dash and two digits, e.g. 03-14.
        assertTrue(uploads.getBinding().date.getText().toString().matches("\\d\\d-\\d\\d"));

        // The first Back closes only the panel and restores the app bar; the second finishes the
        // page.
        activity.onBackPressed();
        assertEquals(View.GONE, uploads.getBinding().container.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBarLayout).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followChangesTheFanCountHereAndOnTheServer() {
        PersonalActivity activity = open("10003");
        View root = activity.getWindow().getDecorView();
        Backend.await(() -> !text(root, R.id.fanNum).isEmpty());
        // Parsed as a plain integer, so the count must not be shown in a shortened form.
        int fans = Integer.parseInt(text(root, R.id.fanNum));
        CheckBox follow = activity.findViewById(R.id.follow);
        // The on-screen count goes up by one right after the click, without waiting for the
        // server.
        follow.performClick();
        assertEquals(String.valueOf(fans + 1), text(root, R.id.fanNum));
        // Each poll opens a new page for the same user and passes once it shows the raised count
        // and a checked follow box, which proves the server kept the follow.
        Backend.await(() -> {
            PersonalActivity again = open("10003");
            View view = again.getWindow().getDecorView();
            Backend.await(() -> !text(view, R.id.fanNum).isEmpty());
            return text(view, R.id.fanNum).equals(String.valueOf(fans + 1)) && ((CheckBox) again.findViewById(R.id.follow)).isChecked();
        });
        // The fan layout starts the list screen with the event extra asserted below and the same
        // master id.
        activity.findViewById(R.id.fanLayout).performClick();
        Intent fanList = shadowOf(activity).getNextStartedActivity();
        assertEquals("粉丝", fanList.getStringExtra("event"));
        assertEquals("10003", fanList.getStringExtra("masterId"));
    }

    @Test
    public void commentsPageOpensTheVideoAndAnEmptyUserShowsTheEmptyLayout() {
        PersonalActivity activity = open("10001");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The comments are on pager page 1; the fragment is looked up after that page is selected
        // so it is attached.
        CommentFragment comments = page(activity, CommentFragment.class);
        RecyclerView list = comments.requireView().findViewById(R.id.recyclerView);
        Backend.await(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        // Tapping a comment's video info opens CommentActivity with the title shown in that row.
        row(list, 0).findViewById(R.id.videoInfoLayout).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(text(row(list, 0), R.id.videoContent), video.getStringExtra("videoTitle"));

        // Master id 99999 has no comments, so the empty layout must become visible once loading
        // ends.
        PersonalActivity nobody = open("99999");
        ((ViewPager) nobody.findViewById(R.id.viewPager)).setCurrentItem(1);
        View empty = page(nobody, CommentFragment.class).requireView().findViewById(R.id.noDataLayout);
        Backend.await(() -> empty.getVisibility() == View.VISIBLE);
    }
}
