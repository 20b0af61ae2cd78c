/*
 * Sends ad and comment actions to the API as JSON POST requests over OkHttp. Each method stamps
 * the current time once and uses it in two places: the JSON body and a query-style string from
 * which RequestHelper derives the "token" header. The request is then enqueued asynchronously with
 * a callback. reportAdEvent and reportAdStats build the same request to the same endpoint.
 * reportAdEvent only logs the result, while reportAdStats hands the event to AdStatsCallback,
 * which updates stored counters.
 */
package app.tracking;

import android.util.Log;

import java.nio.charset.Charset;

import app.helper.RequestHelper;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public final class AdReporter {

    /**
     * The Intrinsics checks throw NullPointerException at once for any null argument, before any
     * request is built.
     */
    public final void reportAdEvent(String event, String deviceId, String adId) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(adId, "adId");
        // The body and the token string read this one value, so the server sees the same "t" in
        // both.
        long nowTime = System.currentTimeMillis();
        // The JSON is joined from literal fragments and the arguments. For adId a1, event show,
        // deviceId d1 and time 1000, the pieces read
        // {"adid":"a1","ad_type":"show","device_id":"d1","t":"1000"}, with t sent as a string.
        String json = RequestHelper.builderOfFive("{\"adid\":\"", adId, "\",\"ad_type\":\"", event, "\",\"device_id\":\"")
                .append(deviceId).append("\",\"t\":\"").append(nowTime).append("\"}").toString();
        // The token string lists ad_type, adid, device_id and t in that order, which is not the
        // order used in the JSON body.
        String token = RequestHelper.appendAndBuild(RequestHelper.builderOfFive("ad_type=", event, "&adid=", adId, "&device_id="), deviceId, "&t=", nowTime);
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        String str = json;
        Intrinsics.checkNotNullParameter(str, "content");
        Intrinsics.checkNotNullParameter(str, "$this$toRequestBody");
        Charset charset = kotlin.text.Charsets.UTF_8;
        // If the media type names no charset, "; charset=utf-8" is appended. Otherwise its charset
        // replaces UTF-8 for encoding.
        if (mediaType != null) {
            // The literal above already names utf-8, so this lookup returns UTF-8, the else branch
            // runs and the media type is kept as written.
            Charset mediaCharset = mediaType.charset(null);
            if (mediaCharset == null) {
                mediaType = MediaType.get(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }

        byte[] bytes = str.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        int byteCount = bytes.length;
        Intrinsics.checkNotNullParameter(bytes, "$this$toRequestBody");
        // With offset 0 and a count equal to the length, this bounds check passes for any array.
        Util.checkOffsetAndCount(bytes.length, 0, byteCount);
        RequestBody body = RequestBody.create(bytes, mediaType);
        String paramsStr = token;
        String url = "https://api.service.example/v2/user/ad";
        Request.Builder builder = RequestHelper.requestBuilderFor(url);
        // The header value comes from RequestHelper and is built from the same query-style string,
        // so changing a field in the body without changing the string above puts the two out of
        // step.
        String value = RequestHelper.generateToken(paramsStr, "GenerateToken.getToken(token)", "token", "name", "value");
        builder.addHeader("token", value);
        builder.post(body);
        Call call = client.newCall(builder.build());
        // enqueue returns at once; OkHttp delivers the response or failure to the callback on one
        // of its worker threads.
        call.enqueue(new AdLogCallback());
    }

    /**
     * Unlike the ad methods, this one picks the endpoint from the flag and logs the JSON before
     * sending it.
     */
    public final void likeComment(boolean liked, String deviceId, String commentId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(commentId, "commentId");
        long nowTime = System.currentTimeMillis();
        // liked true appends comment/do_like and false appends comment/no_like to the base path.
        String url = RequestHelper.builderOf("https://api.service.example/v2/").append(liked ? "comment/do_like" : "comment/no_like").toString();
        String json = RequestHelper.builderOfFive("{\"comment_id\":\"", commentId, "\",\"device_id\":\"", deviceId, "\",\"t\":\"")
                .append(nowTime).append("\"}").toString();
        Log.e("1111111111111", "json = " + json);
        // The token string holds comment_id, device_id and t, matching the JSON fields in the same
        // order.
        String token = RequestHelper.appendAndBuild(new StringBuilder().append("comment_id=").append(commentId).append("&device_id="), deviceId, "&t=", nowTime);
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        String str = json;
        Intrinsics.checkNotNullParameter(str, "content");
        Intrinsics.checkNotNullParameter(str, "$this$toRequestBody");
        Charset charset = kotlin.text.Charsets.UTF_8;
        if (mediaType != null) {
            Charset mediaCharset = mediaType.charset(null);
            if (mediaCharset == null) {
                mediaType = MediaType.get(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }

        byte[] bytes = str.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        int byteCount = bytes.length;
        Intrinsics.checkNotNullParameter(bytes, "$this$toRequestBody");
        Util.checkOffsetAndCount(bytes.length, 0, byteCount);
        RequestBody body = RequestBody.create(bytes, mediaType);
        String paramsStr = token;
        String url2 = url;
        Request.Builder builder = RequestHelper.requestBuilderFor(url2);
        String value = RequestHelper.generateToken(paramsStr, "GenerateToken.getToken(token)", "token", "name", "value");
        builder.addHeader("token", value);
        builder.post(body);
        Call call = client.newCall(builder.build());
        call.enqueue(new CommentLikeCallback());
    }

    /**
     * Differs from reportAdEvent only in its callback, which receives the event name so that
     * successful "show" and "click" reports update the stored counters.
     */
    public final void reportAdStats(String event, String deviceId, String adId) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(adId, "adId");
        long nowTime = System.currentTimeMillis();
        String json = RequestHelper.builderOfFive("{\"adid\":\"", adId, "\",\"ad_type\":\"", event, "\",\"device_id\":\"")
                .append(deviceId).append("\",\"t\":\"").append(nowTime).append("\"}").toString();
        String token = RequestHelper.appendAndBuild(RequestHelper.builderOfFive("ad_type=", event, "&adid=", adId, "&device_id="), deviceId, "&t=", nowTime);
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        String str = json;
        Intrinsics.checkNotNullParameter(str, "content");
        Intrinsics.checkNotNullParameter(str, "$this$toRequestBody");
        Charset charset = kotlin.text.Charsets.UTF_8;
        if (mediaType != null) {
            Charset mediaCharset = mediaType.charset(null);
            if (mediaCharset == null) {
                mediaType = MediaType.get(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }

        byte[] bytes = str.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        int byteCount = bytes.length;
        Intrinsics.checkNotNullParameter(bytes, "$this$toRequestBody");
        Util.checkOffsetAndCount(bytes.length, 0, byteCount);
        RequestBody body = RequestBody.create(bytes, mediaType);
        String paramsStr = token;
        String url = "https://api.service.example/v2/user/ad";
        Request.Builder builder = RequestHelper.requestBuilderFor(url);
        String value = RequestHelper.generateToken(paramsStr, "GenerateToken.getToken(token)", "token", "name", "value");
        builder.addHeader("token", value);
        builder.post(body);
        Call call = client.newCall(builder.build());
        call.enqueue(new AdStatsCallback(event));
    }
}
