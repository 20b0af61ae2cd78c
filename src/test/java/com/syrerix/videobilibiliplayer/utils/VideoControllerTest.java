/*
 * Checks VideoController's play cycle against a ListVideoView and a cover ImageView built on the
 * Robolectric application. playVideo must start playback, hide the cover and log exactly one
 * videoPlay event for the video. Reaching the clip's end logs videoPlayDone while playback carries
 * on. pause, resume and stop then flip isPlaying and isPaused, and stop shows the cover again.
 * Events are counted from the messages the app logs under the VideoApp tag.
 */
package com.syrerix.videobilibiliplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {
    private static long reports(String event) {
        // The space after the event name keeps "videoPlay" from also counting "track videoPlayDone
        // …" lines, and the video_id filter ignores events logged for any other video.
        return ShadowLog.getLogsForTag("VideoApp").stream().filter(l -> l.msg.startsWith("track " + event + " ") && l.msg.contains("\"video_id\":\"v1\"")).count();
    }

    @Test
    public void playVideoPlaysReportsLoopsAndFollowsPauseResumeStop() {
        ListVideoView view = new ListVideoView(RuntimeEnvironment.getApplication());
        ImageView cover = new ImageView(RuntimeEnvironment.getApplication());
        // The setters return the controller, so setup chains. The video data is parsed from
        // minimal JSON whose id v1 is the one reports filters on.
        VideoController controller = new VideoController().setVideoView(view).setCoverImage(cover)
                .setVideoData(new Gson().fromJson("{\"video_id\":\"v1\",\"title\":\"t\",\"userinfo\":{\"author_id\":\"a1\",\"nickname\":\"n\"}}",
                        VideoModel.DataBean.class), "tag");

        controller.playVideo("https://api.service.example/media/clip1.mp4");
        // Runs whatever playVideo posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isPlaying());
        assertEquals(1, reports("videoPlay"));
        assertEquals(View.INVISIBLE, cover.getVisibility());

        // the stand-in's video lasts 8 s: at its end it plays again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(1, reports("videoPlayDone"));
        assertTrue(controller.isPlaying());

        controller.pause();
        assertFalse(controller.isPlaying());
        // isPaused is read as a field, so the test depends on it being visible in this package.
        assertTrue(controller.isPaused);
        controller.resume();
        assertTrue(controller.isPlaying());
        assertFalse(controller.isPaused);
        controller.stop();
        assertFalse(controller.isPlaying());
        // stop brings back the cover that playVideo hid.
        assertEquals(View.VISIBLE, cover.getVisibility());
    }
}
