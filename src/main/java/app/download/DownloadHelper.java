/*
 * Downloads an ad's APK on one background thread and reports each step to a PlayerControl on the
 * main thread. The finished file then goes to the package installer through a content URI. A
 * failed download deletes whatever part of the file was written.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syrerix.videobilibiliplayer.model.CreativeBean;
import com.syrerix.videobilibiliplayer.provider.MyFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.player.PlayerControl;

/** Ad app downloads: the APK goes into the app's files, then to the package installer. */
public class DownloadHelper {

    /**
     * The executor has one thread, so downloads run one after another in the order they were
     * started.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Downloads the creative's APK into files/download and opens it with ACTION_VIEW through
     * MyFileProvider. control hears on the main thread: play = started, seekTo(0..1) = progress,
     * pause = finished, stop = failed.
     */
    public static void startDownload(CreativeBean creativeBean, PlayerControl control, Context context) {
        // The task outlives the call, so it keeps the application context rather than the caller's
        // context.
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            File file = null;
            try {
                String url = creativeBean.getData().getCreative().getDownloadUrl();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    // getLastPathSegment leaves out the query, so a URL ending in /game.apk?v=2
                    // saves as game.apk. A URL with no path segment falls back to app.apk.
                    String name = Uri.parse(url).getLastPathSegment();
                    file = new File(new File(app.getFilesDir(), "download"), name == null ? "app.apk" : name);
                    if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                        throw new IOException("cannot make " + file.getParentFile());
                    }
                    main.post(control::play);
                    // getContentLengthLong is -1 when the server sends no length, and then no
                    // progress is posted.
                    long total = connection.getContentLengthLong();
                    long done = 0;
                    int percent = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // one report per whole percent
                            if (total > 0 && done * 100 / total > percent) {
                                percent = (int) (done * 100 / total);
                                double progress = (double) done / total;
                                main.post(() -> control.seekTo(progress));
                            }
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                // file is reassigned above, so the lambda needs this final copy.
                File apk = file;
                main.post(() -> {
                    control.pause();
                    install(app, apk);
                });
            } catch (Exception e) {
                e.printStackTrace();
                // file is still null when the failure comes before the name is chosen, as on a
                // non-200 answer.
                if (file != null) {
                    file.delete();
                }
                main.post(control::stop);
            }
        });
    }

    private static void install(Context context, File apk) {
        Uri uri = MyFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The application context has no task of its own, so the new-task flag is needed. The read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
