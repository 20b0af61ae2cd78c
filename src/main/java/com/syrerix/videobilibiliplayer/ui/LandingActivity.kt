/*
 * Shows a full-screen landing page for an app offer: the intent extras supply a logo, a blurred
 * cover image, a name, a description and a download address that a WebView opens. When the page
 * starts a download, the URL is wrapped in a CreativeBean and passed to DownloadHelper. Its
 * PlayerControl callbacks drive the download button and progress views. onCreate must store the
 * extras before initWebView runs, because every step of that method reads those fields.
 */
package com.syrerix.videobilibiliplayer.ui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.binding.AppInfoBinding
import app.download.DownloadHelper
import app.download.ToastHelper
import app.player.PlayerControl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.syrerix.videobilibiliplayer.model.Creative
import com.syrerix.videobilibiliplayer.model.CreativeBean
import com.syrerix.videobilibiliplayer.ui.listvideo.VideoUtils
import java.util.Random
import jp.wasabeef.glide.transformations.BlurTransformation
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil

class LandingActivity : AppCompatActivity() {

    /**
     * Set once in onCreate and asserted non-null with !! everywhere after, so no view code may run
     * before setContentView.
     */
    private var binding: AppInfoBinding? = null
    /**
     * Holds the URL of the last download the WebView started; it is overwritten on each new
     * download.
     */
    private var downloadApkPath = ""

    private var appLogoUrl = ""
    private var coverImage = ""
    private var appName = ""
    private var appDescribe = ""
    private var appDownloadUrl = ""
    /**
     * Target aspect size of the cover, taken from the intent; 0 when the extra is absent, which
     * turns off cover resizing.
     */
    private var width = 0
    private var height = 0
    /**
     * Only forwards the title callback to the default behaviour; it is kept so the WebView has a
     * chrome client set.
     */
    private var chromeClient: WebChromeClient? = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    class MyWebViewClient : WebViewClient() {
        // 非 http/https 链接不在 WebView 中加载
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true stops the WebView from loading the URL, so only links starting with
            // http: or https: open in the page and any other scheme is dropped.
            return !(url.startsWith("http:") || url.startsWith("https:"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<AppInfoBinding>(this, com.sp.video.R.layout.activity_land)
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.getDecorView()
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar, which the
        // next lines make transparent.
        val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.setSystemUiVisibility(option)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(Color.TRANSPARENT)
        // A missing extra becomes an empty string, so later isEmpty checks skip that view instead
        // of handling null.
        appLogoUrl = intent.getStringExtra("appLogoUrl") ?: ""
        coverImage = intent.getStringExtra("coverImage") ?: ""
        appName = intent.getStringExtra("appName") ?: ""
        appDescribe = intent.getStringExtra("appDescribe") ?: ""
        appDownloadUrl = intent.getStringExtra("appDownloadUrl") ?: ""
        width = intent.getIntExtra("width", 0)
        height = intent.getIntExtra("height", 0)
        initWebView()
    }

    private fun initWebView() {
        binding!!.webView.apply {
            val webSettings = settings
            webSettings.javaScriptEnabled = true
            // 设置缓存
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            // 设置可访问文件
            webSettings.allowFileAccess = true
            //不显示webview缩放按钮
            webSettings.builtInZoomControls = false
            webSettings.useWideViewPort = true
            //扩大比例的缩放
            webSettings.loadWithOverviewMode = true
            // A value that starts with "http" is loaded as an address; any other value is shown as
            // inline HTML with no base URL, so an empty value gives a blank page.
            if (appDownloadUrl.startsWith("http")) {
                loadUrl(appDownloadUrl)
            } else {
                loadDataWithBaseURL(null, appDownloadUrl, "text/html", "utf-8", null)
            }
            webViewClient = com.syrerix.videobilibiliplayer.ui.LandingActivity.MyWebViewClient()
            webChromeClient = chromeClient
            // 下载链接交给下载工具处理
            setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                downloadApkPath = url
                // The download is described by the WebView's URL plus this app's own name, package
                // and channel, with the offer's logo as the icon.
                val creative = Creative()
                creative.downloadUrl = downloadApkPath
                creative.appName = AppInfoUtils.getAppName(this@LandingActivity)
                creative.packageName = AppInfoUtils.getPackageName(this@LandingActivity)
                creative.channelId = ManifestValueUtil.getChannelName(this@LandingActivity)
                creative.appIcon = appLogoUrl
                val dataBean = CreativeBean.DataBean()
                dataBean.creative = creative
                val creativeBean = CreativeBean()
                creativeBean.data = dataBean
                // The PlayerControl methods are used here as download events: play means started,
                // pause means finished, stop means failed, and seekTo reports progress.
                DownloadHelper.startDownload(creativeBean, object : PlayerControl {
                    override fun play() {
                        ToastHelper(baseContext).show("应用正在下载中")
                    }

                    // Completion shows the button again with a finished label and makes it
                    // unclickable, so the same download can't be started twice from it.
                    override fun pause() {
                        runOnUiThread {
                            binding!!.download.visibility = View.VISIBLE
                            binding!!.downloadProgress.visibility = View.GONE

                            binding!!.download.text = "下载完成"
                            binding!!.download.isClickable = false
                        }
                    }

                    override fun stop() {
                        ToastHelper(baseContext).show("应用下载出错")
                        runOnUiThread {
                            binding!!.download.visibility = View.VISIBLE
                            binding!!.downloadProgress.visibility = View.GONE
                            binding!!.download.text = "无法下载"
                            binding!!.download.isClickable = false
                        }
                    }

                    // Progress is a fraction that is truncated to a whole percent; for example,
                    // 0.456 becomes 45.6 and then 45.
                    override fun seekTo(progress: Double) {
                        runOnUiThread {
                            val percent = (progress * 100).toInt()
                            binding!!.progress.progress = percent
                            binding!!.downloadProgress.text = "已下载${percent}%"
                        }
                    }
                }, applicationContext)
            }
        }

        // This goes through the overridden finish, so closing also plays the zoom transition.
        binding!!.close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        if (!TextUtils.isEmpty(appLogoUrl)) {
            Glide.with(this).load(Uri.parse(appLogoUrl)).into(binding!!.appLogo)
        }
        if (!TextUtils.isEmpty(coverImage)) {

            Glide.with(this).load(Uri.parse(coverImage))
                .listener(object : RequestListener<Drawable?> {
                    // Resizing only happens when the intent gave both dimensions; the new size
                    // comes from VideoUtils.fitSize, using the view's measured size and the intent
                    // size, and the view is centred and cropped.
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        if (width != 0 && height != 0) {
                            val layoutParams = binding!!.coverImage.layoutParams as RelativeLayout.LayoutParams
                            val fitSize = VideoUtils.fitSize(Pair(binding!!.coverImage.measuredWidth, binding!!.coverImage.measuredHeight), Pair(width, height))
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                            layoutParams.width = fitSize.first
                            layoutParams.height = fitSize.second
                            binding!!.coverImage.layoutParams = layoutParams
                            binding!!.coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        // Returning false lets Glide still put the drawable into the view after
                        // the layout change.
                        return false
                    }


                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                        // Returning false leaves error handling to Glide's default behaviour.
                        return false
                    }
                }).apply(RequestOptions.bitmapTransform(BlurTransformation(10, 5)))
                .into(binding!!.coverImage)


        }

        if (!TextUtils.isEmpty(appName)) {
            binding!!.appName.text = appName
        }
        if (!TextUtils.isEmpty(appDescribe)) {
            binding!!.describe.text = appDescribe
        }

        // Gives a score from 3.0 to 4.9 that fills both the text and the rating bar.
        val score = randomScore(0, 20, false)
        binding!!.tvScore.text = score.toString()
        binding!!.ratingBar.rating = score

        // Gives a count from 1003 to 20002, which is shown as the number of ratings.
        val count = randomScore(1000, 20000, true).toInt()
        binding!!.starNum.text = "($count" + "个评分)"
    }

    /**
     * Draws nextInt(max - min) + min, which runs from min to max - 1, and then adds 3; when isNum
     * is false the value is divided by 10 first. For example, 15 with isNum false gives 4.5. max
     * must be greater than min, because nextInt throws on a bound that is not positive.
     */
    fun randomScore(min: Int, max: Int, isNum: Boolean): Float {
        val random = Random()
        val s = (random.nextInt(max - min) + min).toFloat()
        return if (isNum) {
            s + 3
        } else {
            s / 10.0f + 3
        }
    }

    /**
     * The transition is applied after super.finish() so it replaces the default exit animation on
     * every finish.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(com.sp.video.R.anim.zoomin, com.sp.video.R.anim.zoomout)
    }
}
