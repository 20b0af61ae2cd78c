/*
 * OkHttp callback for ad event reports. It logs the response body text, or a fixed message on
 * failure, at error level under a fixed tag.
 */
package app.tracking;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.ResponseBody;

public final class AdLogCallback implements Callback {
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        ResponseBody it = response.body();
        String data = null;
        if (it != null) {
            // string() reads the whole body into memory and closes it. When there is no body,
            // String.valueOf logs the text "null".
            data = it.string();
        }
        Log.e("!1111111111111", String.valueOf(data));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        Log.e("!1111111111111", "111111111111");
    }
}
