/*
 * Holds the video cache's shared parts: the file names under files/video-cache, the downloads
 * keyed by URL, and a two-thread pool for the downloads.
 */
package app.cache;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The video pre-cache: finished downloads in a directory under the app's files, fetched on the executor. */
public class VideoCacheManager {

    public static volatile VideoCacheManager instance;

    public final VideoCacheFiles cacheFiles;
    // url -> its download
    public final Map<String, VideoDownloadTask> tasks = new ConcurrentHashMap<>();
    // queued downloads go to the executor at once
    public boolean autoDownload = true;
    /**
     * The pool has two threads, so at most two submitted tasks run at once and the rest wait in
     * its queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);

    public VideoCacheManager(Context context) {
        cacheFiles = new VideoCacheFiles(new File(context.getFilesDir(), "video-cache"));
    }
}
