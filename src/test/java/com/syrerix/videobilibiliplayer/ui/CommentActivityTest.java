/*
 * Drives CommentActivity for video 1003 through Robolectric against a backend that is started once
 * for the class. The test checks the title and player, the ad and its link, rebinding of rows,
 * liking, the avatar and reply controls, and paging through a load-more that fails. likesOnServer
 * sends the app's request itself and decrypts the answer, so the test can compare what the screen
 * shows with the server's count. The single test depends on the order of its steps: the like
 * changes server state that later reads see, and the backend is stopped and restarted in the
 * middle.
 */
package com.syrerix.videobilibiliplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sp.video.R;
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView;
import com.syrerix.videobilibiliplayer.utils.GenerateToken;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.device.DeviceId;
import app.feed.CommentAdapter;
import app.feed.TextHolder;
import host.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The comment screen of video 1003 (14 comments in the stand-in's data). */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** The likes of the first comment of video 1003 as the stand-in counts them. */
    private static int likesOnServer() {
        try {
            // The device goes out as the lowercase MD5 of DeviceId.deviceId, which is the field
            // the test sets before it opens the screen.
            String device = MD5Util.MD5LowerCase(DeviceId.deviceId);
            long t = System.currentTimeMillis();
            // The token is built over the same parameters as the URL but in alphabetical key order
            // (device_id, page, t, video_id). t is the current time in milliseconds, so every call
            // gets a new token.
            String body = new OkHttpClient().newCall(new Request.Builder()
                    .url("https://api.service.example/v2/comment?video_id=1003&page=1&t=" + t + "&device_id=" + device)
                    .header("token", GenerateToken.getToken("device_id=" + device + "&page=1&t=" + t + "&video_id=1003")).build()).execute().body().string();
            // The data field is a string, not an array. It is decrypted with RSAUtils.PUBLIC_KEY,
            // the result is parsed as a JSON array of comments, and only the first comment's likes
            // are read.
            String data = JsonParser.parseString(body).getAsJsonObject().get("data").getAsString();
            return JsonParser.parseString(RSAUtils.decryptByPublicKey(data, RSAUtils.PUBLIC_KEY)).getAsJsonArray().get(0).getAsJsonObject().get("likes").getAsInt();
        } catch (Exception e) {
            // Any network, parse or decrypt failure becomes an AssertionError, so a polled
            // condition that calls this fails the test instead of returning false.
            throw new AssertionError(e);
        }
    }

    @Test
    public void videoCommentsLikeReplyAvatarAndAd() throws Exception {
        Class<CommentActivity> screen = CommentActivity.class;
        // nanoTime makes the device id unique to this run. likesOnServer hashes the same field, so
        // the screen and the direct reads act as one device.
        DeviceId.deviceId = "comments" + System.nanoTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("videoId", "1003")
                .putExtra("videoUrl", "https://cdn.media.example/media/clip1.mp4").putExtra("nickName", "小鹿爱旅行")
                .putExtra("avatar", "https://cdn.media.example/media/avatar1.png").putExtra("videoTitle", "城市夜景延时摄影");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals("城市夜景延时摄影", ((TextView) activity.findViewById(R.id.videoContent)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.commentRecyclerView);
        // The first page holds 10 rows. The total of 14 appears only after the load-more at the
        // end.
        Backend.await(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(((ListVideoView) activity.findViewById(R.id.videoContainer)).isPlayingVideo());

        // the slot-5 ad (a link) and its tap
        Backend.await(() -> "短视频会员活动".equals(((TextView) activity.findViewById(R.id.adTitle)).getText().toString()));
        activity.findViewById(R.id.adLayout).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://cdn.media.example/media/ad.html"), link.getData());

        // a row that showed a reply count shows none when it is bound again to a comment without replies
        CommentAdapter comments = (CommentAdapter) list.getAdapter();
        int withReplies = 0;
        int withoutReplies = 0;
        // These loops find the first row that has replies and the first that has none. They rely
        // on the first page holding at least one of each; otherwise get throws
        // IndexOutOfBoundsException.
        while (comments.getCurrentList().get(withReplies).getReplyNum() == 0) {
            withReplies++;
        }
        while (comments.getCurrentList().get(withoutReplies).getReplyNum() != 0) {
            withoutReplies++;
        }
        // Creating a holder by hand and binding it twice imitates recycling without scrolling.
        // Both binds use the view type of the row that has replies.
        TextHolder recycled = comments.onCreateViewHolder(list, comments.getItemViewType(withReplies));
        comments.onBindViewHolder(recycled, withReplies);
        comments.onBindViewHolder(recycled, withoutReplies);
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.tvReply)).getText().toString());

        // Row 0 must already be laid out. If it is not, findViewHolderForAdapterPosition returns
        // null and this line throws.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The likes are read before the click, so the check is relative. For example, a server
        // count of 7 must show as 8 on screen at once and reach 8 on the server later.
        int likes = likesOnServer();
        row.findViewById(R.id.like).performClick();
        assertEquals(String.valueOf(likes + 1), ((TextView) row.findViewById(R.id.commentLikes)).getText().toString());
        Backend.await(() -> likesOnServer() == likes + 1);

        row.findViewById(R.id.avatar).performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.reply).performClick();
        // The reply popup is the application's newest PopupWindow. Its header carries the reply
        // count of the first comment.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        assertEquals("14 条回复", ((TextView) window.getContentView().findViewById(R.id.commentReply)).getText().toString());
        window.dismiss();

        SmartRefreshLayout refresh = activity.findViewById(R.id.commentRefreshLayout);
        // a load-more that fails stops its footer, and the next one asks for the same page
        Backend.stop();
        // The restart is in finally, so a failed wait cannot leave the backend down for the steps
        // and tests that follow.
        try {
            refresh.autoLoadMore();
            // State None means the footer has finished. The count staying at 10 shows that no
            // partial page was added.
            Backend.await(() -> refresh.getState() == RefreshState.None && list.getAdapter().getItemCount() == 10);
        } finally {
            Backend.start();
        }
        refresh.autoLoadMore();
        Backend.await(() -> list.getAdapter().getItemCount() == 14);
        // Advancing the main looper by one second lets the footer settle before reflection reads
        // SmartRefreshLayout's private mFooterNoMoreData. True means the last page was reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        java.lang.reflect.Field noMore = SmartRefreshLayout.class.getDeclaredField("mFooterNoMoreData");
        noMore.setAccessible(true);
        assertTrue(noMore.getBoolean(refresh));
    }
}
