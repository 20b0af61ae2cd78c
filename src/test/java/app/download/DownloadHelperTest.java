/*
 * Drives an APK download through DownloadHelper with a PlayerControl that only records its calls.
 * The helper uses those calls as progress signals: play at the start, seekTo 1.0 at the end and
 * pause on success, or stop on failure. Each test gets a fresh events list, since JUnit builds a
 * new instance per test.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syrerix.videobilibiliplayer.model.Creative;
import com.syrerix.videobilibiliplayer.model.CreativeBean;

import org.junit.BeforeClass;
import host.FileProviderCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.player.PlayerControl;
import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private final List<String> events = new ArrayList<>();
    private final PlayerControl control = new PlayerControl() {
        @Override
        public void play() {
            events.add("play");
        }

        @Override
        public void seekTo(double progress) {
            events.add("seekTo " + progress);
        }

        @Override
        public void pause() {
            events.add("pause");
        }

        @Override
        public void stop() {
            events.add("stop");
        }
    };

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Wraps the URL in a Creative, inside a CreativeBean.DataBean, inside a CreativeBean. It then
     * polls for up to 600 rounds of 50 ms, 30 seconds in all, and idles the main looper each round
     * so posted callbacks run. The loop stops early once the expected last event appears.
     */
    private void download(String url, String last) throws InterruptedException {
        FileProviderCache.clear();
        Creative creative = new Creative();
        creative.setDownloadUrl(url);
        CreativeBean.DataBean data = new CreativeBean.DataBean();
        data.setCreative(creative);
        CreativeBean bean = new CreativeBean();
        bean.setData(data);
        DownloadHelper.startDownload(bean, control, RuntimeEnvironment.getApplication());
        for (int i = 0; i < 600 && !events.contains(last); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theApkArrivesIsReportedAndGoesToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        download("https://cdn.media.example/media/app.apk", "pause");
        // The exact list also proves that no stop or extra progress call happened.
        assertEquals(List.of("play", "seekTo 1.0", "pause"), events);
        File served = new File(System.getProperty("project.root", ".."), "stubs/backend/media/app.apk");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(app.getFilesDir(), "download/app.apk").toPath()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The installer gets a content URI of the app's file provider, not a file path, and it
        // points at files/download/app.apk.
        assertEquals("content://com.sp.video.fileprovider/files/download/app.apk", intent.getData().toString());
    }

    @Test
    public void aBadUrlReportsStop() throws Exception {
        download("https://cdn.media.example/media/none.apk", "stop");
        // A missing file reports stop alone, with no play first.
        assertEquals(List.of("stop"), events);
    }
}
