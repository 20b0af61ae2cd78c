/*
 * Shows a splash screen, then after 1200 ms registers the device: an id is built from the hashed
 * OAID and posted as JSON to the sign-in endpoint with a token header. register counts each call
 * in registerAttempts, which package classes can read through getRegisterAttempts. The reply goes
 * to a RegisterCallback holding this activity and the device id. navigateToMain opens
 * MainNewActivity and finishes the splash, or exits the process on an emulator.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.AppUtils;

import com.snail.antifake.jni.EmulatorDetectUtil;
import com.sp.video.R;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import app.helper.RequestHelper;

/**
 * 无广告欢迎页
 *
 */
public final class SplashActivity extends BaseActivity {

    /**
     * Number of times register has been called; it is never reset.
     */
    private int registerAttempts;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_splash_noad);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 清除之前可能设置的半透明状态栏标志
        View decorView = window.getDecorView();
        // The light status bar flag is left out here, so the status bar icons stay light on this
        // screen.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 内容布局稳定
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 内容布局扩展到全屏
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT); // 透明状态栏
        // After 1200 ms, the OAID goes through MD5Util.MD5LowerCase and registration starts
        // with the result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                SplashActivity splashActivity = SplashActivity.this;
                String deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(splashActivity));
                splashActivity.register(deviceId);
            }
        }, 1200L);
    }

    /**
     * Package-private, so classes in the same package can read the count.
     */
    int getRegisterAttempts() {
        return registerAttempts;
    }

    /**
     * When EmulatorDetectUtil.isEmulator returns true, the process exits. Otherwise the main screen opens
     * and the splash finishes, so Back cannot return to it.
     */
    void navigateToMain() {
        // 模拟器环境直接退出
        if (!EmulatorDetectUtil.isEmulator(this)) {
            Intent intent = new Intent(this, MainNewActivity.class);
            startActivity(intent);
            finish();
        } else {
            System.exit(0);
        }
    }

    /**
     * Each call increments registerAttempts, and the callback retries only while it is 3 or less.
     * Example: attempts 1, 2 and 3 fail and retry, attempt 4 fails and moves on, so at most four
     * requests are sent.
     */
    void register(String deviceId) {
        // Incremented before the request is sent, so the first request counts as attempt 1.
        this.registerAttempts++;
        long timestamp = System.currentTimeMillis();
        // The values are joined into the JSON without escaping, and the timestamp is sent as a
        // string.
        String json = "{\"device_id\":\"" + deviceId + "\",\"t\":\"" + timestamp + "\"}";
        // The same two values in form style; this string is used only as input to the token and is
        // not sent as the body.
        String requestForServer = "device_id=" + deviceId + "&t=" + timestamp;
        OkHttpClient client = new OkHttpClient();

        // The media type already names utf-8, so the else branch picks its charset; the null
        // branch would add a utf-8 charset to a type that had none.
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        Charset charset = kotlin.text.Charsets.UTF_8;
        if (mediaType != null) {
            Charset mediaCharset = mediaType.charset(null);
            if (mediaCharset == null) {
                mediaType = MediaType.get(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }
        byte[] bytes = json.getBytes(charset);
        int length = bytes.length;
        // Range check on the whole array, with offset 0 and the full length.
        Util.checkOffsetAndCount(bytes.length, 0, length);
        RequestBody requestBody = RequestBody.create(bytes, mediaType);

        Request.Builder requestBuilder = RequestHelper.requestBuilderFor("https://api.signin-service.example/v2/signin");

        // The token is derived by RequestHelper from the form string and is sent as a header
        // alongside the JSON body.
        String token = RequestHelper.generateToken(requestForServer, "GenerateToken.getToken(token)", "token", "name", "value");
        requestBuilder.addHeader("token", token);
        requestBuilder.post(requestBody);
        Call call = client.newCall(requestBuilder.build());
        RegisterCallback callback = new RegisterCallback(this, deviceId);
        // enqueue sends the request asynchronously, and OkHttp calls the callback on a background
        // thread, not the main thread.
        call.enqueue(callback);
    }
}
