package app.tracking;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;

import k.l.b.d;

import l.e;
import l.e0;
import l.f;
import l.f0;

/**
 * Logs the response body, or "null" when there is none. On failure it logs a fixed message with
 * nothing taken from e.
 */
public final class AdLogCallback implements f {
    @Override
    public void a(e call, e0 response) throws EOFException {
        d.e(call, "call");
        d.e(response, "response");
        f0 it = response.g;
        String data = null;
        if (it != null) {
            data = it.B();
        }
        Log.e("!1111111111111", String.valueOf(data));
    }

    @Override
    public void b(e call, IOException e) {
        d.e(call, "call");
        d.e(e, "e");
        Log.e("!1111111111111", "111111111111");
    }
}
