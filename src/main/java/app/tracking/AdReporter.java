package app.tracking;

import android.util.Log;

import java.nio.charset.Charset;

import k.l.b.d;

import l.b0;
import l.c0;
import l.j0.c;
import l.y;
import l.z;

/**
 * Each method builds a JSON body plus a token header, then sends them on a new client with its own
 * callback. The three methods take the same steps, so a change to one usually belongs in all.
 */
public final class AdReporter {

    /**
     * All three arguments must be non-null. They are placed in the JSON unescaped, so they must
     * not contain quotes or backslashes.
     */
    public final void reportAdEvent(String event, String deviceId, String adId) {
        d.e(event, "event");
        d.e(deviceId, "deviceId");
        d.e(adId, "adId");
        // This one timestamp goes into both the JSON "t" field and the token string, so the two
        // agree.
        long count = System.currentTimeMillis();
        String json = i.a.a.a.a.o("{\"adid\":\"", adId, "\",\"ad_type\":\"", event, "\",\"device_id\":\"")
                .append(deviceId).append("\",\"t\":\"").append(count).append("\"}").toString();
        // The token string lists the keys in the order ad_type, adid, device_id, t, which differs
        // from the JSON order.
        String token = i.a.a.a.a.i(i.a.a.a.a.o("ad_type=", event, "&adid=", adId, "&device_id="), deviceId, "&t=", count);
        z client = new z();
        y.a companion = y.c;
        y mediaType = y.a.b("application/json; charset=utf-8");
        String str = json;
        d.f(str, "content");
        d.f(str, "$this$toRequestBody");
        Charset charset = k.o.a.a;
        // If the media type names no charset, "; charset=utf-8" is appended. Otherwise its charset
        // replaces k.o.a.a for encoding.
        if (mediaType != null) {
            Charset mediaCharset = mediaType.a(null);
            if (mediaCharset == null) {
                mediaType = y.a.b(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }

        // byteCount counts encoded bytes, not characters, so non-ASCII values make it larger than
        // json.length().
        byte[] bytes = str.getBytes(charset);
        d.b(bytes, "(this as java.lang.String).getBytes(charset)");
        int byteCount = bytes.length;
        d.f(bytes, "$this$toRequestBody");
        c.c((long) bytes.length, 0, (long) byteCount);
        c0 body = new c0(bytes, mediaType, byteCount, 0);
        String paramsStr = token;
        String url = "https://api.service.example/v2/user/ad";
        b0.a builder = i.a.a.a.a.q(url);
        // The value derived from paramsStr travels in a header named token, not in the body.
        String value = i.a.a.a.a.f(paramsStr, "GenerateToken.getToken(token)", "token", "name", "value");
        builder.c_3.a("token", value);
        builder.f(body);
        l.j0.f.e call = (l.j0.f.e) client.a(builder.b());
        call.n(new AdLogCallback());
    }

    public final void likeComment(boolean liked, String deviceId, String commentId) {
        d.e(deviceId, "deviceId");
        d.e(commentId, "commentId");
        long count = System.currentTimeMillis();
        // liked selects comment/do_like; otherwise comment/no_like, under the same base path.
        String url = i.a.a.a.a.k("https://api.service.example/v2/").append(liked ? "comment/do_like" : "comment/no_like").toString();
        String json = i.a.a.a.a.o("{\"comment_id\":\"", commentId, "\",\"device_id\":\"", deviceId, "\",\"t\":\"")
                .append(count).append("\"}").toString();
        // Logs the full JSON, including deviceId, at error level.
        Log.e("1111111111111", "json = " + json);
        // Token keys here are comment_id, device_id and t.
        String token = i.a.a.a.a.i(new StringBuilder().append("comment_id=").append(commentId).append("&device_id="), deviceId, "&t=", count);
        z client = new z();
        y.a companion = y.c;
        y mediaType = y.a.b("application/json; charset=utf-8");
        String str = json;
        d.f(str, "content");
        d.f(str, "$this$toRequestBody");
        Charset charset = k.o.a.a;
        if (mediaType != null) {
            Charset mediaCharset = mediaType.a(null);
            if (mediaCharset == null) {
                y.a companion2 = y.c;
                mediaType = y.a.b(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }

        byte[] bytes = str.getBytes(charset);
        d.b(bytes, "(this as java.lang.String).getBytes(charset)");
        int byteCount = bytes.length;
        d.f(bytes, "$this$toRequestBody");
        c.c((long) bytes.length, 0, (long) byteCount);
        c0 body = new c0(bytes, mediaType, byteCount, 0);
        String paramsStr = token;
        String url2 = url;
        b0.a builder = i.a.a.a.a.q(url2);
        String value = i.a.a.a.a.f(paramsStr, "GenerateToken.getToken(token)", "token", "name", "value");
        builder.c_3.a("token", value);
        builder.f(body);
        l.j0.f.e call = (l.j0.f.e) client.a(builder.b());
        call.n(new CommentLikeCallback());
    }

    /**
     * Sends the same request as reportAdEvent. Only the callback differs: AdStatsCallback updates
     * the stored show and click counts.
     */
    public final void reportAdStats(String event, String deviceId, String adId) {
        d.e(event, "event");
        d.e(deviceId, "deviceId");
        d.e(adId, "adId");
        long count = System.currentTimeMillis();
        String json = i.a.a.a.a.o("{\"adid\":\"", adId, "\",\"ad_type\":\"", event, "\",\"device_id\":\"")
                .append(deviceId).append("\",\"t\":\"").append(count).append("\"}").toString();
        String token = i.a.a.a.a.i(i.a.a.a.a.o("ad_type=", event, "&adid=", adId, "&device_id="), deviceId, "&t=", count);
        z client = new z();
        y.a companion = y.c;
        y mediaType = y.a.b("application/json; charset=utf-8");
        String str = json;
        d.f(str, "content");
        d.f(str, "$this$toRequestBody");
        Charset charset = k.o.a.a;
        if (mediaType != null) {
            Charset mediaCharset = mediaType.a(null);
            if (mediaCharset == null) {
                mediaType = y.a.b(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }

        byte[] bytes = str.getBytes(charset);
        d.b(bytes, "(this as java.lang.String).getBytes(charset)");
        int byteCount = bytes.length;
        d.f(bytes, "$this$toRequestBody");
        c.c((long) bytes.length, 0, (long) byteCount);
        c0 body = new c0(bytes, mediaType, byteCount, 0);
        String paramsStr = token;
        String url = "https://api.service.example/v2/user/ad";
        b0.a builder = i.a.a.a.a.q(url);
        String value = i.a.a.a.a.f(paramsStr, "GenerateToken.getToken(token)", "token", "name", "value");
        builder.c_3.a("token", value);
        builder.f(body);
        l.j0.f.e call = (l.j0.f.e) client.a(builder.b());
        call.n(new AdStatsCallback(event));
    }
}
