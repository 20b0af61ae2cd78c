/*
 * Sends ad stats, an ad event and comment likes through AdReporter to the backend, which is
 * started once for the class. Stats are checked through the counters kept in AppPreferences and
 * the event through the Robolectric log. Likes are checked by reading the comment back with a
 * signed, decrypted request.
 */
package app.tracking;

import android.content.SharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrerix.videobilibiliplayer.utils.GenerateToken;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;

import app.download.AppPreferences;
import host.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Ad reports and comment likes reach the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void showsCountUpAndAClickStartsANewCount() {
        SharedPreferences prefs = AppPreferences.getInstance().sharedPreferences;
        AdReporter reporter = new AdReporter();
        reporter.reportAdStats("show", "device1", "ad-4001");
        Backend.await(() -> prefs.getInt("feedAdShowTime", 0) == 1);
        reporter.reportAdStats("show", "device1", "ad-4001");
        Backend.await(() -> prefs.getInt("feedAdShowTime", 0) == 2);
        reporter.reportAdStats("click", "device1", "ad-4001");
        // A click adds to feedAdClickTime and resets feedAdShowTime to 0. The -1 default keeps a
        // missing key from passing as a reset.
        Backend.await(() -> prefs.getInt("feedAdClickTime", 0) == 1 && prefs.getInt("feedAdShowTime", -1) == 0);
        reporter.reportAdEvent("show", "device1", "ad-4001");
        // The event only has to leave a log entry under that tag.
        Backend.await(() -> !ShadowLog.getLogsForTag("!1111111111111").isEmpty());
    }

    /** The first comment of the stand-in's first video that has comments, as the device sees it. */
    private static JsonObject firstComment(String device) throws Exception {
        // There is no upper bound: ids are tried from 1001 upward until a video with comments
        // turns up.
        for (int video = 1001; ; video++) {
            long t = System.currentTimeMillis();
            // Parameters are signed in key order (device_id, page, t, video_id), while the URL
            // lists them in a different order.
            String s = "device_id=" + device + "&page=1&t=" + t + "&video_id=" + video;
            String body = new OkHttpClient().newCall(new Request.Builder()
                    .url("https://api.service.example/v2/comment?video_id=" + video + "&page=1&t=" + t + "&device_id=" + device)
                    .header("token", GenerateToken.getToken(s)).build()).execute().body().string();
            String data = JsonParser.parseString(body).getAsJsonObject().get("data").getAsString();
            // data is Base64 RSA text that decrypts to a JSON array of comments.
            JsonArray comments = JsonParser.parseString(RSAUtils.decryptByPublicKey(data, RSAUtils.PUBLIC_KEY)).getAsJsonArray();
            if (comments.size() > 0) {
                return comments.get(0).getAsJsonObject();
            }
        }
    }

    @Test
    public void aCommentLikeChangesItsCount() throws Exception {
        String device = "device" + System.nanoTime();
        JsonObject comment = firstComment(device);
        int likes = comment.get("likes").getAsInt();
        new AdReporter().likeComment(true, device, comment.get("comment_id").getAsString());
        // Each evaluation reads the comment again, so the wait ends once the like count reaches
        // one more.
        Backend.await(() -> call(() -> firstComment(device).get("likes").getAsInt() == likes + 1));
        new AdReporter().likeComment(false, device, comment.get("comment_id").getAsString());
        Backend.await(() -> call(() -> firstComment(device).get("likes").getAsInt() == likes));
    }

    /**
     * Turns a checked exception from the request into an AssertionError. This lets the lambda be
     * used where only a boolean result is returned, and a failing request fails the test.
     */
    private static boolean call(java.util.concurrent.Callable<Boolean> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
