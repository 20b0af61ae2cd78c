/*
 * Tests the replies of comment 1003-1 in three containers that share view ids. Two of them,
 * CommentReplyWindow and CommentReplyDialog, are popups shown over a blank activity; the third,
 * CommentReplyActivity, is started with intent extras. Each test asserts its own header, then
 * passes its content view to repliesPageLikeAndAvatar for the checks common to all three. The
 * backend is started once for the class, while the @Before method gives every test a new device
 * id.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sp.video.R;
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyDialog;
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.device.DeviceId;
import host.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The replies of comment 1003-1 (14 of them in the stand-in's data) in the window, the dialog and the activity. */
@RunWith(RobolectricTestRunner.class)
public class CommentRepliesTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void newDevice() {
        // The id is set before any screen is built, so each test acts as a different device.
        DeviceId.deviceId = "replies" + System.nanoTime();
    }

    /** The likes of reply n (0-based) of 1003-1 as the stand-in counts them. */
    private static int likesOnServer(int n) {
        try {
            // Unlike the comment request, this one carries no device id or token, and its data is
            // a plain JSON array, so the likes are read without decryption.
            String body = new OkHttpClient().newCall(new Request.Builder()
                    .url("https://api.mediaserver.example/v2/comment/reply?comment_id=1003-1&page=1").build()).execute().body().string();
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data").get(n).getAsJsonObject().get("likes").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Pages through the list (10 then 4 with "no more"), likes the first row and opens its author's page. */
    private static void repliesPageLikeAndAvatar(Activity activity, View content) throws Exception {
        RecyclerView list = content.findViewById(R.id.recyclerView);
        // The adapter is checked for null first because getItemCount would throw on a list with no
        // adapter set yet.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, content.findViewById(R.id.loadingLayout).getVisibility());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The likes are read before the click, so the expected value is relative to whatever the
        // server already counts.
        int likes = likesOnServer(0);
        row.findViewById(R.id.like).performClick();
        assertEquals(String.valueOf(likes + 1), ((TextView) row.findViewById(R.id.commentLikes)).getText().toString());
        if (!(activity instanceof CommentReplyActivity)) {
            // the activity changes only the row; the window and the dialog send the like
            Backend.await(() -> likesOnServer(0) == likes + 1);
        }
        row.findViewById(R.id.avatar).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), started.getComponent().getClassName());
        // The first reply's author is expected to be 10002, and the avatar click passes that id on
        // as masterId.
        assertEquals("10002", started.getStringExtra("masterId"));

        SmartRefreshLayout refresh = content.findViewById(R.id.refreshLayout);
        // Paging 10 rows and then 4 reaches 14, the reply count that every screen is given.
        refresh.autoLoadMore();
        Backend.await(() -> list.getAdapter().getItemCount() == 14);
        // Idling one second lets the footer finish before the private flag is read. True means the
        // list reported its last page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        java.lang.reflect.Field noMore = SmartRefreshLayout.class.getDeclaredField("mFooterNoMoreData");
        noMore.setAccessible(true);
        assertTrue(noMore.getBoolean(refresh));
    }

    /** The reply window of 1003-1, shown over activity. */
    private static CommentReplyWindow replyWindow(Activity activity) {
        // The arguments are avatar, comment id, reply count 14, nickname, comment text, 0 and 5.
        // theReplyWindow sees 5 become 6 after a like, so 5 is the header's like count.
        CommentReplyWindow window = new CommentReplyWindow(activity, "https://cdn.media.example/media/avatar1.png", "1003-1", 14, "小鹿爱旅行", "拍得真用心", 0, 5);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return window;
    }

    /** The reply dialog of 1003-1, shown over activity. */
    private static CommentReplyDialog replyDialog(Activity activity) {
        // The dialog takes only the comment id and the reply count, which its commentsNum header
        // shows.
        CommentReplyDialog dialog = new CommentReplyDialog(activity, "1003-1", 14);
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return dialog;
    }

    private static Intent replies() {
        // The activity reads these extras by name. With isLike false and likeNum 5, its like
        // control goes 5, 6, 5 in theReplyActivity.
        return new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class)
                .putExtra("currentAvatar", "https://cdn.media.example/media/avatar1.png").putExtra("commentId", "1003-1")
                .putExtra("replyNum", 14).putExtra("nickName", "小鹿爱旅行").putExtra("commentContent", "拍得真用心")
                .putExtra("isLike", false).putExtra("likeNum", 5);
    }

    /** Without the backend each screen's first page fails: its loading stops, and the next load-more asks for page 1 again. */
    @Test
    public void aFailedFirstPageStopsTheLoadingAndIsAskedAgain() {
        // Rounds 0, 1 and 2 cover the window, the dialog and the activity. Each round stops the
        // backend before it builds its screen, so that screen's first request finds no server.
        for (int screen = 0; screen < 3; screen++) {
            Backend.stop();
            View content;
            try {
                // The plain Activity only hosts the popups. In round 2 it is created but not used.
                Activity activity = Robolectric.setupActivity(Activity.class);
                if (screen == 0) {
                    content = replyWindow(activity).getContentView();
                } else if (screen == 1) {
                    content = replyDialog(activity).getContentView();
                } else {
                    content = Robolectric.buildActivity(CommentReplyActivity.class, replies()).setup().get().getWindow().getDecorView();
                }
                View loading = content.findViewById(R.id.loadingLayout);
                // Because the list stays empty, the hidden loading layout is the only sign that
                // the first page was handled.
                Backend.await(() -> loading.getVisibility() == View.GONE);
            } finally {
                // The restart is in finally, so a failed wait cannot leave the backend down for
                // the next round or test.
                Backend.start();
            }
            RecyclerView list = content.findViewById(R.id.recyclerView);
            ((SmartRefreshLayout) content.findViewById(R.id.refreshLayout)).autoLoadMore();
            // Exactly 10 rows after one load-more shows that the retry fetched page 1, not page 2.
            Backend.await(() -> list.getAdapter().getItemCount() == 10);
        }
    }

    @Test
    public void theReplyWindow() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommentReplyWindow window = replyWindow(activity);
        View content = window.getContentView();
        assertEquals("14 条回复", ((TextView) content.findViewById(R.id.commentReply)).getText().toString());
        assertEquals("小鹿爱旅行", ((TextView) content.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals("拍得真用心", ((TextView) content.findViewById(R.id.commentContent)).getText().toString());
        // Liking the comment header raises its count from 5 to 6 without waiting for the server.
        content.findViewById(R.id.like).performClick();
        assertEquals("6", ((TextView) content.findViewById(R.id.tvLike)).getText().toString());
        repliesPageLikeAndAvatar(activity, content);
    }

    @Test
    public void theReplyDialog() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommentReplyDialog dialog = replyDialog(activity);
        assertEquals("14 条回复", ((TextView) dialog.getContentView().findViewById(R.id.commentsNum)).getText().toString());
        repliesPageLikeAndAvatar(activity, dialog.getContentView());
    }

    @Test
    public void theReplyActivity() throws Exception {
        CommentReplyActivity activity = Robolectric.buildActivity(CommentReplyActivity.class, replies()).setup().get();
        assertEquals("14 条回复", ((TextView) activity.findViewById(R.id.commentReply)).getText().toString());
        assertEquals("拍得真用心", ((TextView) activity.findViewById(R.id.commentContent)).getText().toString());
        activity.findViewById(R.id.like).performClick();
        assertEquals("6", ((TextView) activity.findViewById(R.id.tvLike)).getText().toString());
        // The second click removes the like and the third adds it again, so the header is liked
        // when the shared checks run.
        activity.findViewById(R.id.like).performClick();
        assertEquals("5", ((TextView) activity.findViewById(R.id.tvLike)).getText().toString());
        activity.findViewById(R.id.like).performClick();
        repliesPageLikeAndAvatar(activity, activity.getWindow().getDecorView());
        activity.findViewById(R.id.close).performClick();
        // The close control must finish the activity.
        assertTrue(activity.isFinishing());
    }
}
