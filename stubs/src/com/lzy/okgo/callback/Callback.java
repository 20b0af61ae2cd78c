// Stand-in for OkGo's request callback: turns the OkHttp response into T, then reports the
// outcome on the main looper.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
