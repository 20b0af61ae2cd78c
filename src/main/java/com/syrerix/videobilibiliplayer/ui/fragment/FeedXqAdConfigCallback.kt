/*
 * Turns the ad-config HTTP response for one ad slot into the ad banner of FeedXqFragment. The body
 * is read as an UnEncodeModel. Code 201 hides the banner, and for any other code the data is
 * decrypted with RSAUtils, parsed into fragment.adModel and then bound on the UI thread.
 * fragment.adModel is shared state: the banner binding reads it when the runnable runs, and the
 * click handler reads it again at click time, so a later response replaces what both use. Any
 * exception during parsing is printed, and nothing is posted.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import app.util.AppUtils
import app.tracking.AdReporter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import com.sp.video.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import com.syrerix.videobilibiliplayer.utils.RSAUtils
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil

/**
 * Handles the ad-config response for one ad slot. OkHttp calls this on a background thread, so all
 * view changes are posted to the activity's UI thread.
 */
class FeedXqAdConfigCallback(private val fragment: FeedXqFragment, private val position: String, private val deviceId: String)  : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // A network failure only logs, and the ad layout keeps its current state.
        Log.d("CommentDialog", "onFailure: ")
    }

    /**
     * Runs on an OkHttp thread. Views are never changed directly here, and each successful path
     * ends by posting one runnable to the activity.
     */
    override fun onResponse(call: Call, response: Response) {
        // The slot position is recorded before parsing, so it is stored even when the body cannot
        // be decoded.
        AppUtils.clearChannel(position)
        // One Gson instance parses both the outer UnEncodeModel and the decrypted ADConfigBean.
        val gson = Gson()
        try {
            val unEncodeModel =
                gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            val runnable: Runnable
            // activity and runnable are assigned on both branches, so the single runOnUiThread
            // call at the end serves either.
            val activity: Activity?
            if (unEncodeModel.code == 201) {
                activity = fragment.activity
                // A detached fragment has no activity to post to, so the response is dropped.
                if (activity == null) return
                // binding is read with safe calls, so a view already torn down when the runnable
                // runs is skipped.
                runnable = Runnable {  fragment.binding?.adLayout?.visibility = View.GONE }
            } else {
                // unEncodeModel.data is decrypted with RSAUtils.PUBLIC_KEY. A decrypt failure
                // throws into the catch before adModel is replaced, so the old value stays.
                val result = RSAUtils.decryptByPublicKey(unEncodeModel.data,RSAUtils.PUBLIC_KEY)
                // The decrypted text is wrapped as the value of "data" so Gson fills
                // ADConfigBean.data. Gson's lenient parsing accepts the unquoted key.
                fragment.adModel = gson.fromJson("{data:$result}", ADConfigBean::class.java)
                // requireActivity throws when the fragment is detached. The outer catch absorbs
                // it, and no runnable is posted.
                activity = fragment.requireActivity()
                // Binding happens inside the runnable because views may only be touched on the UI
                // thread.
                runnable = Runnable {
                    //上报广告展示
                    if (fragment.adModel != null&&fragment.adModel!!.data!=null) {
                        // A new AdReporter is created for each report, and nothing is kept between
                        // shows.
                        val adReporter = AdReporter()
                        // The "show" report goes out on each binding, so every successful response
                        // counts as one display.
                        adReporter.reportAdEvent(
                            "show", deviceId,
                            fragment.adModel!!.data.app.adid
                        )
                        // Each show is reported twice: once through AdReporter with the device id,
                        // and once as an "adshow" stat.
                        ManifestValueUtil.getChannelName(fragment.context)
                        AppUtils.trackAdEvent("adshow",fragment.adModel!!.data.app.adid,"5")
                        // title is nullable, so the empty check covers a missing title as well as
                        // an empty one.
                        var title: String? = fragment.adModel!!.data.app.title
                        if (!title.isNullOrEmpty()) {
                            // The {{appname}} placeholder becomes this app's app_name string, e.g.
                            // "Get {{appname}}" turns into "Get " followed by that name.
                            if (title.contains("{{appname}}")) {
                                val app_name = fragment.getString(R.string.app_name)
                                title = title.replace("{{appname}}", app_name)
                            }
                            // An empty title leaves the previous text in place.
                            fragment.binding!!.adTitle.text = title
                        }

                        // When local_icon is 1, the bundled drawable is used and the icon URL is
                        // ignored.
                        if (fragment.adModel!!.data.app.local_icon == 1) {
                            fragment.binding!!.adImage.setImageResource(R.drawable.icon_tiktok)
                        } else {
                            // Otherwise the ad's icon URL is loaded with Glide and cropped to the
                            // center.
                            Glide.with(fragment.requireContext())
                                .load(Uri.parse(fragment.adModel!!.data.app.icon)).centerCrop().into(fragment.binding!!.adImage)
                        }
                        // An empty description keeps the existing text.
                        if (!fragment.adModel!!.data.app.desc.isNullOrEmpty()) {
                            fragment.binding!!.adContent.text = fragment.adModel!!.data.app.desc
                        }
                        // The listener reads fragment.adModel at click time, so a later response
                        // changes what a click opens.
                        fragment.binding!!.adLayout.setOnClickListener {
                            // A null adModel at click time makes the tap do nothing.
                            if (fragment.adModel != null) {
                                try {
                                    // The click is reported first, so it counts even when opening
                                    // the target fails.
                                    val clickReporter = AdReporter()
                                    clickReporter.reportAdEvent(
                                        "click",
                                        deviceId,
                                        fragment.adModel!!.data.app.adid
                                    )
                                    // A target_type of "1" opens the in-app landing page. Any
                                    // other value hands the URL to whichever app handles VIEW.
                                    if (fragment.adModel!!.data.app.target_type == "1") {
                                        // The landing arguments use the same keys as the feed's
                                        // onAdClick: icon, processed title, description, download
                                        // URL, app id and local_icon.
                                        val landingFragment = LandingFragment()
                                        val bundle = Bundle()
                                        bundle.putString(
                                            "appLogoUrl",
                                            fragment.adModel!!.data.app.icon
                                        )
                                        // Cover and size are passed as empty and zero; only the
                                        // app fields come from the ad.
                                        bundle.putString("coverImage", "")
                                        // The landing title gets the same placeholder replacement
                                        // as the banner title. context!! throws when the fragment
                                        // is detached, and the catch then drops the click.
                                        var landingTitle = fragment.adModel!!.data.app.title
                                        if (landingTitle.contains("{{appname}}")) {
                                            val app_name =
                                                fragment.context!!.getString(R.string.app_name)
                                            landingTitle = landingTitle.replace("{{appname}}", app_name)
                                        }
                                        bundle.putString("appName", landingTitle)
                                        bundle.putString(
                                            "appDescribe",
                                            fragment.adModel!!.data.app.desc
                                        )
                                        bundle.putString(
                                            "appDownloadUrl",
                                            fragment.adModel!!.data.app.url
                                        )
                                        bundle.putString(
                                            "appId",
                                            fragment.adModel!!.data.app.app_id
                                        )
                                        bundle.putInt(
                                            "localIcon",
                                            fragment.adModel!!.data.app.local_icon
                                        )
                                        bundle.putInt("width", 0)
                                        bundle.putInt("height", 0)
                                        landingFragment.arguments = bundle
                                        // Container id 0 adds the landing fragment without placing
                                        // it into any view of the activity's layout.
                                        fragment.requireActivity()
                                            .supportFragmentManager
                                            .beginTransaction()
                                            .add(
                                                0, landingFragment,
                                                "LandingFragment"
                                            )
                                            .commit()
                                    } else {
                                        // The action string equals Intent.ACTION_VIEW. A URL that
                                        // no app handles makes startActivity throw into the catch
                                        // below.
                                        val intent = Intent()
                                        intent.action = "android.intent.action.VIEW"
                                        intent.data =
                                            Uri.parse(fragment.adModel!!.data.app.url)
                                        fragment.startActivity(intent)
                                    }
                                    // The click stat is sent after navigation, so it is skipped if
                                    // opening the page or URL throws.
                                    ManifestValueUtil.getChannelName(fragment.context)
                                    AppUtils.trackAdEvent("adclick",fragment.adModel!!.data.app.adid,"5")

                                } catch (e: Exception) {
                                    // Any failure in the click path is only printed.
                                    e.printStackTrace()
                                }
                            }
                        }
                    } else {
                        // Hides the banner when the parsed config or its data is null.
                        fragment.binding!!.adLayout.visibility = View.GONE
                    }
                }
            }
            // activity is non-null here because the 201 branch returns on null and requireActivity
            // never returns null.
            activity!!.runOnUiThread(runnable)
        } catch (e: Exception) {
            // Parse or decrypt failures are only printed. No runnable is posted, and the layout
            // stays as it was.
            e.printStackTrace()
        }
    }



}
