/*
 * Runs one walk through a feed tab of MainNewActivity for each tab index from 1 to 4, as a new
 * device each run. prop reads the tab fragment's Kotlin properties through their generated
 * getters, so the test works on the same binding, controller, view model and adapters that the
 * fragment uses. The walk loads the feed and starts playback, pages, likes the first video and
 * opens its author. It then opens and closes the comment panel and scrolls to the first ad row.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sp.video.R;
import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.utils.VideoController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.adapter.TabPagerAdapter;
import app.binding.VideoDetailBinding;
import app.device.DeviceId;
import app.download.VideoListViewModel;
import app.feed.CommentAdapter;
import app.feed.FeedAdapter;
import host.Backend;

/** Each feed tab of the main screen (颜值, 搞笑, 新奇, 影视) against the backend stand-in, as a new device. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FeedTabTest {

    @Parameters(name = "tab {0}")
    public static List<Object[]> tabs() {
        // Each row is one tab index passed to the constructor. The tab at index 0 is not run.
        return Arrays.asList(new Object[][]{{1}, {2}, {3}, {4}});
    }

    private final int tab;

    public FeedTabTest(int tab) {
        this.tab = tab;
    }

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** The tab fragment's Kotlin property. */
    @SuppressWarnings("unchecked")
    private static <T> T prop(Fragment page, String name) {
        try {
            // For example, the name binding becomes a call to getBinding(). A missing getter or an
            // exception it throws becomes an AssertionError.
            return (T) page.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void loadsPlaysPagesLikesOpensTheAuthorAndTheCommentPanel() {
        DeviceId.deviceId = "tab" + System.nanoTime();
        // visible() attaches the window, so the RecyclerView lays out rows and
        // findViewHolderForAdapterPosition can return holders.
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().visible().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(tab).select();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Selecting the tab must move the ViewPager to the same index, because the fragment is
        // then fetched by that index.
        assertEquals(tab, pager.getCurrentItem());
        Fragment page = ((TabPagerAdapter) pager.getAdapter()).getItem(tab);
        VideoDetailBinding binding = prop(page, "binding");
        VideoController controller = prop(page, "controller");
        RecyclerView list = binding.recyclerView;
        // One wait covers three things: rows are loaded, row 0 is laid out, and the controller is
        // playing.
        Backend.await(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null && controller.isPlaying());

        // The first page's size is kept so that any growth shows the load-more worked, whatever
        // the tab's page size.
        int firstPage = list.getAdapter().getItemCount();
        ((SmartRefreshLayout) binding.refreshLayout).autoLoadMore();
        Backend.await(() -> list.getAdapter().getItemCount() > firstPage);
        // The list is scrolled back to the top after paging so that row 0 has a holder for the
        // clicks below.
        list.scrollToPosition(0);
        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);

        VideoListViewModel viewModel = prop(page, "viewModel");
        // The expected values come from the view model's first video, the data that row 0 is bound
        // from.
        VideoModel.DataBean first = viewModel.videoLiveData.getValue().get(0);
        int likes = first.getLikes();
        row(list, 0).findViewById(R.id.layoutSupport).performClick();
        // The liked count shows at once, one above the model's value.
        assertEquals(String.valueOf(likes + 1), ((TextView) row(list, 0).findViewById(R.id.support)).getText().toString());

        row(list, 0).findViewById(R.id.header).performClick();
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(first.getUserinfo().getMasterId(), author.getStringExtra("masterId"));

        row(list, 0).findViewById(R.id.layoutComment).performClick();
        // Opening comments shows the container and hides the tabs. The back key below must undo
        // both.
        assertEquals(View.VISIBLE, binding.container.getVisibility());
        assertEquals(View.GONE, tabs.getVisibility());
        Backend.await(() -> {
            CommentAdapter comments = prop(page, "commentAdapter");
            // commentAdapter is read again on every poll because it may still be null. A video
            // with no comments needs only the ad title; otherwise the adapter must also hold rows.
            return (first.getComments() == 0 || comments != null && comments.getItemCount() > 0)
                    && !binding.adTitle.getText().toString().isEmpty();
        });
        if (first.getComments() > 0) {
            // a comment's reply control opens its replies, its avatar the commenter's page
            Backend.await(() -> binding.commentRecyclerView.findViewHolderForAdapterPosition(0) != null);
            View comment = binding.commentRecyclerView.findViewHolderForAdapterPosition(0).itemView;
            comment.findViewById(R.id.reply).performClick();
            // The reply control opens a popup inside this screen, so no activity may be started.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            comment.findViewById(R.id.avatar).performClick();
            assertEquals(PersonalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // onKeyDown is called directly with a back key-down event.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Backend.await(() -> binding.container.getVisibility() == View.GONE && tabs.getVisibility() == View.VISIBLE);

        FeedAdapter adapter = prop(page, "adapter");
        // The row after getAdInterval() is taken as the first ad row. For example, an interval of
        // 4 puts the ad at position 5, and the list must already hold more rows than that.
        int adRow = adapter.getAdInterval() + 1;
        assertTrue(adRow > 1 && list.getAdapter().getItemCount() > adRow);
        list.scrollToPosition(adRow);
        Backend.await(() -> list.findViewHolderForAdapterPosition(adRow) != null);
        // Only an ad row is expected to show adFooter.
        assertEquals(View.VISIBLE, row(list, adRow).findViewById(R.id.adFooter).getVisibility());
    }
}
