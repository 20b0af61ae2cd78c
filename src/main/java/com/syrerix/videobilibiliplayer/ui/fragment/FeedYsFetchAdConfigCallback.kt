/*
 * Fills FeedYsFragment's ad panel from the ad-config response. The body is parsed as an
 * UnEncodeModel. Code 201 hides the panel; otherwise data is decrypted with RSAUtils, wrapped and
 * parsed into an ADConfigBean kept as fragment.adModel. A block posted to the UI thread then
 * reports the show, fills the title, icon and description, and installs a click handler that opens
 * either LandingFragment or an ACTION_VIEW intent. fetchAdConfig saves the channel for position
 * before enqueueing this callback, and onResponse clears it first.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import com.sp.video.R
import app.tracking.AdReporter
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.syrerix.videobilibiliplayer.utils.RSAUtils
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil
import app.util.AppUtils

/**
 * OkHttp callback that fills the fragment's ad panel from the ad-config response. It runs on an
 * OkHttp worker thread, so every view change is posted to the UI thread.
 */
internal class FeedYsFetchAdConfigCallback(
    private val fragment: FeedYsFragment,
    private val position: String,
    private val deviceId: String?
) : Callback {
    /**
     * A failed request only logs, so the ad panel keeps whatever visibility it already had.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.d("CommentDialog", "onFailure: ")
    }

    override fun onResponse(call: Call, response: Response) {
        // The channel saved for this position is cleared on every response, including a 201 or one
        // that then fails to parse. A network failure never reaches here, so in that case it stays
        // saved.
        AppUtils.clearChannel(position)
        val gson = Gson()
        try {
            // body!! throws for a response without a body, and string() consumes the body. Either
            // failure lands in the outer catch with the panel unchanged.
            val ad = gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            // A code of 201 hides the panel and returns before ad.data is passed to decryptByPublicKey.
            if (ad.code == 201) {
                fragment.activity?.runOnUiThread {
                    fragment.binding?.adLayout?.visibility = View.GONE
                }
                return
            }
            // An exception here skips everything after it, so fragment.adModel keeps its previous
            // value.
            val decryptedData = RSAUtils.decryptByPublicKey(
                ad.data,
                RSAUtils.PUBLIC_KEY
            )
            // The decryptByPublicKey result is wrapped as the value of a data field so it maps onto
            // ADConfigBean's data property. The unquoted key parses because Gson reads strings
            // leniently.
            val decodeResult = "{data:$decryptedData}"
            // Malformed decrypted text makes fromJson throw, with the same result.
            val adModelLocal = gson.fromJson(decodeResult, ADConfigBean::class.java)
            // The bean is stored on the fragment before the UI post, so the click listener reads
            // whatever adModel holds at click time, not this local value.
            fragment.adModel = adModelLocal
            // requireActivity throws if the fragment is detached when the response arrives. The
            // outer catch absorbs that.
            fragment.requireActivity().runOnUiThread {
                // Exceptions inside this block are not caught by the surrounding try, because the
                // block runs later on the main thread.
                if (fragment.adModel != null && fragment.adModel!!.data != null) {
                    // Ad event reporting (show)
                    AdReporter().reportAdEvent("show", deviceId, fragment.adModel!!.data!!.app!!.adid)
                    ManifestValueUtil.getChannelName(fragment.context)
                    // The third argument is "5" here, while playVisibleVideo in the fragment
                    // passes "4" for its adshow event.
                    AppUtils.trackAdEvent("adshow", fragment.adModel!!.data!!.app!!.adid, "5")
                    // Ad title
                    var adTitle = fragment.adModel!!.data!!.app!!.title
                    // An empty title leaves the view's existing text. For example, "Play
                    // {{appname}} now" shows the app_name string in place of the placeholder.
                    if (!TextUtils.isEmpty(adTitle)) {
                        // The isEmpty check rules out null, so adTitle!! cannot throw here.
                        if (adTitle!!.contains("{{appname}}")) {
                            val appName = fragment.getString(R.string.app_name)
                            // replace swaps every occurrence, so a title with the placeholder
                            // twice shows the name twice.
                            adTitle = adTitle.replace("{{appname}}", appName)
                        }
                        fragment.binding!!.adTitle.text = adTitle
                    }
                    // Ad image
                    if (fragment.adModel!!.data!!.app!!.local_icon == 1) {
                        // When local_icon is 1, the bundled drawable is used and the icon URL is
                        // never loaded.
                        fragment.binding!!.adImage.setImageResource(R.drawable.icon_tiktok)
                    } else {
                        // centerCrop scales the remote icon to fill adImage and crops the
                        // overflow.
                        Glide.with(fragment.requireContext())
                            .load(Uri.parse(fragment.adModel!!.data!!.app!!.icon))
                            .centerCrop()
                            .into(fragment.binding!!.adImage)
                    }
                    // Ad description
                    if (!TextUtils.isEmpty(fragment.adModel!!.data!!.app!!.desc)) {
                        fragment.binding!!.adContent.text = fragment.adModel!!.data!!.app!!.desc
                    }
                    // Ad click listener
                    fragment.binding!!.adLayout.setOnClickListener { v: View? ->
                        try {
                            // Reads fragment.adModel again at click time, so a newer config
                            // replaces this ad's data.
                            fragment.adModel?.let {
                                // deviceId comes from the constructor, so clicks are reported with
                                // the value passed when this request was made.
                                AdReporter().reportAdEvent("click", deviceId, it.data!!.app!!.adid)
                                // A target_type of "1" opens LandingFragment inside the app. Any
                                // other value hands url to an ACTION_VIEW intent.
                                if (it.data!!.app!!.target_type == "1") {
                                    // LandingFragment gets its values only through the arguments
                                    // bundle built below, which is set before the transaction
                                    // commits.
                                    val landingFragment = LandingFragment()
                                    val bundle = Bundle()
                                    bundle.putString("appLogoUrl", it.data!!.app!!.icon)
                                    bundle.putString("coverImage", "")
                                    // For example, "Get {{appname}}" becomes "Get " followed by
                                    // the app_name string, matching the panel title.
                                    bundle.putString(
                                        "appName",
                                        if (it.data!!.app!!.title.contains("{{appname}}"))
                                            it.data!!.app!!.title.replace("{{appname}}", fragment.context!!.getString(R.string.app_name))
                                        else
                                            it.data!!.app!!.title
                                    )
                                    bundle.putString("appDescribe", it.data!!.app!!.desc)
                                    bundle.putString("appDownloadUrl", it.data!!.app!!.url)
                                    bundle.putString("appId", it.data!!.app!!.app_id)
                                    // localIcon carries the same local_icon flag the panel used to
                                    // pick its image.
                                    bundle.putInt("localIcon", it.data!!.app!!.local_icon)
                                    // The landing arguments always carry 0 for width and height
                                    // and an empty coverImage.
                                    bundle.putInt("width", 0)
                                    bundle.putInt("height", 0)
                                    landingFragment.arguments = bundle
                                    // requireActivity throws if the fragment is detached at click
                                    // time, and the handler's catch logs it.
                                    val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                                    // The fragment is added by tag only, with no container view.
                                    transaction.add(landingFragment, "LandingFragment")
                                    // commit is asynchronous, so LandingFragment is added on a
                                    // later pass of the main loop.
                                    transaction.commit()
                                } else {
                                    val webIntent = Intent()
                                    webIntent.action = Intent.ACTION_VIEW
                                    // If no activity handles this intent, startActivity throws
                                    // ActivityNotFoundException, which is caught below.
                                    webIntent.data = Uri.parse(it.data!!.app!!.url)
                                    fragment.startActivity(webIntent)
                                }
                                // This tracking runs after navigation. If startActivity throws,
                                // AdReporter has already recorded the click, but trackAdEvent is skipped.
                                ManifestValueUtil.getChannelName(fragment.context)
                                // The click is tracked as "adclick" with the same "5" used for the
                                // show event.
                                AppUtils.trackAdEvent("adclick", it.data!!.app!!.adid, "5")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // A config that parsed without data, or an adModel replaced by another
                    // response before this block ran, hides the panel.
                    fragment.binding!!.adLayout.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // Failures before the UI post are only logged, so the panel keeps its current state.
            e.printStackTrace()
        }
    }
}
