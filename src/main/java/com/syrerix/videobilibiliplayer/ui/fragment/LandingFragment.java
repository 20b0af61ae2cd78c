/*
 * Shows an app download landing page as a full-width dialog pinned to the bottom of the screen.
 * onCreateView reads the page URL or HTML and the app details from the arguments, then loads them
 * into a WebView and the header views. It also fills the rating views with random numbers. When
 * the page triggers a download, the WebView listener wraps the link in a CreativeBean for
 * DownloadHelper, whose PlayerControl callbacks drive the progress bar and the button text.
 */
package com.syrerix.videobilibiliplayer.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import app.util.AppUtils;
import com.syrerix.videobilibiliplayer.model.Creative;
import com.syrerix.videobilibiliplayer.model.CreativeBean;
import com.sp.video.R;
import app.player.PlayerControl;
import app.binding.AppCardBinding;
import app.download.DownloadHelper;
import app.download.ToastHelper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.Random;
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils;
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil;

/**
 * 应用下载落地页
 */

public final class LandingFragment extends DialogFragment {
    private String appLogoUrl = "";//logo
    private String coverImage = "";//封面
    private String appName = "";//应用名字
    private String appDescribe = "";//描述
    /**
     * A value starting with http is loaded as a URL; any other text is rendered as inline HTML.
     */
    private String appDownloadUrl = "";//落地页网址或 HTML 内容
    /**
     * Set by the download listener from the link the page asked to download.
     */
    private String downloadApkPath = "";//apk下载地址
    private String selfName="";

    private AppCardBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉dialog黑色背景
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_landing, container, false);
        selfName = getString(R.string.app_name);
        // Arguments must be set before the dialog is shown, since a null getArguments() fails
        // here; missing keys fall back to empty strings or 0.
        appLogoUrl = getArguments().getString("appLogoUrl", "");
        coverImage = getArguments().getString("coverImage", "");
        appName = getArguments().getString("appName", "");
        appDescribe = getArguments().getString("appDescribe", "");
        appDownloadUrl = getArguments().getString("appDownloadUrl", "");
        String appId = getArguments().getString("appId", "");
        int localIcon = getArguments().getInt("localIcon", 0);

        String url = appDownloadUrl;
        WebSettings settings = binding.webView.getSettings();
        //设置支持JavaScript
        settings.setJavaScriptEnabled(true);
        //设置 缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Any string beginning with http, including https, goes through loadUrl; anything else,
        // including an empty string, is treated as an HTML document with no base URL.
        if (url.startsWith("http")) {
            binding.webView.loadUrl(url);//加载网址
        } else {
            binding.webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);//加载 HTML 内容
        }

        binding.webView.setWebViewClient(new MyWebViewClient());
        binding.webView.setWebChromeClient(MyWebChromeClient);
        // Fires when the page starts a download instead of navigating; only the link is used,
        // while the MIME type, size and headers are ignored.
        binding.webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) -> {
            //下载回调
            this.downloadApkPath = downloadUrl;
            Creative creative = new Creative();
            creative.setDownloadUrl(downloadApkPath);
            creative.setAppName(selfName);
            // The activity may already be gone when the callback runs, so fixed fallback values
            // are used for the package and channel.
            creative.setPackageName(getActivity() != null ? AppInfoUtils.getPackageName(getActivity()) : "com.hgsp.video");
            creative.setChannelId(getActivity() != null ? ManifestValueUtil.getChannelName(getActivity()) : "channel1001");
            creative.setAppIcon(appLogoUrl);
            CreativeBean.DataBean dataBean = new CreativeBean.DataBean();
            dataBean.setCreative(creative);
            CreativeBean creativeBean = new CreativeBean();
            creativeBean.setData(dataBean);
            if (getActivity() != null) {
                // DownloadHelper reports back through PlayerControl: play means started, seekTo
                // means progress, pause means finished and stop means failed, as the texts shown
                // for each make clear.
                DownloadHelper.startDownload(creativeBean, new PlayerControl() {
                    @Override
                    public void play() {
                        if (getActivity() != null)
                            new ToastHelper(getActivity()).show("应用正在下载中");
                    }

                    @Override
                    public void seekTo(double progress) {
                        // progress is a fraction, so 0.456 becomes 45 because the cast truncates.
                        int p = (int) (progress * 100);
                        binding.progress.setProgress((int) (progress * 100));
                        binding.downloadProgress.setText("已下载" + p + "%");
                    }

                    @Override
                    public void pause() {
                        binding.download.setVisibility(View.VISIBLE);
                        binding.downloadProgress.setVisibility(View.GONE);
                        binding.download.setText("下载完成");
                    }

                    @Override
                    public void stop() {
                        if (getActivity() != null)
                            new ToastHelper(getActivity()).show("应用下载出错");
                        binding.download.setVisibility(View.VISIBLE);
                        binding.downloadProgress.setVisibility(View.GONE);
                        binding.download.setText("无法下载");
                    }
                }, getActivity());
            } else {
                // Without an activity no download can start, so the dialog just closes.
                dismiss();
            }

        });
        binding.close.setOnClickListener(v -> {
            dismiss();
        });

        // localIcon 1 uses a bundled drawable and ignores appLogoUrl; otherwise an empty URL
        // leaves the layout's default image.
        if (localIcon == 1) {
            binding.appLogo.setImageResource(R.drawable.icon_tiktok);
        } else {
            if (!TextUtils.isEmpty(appLogoUrl)) {
                RequestBuilder<Drawable> request = Glide.with(this).load(Uri.parse(appLogoUrl));
                request.into(binding.appLogo);
            }
        }
        if (!TextUtils.isEmpty(appName)) {
            binding.appName.setText(appName);
        }
        if (!TextUtils.isEmpty(appDescribe)) {
            binding.describe.setText(appDescribe);
        }

        // The rating lies between 3.0 and 4.9: nextInt(20) gives 0..19, which is divided by ten
        // and then raised by three.
        float rate = randomScore(0, 20, false);
        binding.ratingBar.setRating(rate);
        // The count lies between 1003 and 20002: nextInt(19000) gives 0..18999, then 1000 and 3
        // are added.
        int num = (int) (randomScore(1000, 20000, true) + 0F);
        binding.starNum.setText("(" + num + "个评分)");
        // This button only closes the dialog; the actual download starts from the page.
        binding.download.setOnClickListener(v -> {
            dismiss();
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // The attributes are applied before super.onStart, which shows the dialog, so it opens
        // full width at the bottom with a height that fits its content.
        Window window = requireDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        super.onStart();
    }

    /**
     * Picks an integer in [min, max) and, unless isInt, divides it by ten, then adds 3; max must
     * exceed min or nextInt throws IllegalArgumentException.
     */
    public final float randomScore(int min, int max, boolean isInt) {
        Random random = new Random();
        int s = random.nextInt(max - min) + min;
        float f = isInt ? s : s / 10f;
        return f + 3;
    }

    /**
     * Returning false lets the WebView load http and https links itself; links with any other
     * scheme are consumed and nothing opens.
     */
    public static final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            return true;
        }
    }

    /**
     * Only passes the page title on to the default handler.
     */
    private WebChromeClient MyWebChromeClient = new WebChromeClient() {
        // 接收网页返回的标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
}
