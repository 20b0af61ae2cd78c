/*
 * Static helpers for building request strings and OkHttp calls. The StringBuilder chains return
 * the builder for further appends. The other two produce a token from the signed parameter string
 * and make a call after adding one header.
 */
package app.helper;

import com.syrerix.videobilibiliplayer.utils.GenerateToken;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The steps the requests share: building their URLs and signed strings, the token header, the call.
 */
public class RequestHelper {

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builderOfTwo(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder builderOfFive(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder appendThree(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c);
    }

    public static StringBuilder appendFour(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    /**
     * For example, sb "a" with 3, "x" and 5 gives a3x5.
     */
    public static StringBuilder appendIntTextLong(StringBuilder sb, int n, String text, long l) {
        return sb.append(n).append(text).append(l);
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b, long l) {
        return sb.append(a).append(b).append(l).toString();
    }

    public static Request.Builder requestBuilderFor(String url) {
        return new Request.Builder().url(url);
    }

    /** The token of the signed string params; the other arguments name it for the null checks. */
    public static String generateToken(String params, String expression, String variable, String name, String value) {
        // Only params reaches GenerateToken; the other four arguments are not read.
        return GenerateToken.getToken(params);
    }

    /** Adds the header to builder, then makes the call on client. */
    public static Call newCallWithHeader(Request.Builder headers, String name, String value, Request.Builder builder, OkHttpClient client) {
        // The header reaches the call only when headers and builder are the same Request.Builder,
        // because only builder is built.
        headers.addHeader(name, value);
        // newCall only prepares the call; nothing is sent until the call is executed or enqueued.
        return client.newCall(builder.build());
    }
}
