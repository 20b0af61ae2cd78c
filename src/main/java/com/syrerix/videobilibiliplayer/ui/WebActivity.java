/*
 * Shows a page in a WebView under a toolbar with a back arrow; the title and url both come from
 * the launching intent's extras. A url starting with "http" is loaded as an address, and anything
 * else is rendered as inline HTML. Links with other schemes are handed to the system by the nested
 * client instead of loading in the WebView, and downloads the page starts do nothing.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sp.video.R;

import androidx.databinding.DataBindingUtil;

import app.binding.WebPageBinding;

public class WebActivity extends BaseActivity {

    private WebPageBinding binding;
    /**
     * Must come from a non-null "url" extra, because startsWith is called on it without a check.
     */
    private String webUrl;

    /**
     * Only calls super, so a page title does not change the toolbar text.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_web);
        //状态栏透明
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // Emptied so the action bar shows no title of its own; the separate title view holds the
        // extra.
        binding.toolbar.setTitle("");
        binding.title.setText(getIntent().getStringExtra("title"));
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//左边添加返回图标
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The back arrow just finishes, returning to the previous screen.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 获取Intent对象
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("url");

        WebSettings settings = binding.webView.getSettings();
        //启用 javascript
        settings.setJavaScriptEnabled(true);
        //缓存模式：不使用缓存，直接从网络获取数据
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //true 表示支持访问文件，false 则不支持
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(false);
        // Wide viewport together with overview mode fits the page's width to the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The "http" prefix covers both http and https. For example, a value starting with
        // "https:" is loaded as an address, while a value like an HTML paragraph is rendered
        // through loadData.
        if (webUrl.startsWith("http")) {
            binding.webView.loadUrl(webUrl);
            // The analytics helper is told about each load right after the WebView starts it.
            SensorsDataAutoTrackHelper.loadUrl2(binding.webView, webUrl);
        } else {
            binding.webView.loadData(webUrl, "text/html", "utf-8");
            SensorsDataAutoTrackHelper.loadData2(binding.webView, webUrl, "text/html", "utf-8");
        }
        binding.webView.setWebViewClient(new webViewClient());

        binding.webView.setWebChromeClient(webChromeClient);
        // The empty body means a download the page starts is neither saved nor opened.
        binding.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }

        });
    }

    public class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link such as "tel:123" becomes a browsable VIEW intent. Component and selector are
            // cleared so only action, data and category decide what opens it. Returning true keeps
            // the WebView from loading it, and a missing handler is only printed. http and https
            // links return false and load in place.
            if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                WebActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
    }
}
