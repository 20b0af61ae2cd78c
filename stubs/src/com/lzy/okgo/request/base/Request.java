// Stand-in for OkGo's base request: a URL and its parameters, sent through OkHttp; the callback
// converts on OkHttp's thread and hears the outcome on the main looper.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request<T, R>> {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    protected abstract okhttp3.Request generateRequest();

    /**
     * No onStart step runs before the request goes out, unlike the library's callback flow.
     */
    public void execute(Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> result;
                boolean ok;
                try {
                    result = Response.success(callback.convertResponse(raw), raw);
                    ok = true;
                } catch (Throwable t) {
                    result = Response.error(t, raw);
                    ok = false;
                } finally {
                    raw.close();
                }
                deliver(main, callback, result, ok);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, Response.error(e, null), false);
            }
        });
    }

    private static <T> void deliver(Handler main, Callback<T> callback, Response<T> result,
            boolean ok) {
        main.post(() -> {
            if (ok) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }
            callback.onFinish();
        });
    }
}
