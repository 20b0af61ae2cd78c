/*
 * Fetches one URL over HTTP and writes the body to a partial file, renaming it to the getCacheFile
 * name only after the whole body is written. Any IOException is logged, deletes the partial file
 * and leaves no cache file. running is cleared when run ends either way.
 */
package app.cache;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads url into "<name>.download" and renames it to the cache file once complete. */
public class VideoDownloadTask implements Runnable {

    public String url;
    public VideoCacheFiles cacheFiles;
    // set while queued or downloading
    public volatile boolean running;

    @Override
    public void run() {
        File directory = cacheFiles.config.directory;
        File partial = new File(directory, cacheFiles.config.nameGenerator.getFileName(url) + ".download");
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("cannot make " + directory);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 counts as a failure and reaches the catch below.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                // Both streams are closed here, before the rename, so the file is complete on disk
                // when it takes its final name.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
            File target = cacheFiles.getCacheFile(url);
            if (!partial.renameTo(target)) {
                throw new IOException("cannot rename " + partial + " to " + target);
            }
        } catch (IOException e) {
            Log.w("VideoDownloadTask", "download failed: " + url, e);
            partial.delete();
        } finally {
            // This runs after a success, after a logged failure and after an unchecked exception
            // alike.
            running = false;
        }
    }
}
