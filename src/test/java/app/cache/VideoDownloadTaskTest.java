package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTaskTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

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

    @Test
    public void aVideoOfTheStandInArrivesCompleteInTheCache() throws Exception {
        File cached = download(new VideoCacheManager(RuntimeEnvironment.getApplication()), "https://cdn.media.example/media/v/1/clip1.mp4");
        File served = new File(System.getProperty("project.root", ".."), "stubs/backend/media/clip1.mp4");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void aFailedDownloadLeavesNoFile() throws Exception {
        assertFalse(download(new VideoCacheManager(RuntimeEnvironment.getApplication()), "https://cdn.media.example/media/v/1/none.mp4").exists());
    }
}
