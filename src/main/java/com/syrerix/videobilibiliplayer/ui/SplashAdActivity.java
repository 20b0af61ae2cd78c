/*
 * Shows a full-screen splash ad and then moves on to MainNewActivity. onCreate sends an ad-config
 * request for position 2, starts a countdown of adTimeOut + 1000 ms, and sets up the skip button
 * and the ad image. The config reply fills the ad fields that the image click later reads. Most
 * ways out go through goToMainActivity: a 400 reply, an empty link, a request error, the timer
 * ending, skip, or a return after the ad was opened. Its isFinishing guard keeps the main screen
 * from starting twice. isClickedAD is shared by the click handler, onFinish and onResume, so a
 * screen opened from the ad holds the splash until the user comes back.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syrerix.videobilibiliplayer.model.ADConfigBean;
import com.syrerix.videobilibiliplayer.model.Creative;
import com.syrerix.videobilibiliplayer.model.CreativeBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sp.video.R;
import com.umeng.analytics.MobclickAgent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lzy.okgo.model.Response;
import app.player.PlayerControl;
import app.network.AdConfigRequest;
import app.network.GsonCallback;
import app.download.DownloadHelper;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils;
import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil;
import app.util.AppUtils;
import app.log.Logger;

/**
 * 开屏页
 */
public class SplashAdActivity extends AppCompatActivity {


    public static final int ZERO = 0;
    /**
     * Filled only by the position-2 config reply, so until it arrives they are null. A click on
     * the image before then fails the "1" check and the non-empty link check, and simply leaves.
     */
    public String adTitle, adContent, adLink, adIcon, adOpenType, adid;
    /**
     * 开屏广告超时时间（毫秒），倒计时时长为该值加 1000ms
     */
    private int adTimeOut = 3000;

    /**
     * Set to the activity itself; the config callback casts it back to Activity to check that the
     * page is still alive before loading the image.
     */
    public Context mContext;
    public ImageView iv_splash;
    public TextView tv_time;
    private FrameLayout splashContainer;
    private LinearLayout skipView;
    public CountDownTimer countDownTimer;
    /**
     * Stays true only while a click opened a link that covers the splash. While it is true,
     * onFinish does not leave and onResume leaves instead.
     */
    public boolean isClickedAD = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);  //设置不可截屏录屏
        setContentView(R.layout.activity_splash);
        //状态栏透明  start
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = getWindow().getDecorView();
        // Lets the content extend under the status bar, which the following steps make
        // transparent.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        //状态栏透明  end
        mContext = SplashAdActivity.this;
        splashContainer = findViewById(R.id.splash_container);
        iv_splash = findViewById(R.id.iv_splash);
        tv_time = findViewById(R.id.tv_time);
        skipView = findViewById(R.id.skip_view);
        // Kept hidden until a reply with a non-empty link arrives, so skip appears only when there
        // is an ad to skip.
        skipView.setVisibility(View.GONE);
        ManifestValueUtil.getChannelName(mContext);
        try {
            JSONObject trackProperties = new JSONObject();
            // The install event is sent with empty properties; any exception is printed so a
            // tracking failure cannot stop the splash.
            SensorsDataAPI.sharedInstance().trackAppInstall(trackProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String deviceId = OAIDUtil.getOaid(mContext);
        // The device id is sent only as its lowercase MD5 hash.
        String hashedDeviceId = MD5Util.MD5LowerCase(deviceId);
        String channelId = ManifestValueUtil.getChannelName(mContext);
        String appName = AppInfoUtils.getAppName(mContext);
        String imei = "";
        // Position "2" marks the splash slot; the same value is passed to trackAdEvent for both
        // show and click.
        String position = "2";
        Logger.debug("position1= " + position);
        Logger.debug("channel= " + channelId);
        Logger.debug("appname= " + appName);
        // The reply comes later, possibly after the timer or a skip has already left, which is why
        // goToMainActivity guards against a second start.
        AdConfigRequest.requestAdConfig(hashedDeviceId, imei, position, channelId, appName, new GsonCallback<ADConfigBean>() {
            @Override
            public void onSuccess(Response<ADConfigBean> response) {
                final ADConfigBean configBean = response.body();
                Log.e("ll", "onSuccess configBean= " + configBean.toString());
                // A 400 code is treated as no ad, and the splash leaves at once.
                if (configBean.code == 400) {
                    goToMainActivity();
                    return;
                }
                ADConfigBean.AppBean app = configBean.data.app;
                adTitle = app.title;
                adContent = app.desc;
                adLink = app.url;
                adIcon = app.icon;
                adOpenType = app.target_type;
                adid = app.adid;

                // The link alone decides whether an ad is shown. An empty link leaves at once even
                // when an icon is present, while a link without an icon shows skip and counts as
                // shown.
                if (!TextUtils.isEmpty(adLink)) {
                    skipView.setVisibility(View.VISIBLE);
                    String icon = configBean.data.app.icon;
                    // 页面仍存活时才加载广告图
                    if (mContext != null && !TextUtils.isEmpty(icon)) {
                        Activity activity = (Activity) mContext;
                        // Loading stops here if the splash has already finished or been destroyed,
                        // so Glide never targets a dead page.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).asDrawable();
                            requestBuilder = requestBuilder.load(icon);
                            requestBuilder.into(iv_splash);
                        }
                    }
                    AppUtils.trackAdEvent("adshow", adid, "2");
                } else {
                    goToMainActivity();
                }

            }

            @Override
            public void onError(Response<ADConfigBean> response) {
                Log.e("ll", "onError ");
                okhttp3.Response rawResponse = response.getRawResponse();
                // Logs the raw HTTP status, or -1 when there is no raw response.
                Log.e("ll", "onError code= " + (rawResponse == null ? -1 : rawResponse.code()));
                goToMainActivity();
            }
        });
        // With adTimeOut 3000 the timer runs 4000 ms and ticks once a second. Integer division
        // truncates, so a tick with 2500 ms left shows 2.
        countDownTimer = new CountDownTimer(adTimeOut + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int sec = (int) (millisUntilFinished / 1000);
                tv_time.setText(sec + "");
            }

            @Override
            public void onFinish() {
                Log.i("ll", "onFinish ");
                // After a click that opened a link, the timer does not leave; onResume does that
                // when the user returns.
                if (!isClickedAD) {
                    goToMainActivity();
                }
            }
        };
        countDownTimer.start();
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                goToMainActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        iv_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Set before anything opens, so a timer ending while the opened screen is in front
                // does not pull the user away.
                isClickedAD = true;
                Log.i("ll", "onClick adOpenType= " + adOpenType);
                MobclickAgent.onEvent(mContext, "kaiping");
                // An open type of "1" takes the download branch. It wraps the link as the download
                // URL, plus this app's name, package and channel, in a CreativeBean.
                if ("1".equals(adOpenType)) {
                    Creative creative = new Creative();
                    creative.setDownloadUrl(adLink);
                    creative.setAppName(AppInfoUtils.getAppName(mContext));
                    creative.setPackageName(AppInfoUtils.getPackageName(mContext));
                    creative.setChannelId(ManifestValueUtil.getChannelName(mContext));

                    CreativeBean.DataBean dataBean = new CreativeBean.DataBean();
                    dataBean.setCreative(creative);
                    CreativeBean bean = new CreativeBean();
                    bean.setData(dataBean);

                    // The PlayerControl callbacks only log; their log text maps play to start,
                    // seekTo to progress, pause to finish and stop to error.
                    DownloadHelper.startDownload(bean, new PlayerControl() {

                        @Override
                        public void play() {
                            Log.e("ll", "downloadFile onDownLoadStart ");
                        }

                        @Override
                        public void seekTo(final double progress) {
                            Log.e("ll", "downloadFile downloadProgress  progress= " + progress);
                        }

                        @Override
                        public void pause() {
                            Log.e("ll", "downloadFile onDownLoadFinish ");
                        }

                        @Override
                        public void stop() {
                            Log.e("ll", "downloadFile onDownLoadError ");
                        }

                    }, mContext.getApplicationContext());
                    // The download opens no screen to come back from, so the timer still leads on.
                    isClickedAD = false;
                } else if (!TextUtils.isEmpty(adLink)) {
                    // Any other non-empty link is opened with a VIEW intent. isClickedAD stays
                    // true, so onResume leaves once the user returns.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri adUri = Uri.parse(adLink);
                    intent.setData(adUri);
                    try {
                    mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Nothing opened the link, so the timer still leads on.
                        isClickedAD = false;
                    }
                } else {
                    goToMainActivity();
                }
                // adclick is tracked on every click, including the no-link branch that has already
                // asked to finish.
                AppUtils.trackAdEvent("adclick", adid, "2");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        //广告位 1 的配置请求，只打印结果
        Logger.debug("adBannerApi start");
        // Asks for the position-1 config with the same hashed device id, channel and app name, but
        // an empty imei. A failure in reading or printing the body is caught and printed.
        AdConfigRequest.requestAdConfig(MD5Util.MD5LowerCase(OAIDUtil.getOaid(mContext))
                , "", "1"
                , ManifestValueUtil.getChannelName(mContext)
                , AppInfoUtils.getAppName(mContext), new GsonCallback<ADConfigBean>() {
                    @Override
                    public void onSuccess(Response<ADConfigBean> response) {
                        try {
                            final ADConfigBean configBean = response.body();
                            Log.d("ll", "onSuccess 2 configBean= " + configBean.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public final void goToMainActivity() {
        // Once the splash has left, a late config reply or timer starts no second main screen.
        if (isFinishing()) {
            return;
        }
        // The timer is cancelled first so its onFinish cannot fire later. It is nulled so
        // onDestroy skips a second cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        Intent intent = new Intent(SplashAdActivity.this, MainNewActivity.class);
        startActivity(intent);
        if (null != splashContainer) {
            // Clears the splash views, including the ad image, before the activity finishes.
            splashContainer.removeAllViews();
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All results must be granted for this path. An empty grantResults array also counts as
        // granted, because the loop never clears the flag.
        if (requestCode == 1024) {
            boolean flag = true;
            //检查权限是否被授予
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    flag = false;
                }
            }
            if (flag) { //允许所需权限
                ManifestValueUtil.getChannelName(mContext);
                try {
                    JSONObject trackProperties = new JSONObject();
                    SensorsDataAPI.sharedInstance().trackAppInstall(trackProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goToMainActivity();
                return;
            }
        }
        //权限未全部授予时提示用户
        Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
        //以下代码是转移到设置里面:
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Reached by a denial and by any other request code. It opens this app's page in system
        // settings through a package: URI, then finishes without starting the main screen.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers ways out that skip goToMainActivity, such as the settings path or the system
        // destroying the page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 开屏页屏蔽返回键和 Home 键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i("ll", "onResume ");
        // Also runs on the first show, when isClickedAD is still false. After a click that opened
        // a link, returning here moves on to the main screen.
        if (isClickedAD) {
            goToMainActivity();
        }
    }
}
