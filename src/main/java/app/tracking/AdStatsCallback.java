/*
 * On a successful ad stats report, updates two counters in the app's SharedPreferences according
 * to the event name. A "show" adds one to feedAdShowTime. A "click" adds one to feedAdClickTime
 * and sets feedAdShowTime back to 0. Any other event, and any failure, leaves both counters
 * unchanged.
 */
package app.tracking;

import android.content.SharedPreferences;

import app.download.AppPreferences;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

public final class AdStatsCallback implements Callback {
    public final String event;

    public AdStatsCallback(String event) {
        this.event = event;
    }

    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // The body is never read, so closing the response at once releases its connection.
        response.close();
        if (Intrinsics.areEqual(event, "show")) {
            // A missing key counts as 0, so the first successful show stores 1; a stored 3 becomes
            // 4.
            int cn = AppPreferences.getInstance().sharedPreferences.getInt("feedAdShowTime", 0) + 1;
            SharedPreferences.Editor edit = AppPreferences.getInstance().sharedPreferences.edit();
            edit.putInt("feedAdShowTime", cn);
            edit.apply();
            return;
        }
        if (Intrinsics.areEqual(event, "click")) {
            int cn = AppPreferences.getInstance().sharedPreferences.getInt("feedAdClickTime", 0);
            SharedPreferences.Editor edit;
            edit = AppPreferences.getInstance().sharedPreferences.edit();
            edit.putInt("feedAdClickTime", cn + 1);
            // apply() writes to memory at once and to disk in the background, so the click count
            // and the reset below take effect in that order.
            edit.apply();
            // a click starts a new show count
            SharedPreferences.Editor showEdit = AppPreferences.getInstance().sharedPreferences.edit();
            showEdit.putInt("feedAdShowTime", 0);
            showEdit.apply();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
    }
}
