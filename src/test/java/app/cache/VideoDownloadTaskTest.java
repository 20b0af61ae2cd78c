/*
 * Exercises the video pre-cache against the backend, which is started once for the class. Binding
 * adapter rows must fetch the later row's clip into the cache, and must fetch it again once the
 * cached copy no longer matches the served size. A download that fails must leave neither a cache
 * file nor a partial file.
 */
package app.cache;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sp.video.R;
import com.syrerix.videobilibiliplayer.model.VideoModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.feed.VideoListAdapter;
import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTaskTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * Runs one task by hand on the manager's executor and waits at most 30 seconds. It then checks
     * that the task cleared running and that no .download file named after the URL is left in the
     * cache directory.
     */
    private static File download(VideoCacheManager manager, String url) throws Exception {
        VideoDownloadTask task = new VideoDownloadTask();
        task.url = url;
        task.cacheFiles = manager.cacheFiles;
        task.running = true;
        manager.executor.submit(task).get(30, TimeUnit.SECONDS);
        assertFalse(task.running);
        assertFalse(new File(manager.cacheFiles.config.directory, manager.cacheFiles.config.nameGenerator.getFileName(url) + ".download").exists());
        return manager.cacheFiles.getCacheFile(url);
    }

    private static long fileLength(File file) {
        // -1 marks a missing file, so it never equals the served length, even when the served file
        // is empty.
        return file.exists() ? file.length() : -1;
    }

    @Test
    public void boundRowsAfterTheFirstArePreCachedAndASmallFileIsFetchedAgain() throws Exception {
        // The theme wrapper gives the inflated row views the app theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        VideoListAdapter adapter = new VideoListAdapter(context, null);
        for (int i = 1; i <= 2; i++) {
            adapter.items.add(new Gson().fromJson("{video_url:'https://cdn.media.example/media/v/" + i + "/clip2.mp4',"
                    + "video_img:'https://cdn.media.example/media/cover2.png',title:'t',likes:1,comments:0,watchs:2,"
                    + "media_width:720,media_height:1280,userinfo:{headpic:'https://cdn.media.example/media/avatar1.png'}}", VideoModel.DataBean.class));
        }
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        long served = new File(System.getProperty("project.root", ".."), "stubs/backend/media/clip2.mp4").length();
        File cached = VideoCacheManager.instance.cacheFiles.getCacheFile("https://cdn.media.example/media/v/2/clip2.mp4");
        Backend.await(() -> fileLength(cached) == served);
        // Row 0 was bound too, yet its clip is never fetched.
        assertFalse(VideoCacheManager.instance.cacheFiles.getCacheFile("https://cdn.media.example/media/v/1/clip2.mp4").exists());

        // Shrinking the cached copy to ten zero bytes makes it smaller than the served clip, so
        // binding the row again must restore the full length.
        Files.write(cached.toPath(), new byte[10]);
        adapter.onBindViewHolder(holder, 1);
        Backend.await(() -> fileLength(cached) == served);
    }

    @Test
    public void aFailedDownloadLeavesNoFile() throws Exception {
        assertFalse(download(new VideoCacheManager(RuntimeEnvironment.getApplication()), "https://cdn.media.example/media/v/1/none.mp4").exists());
    }
}
