/*
 * Handles the reply to FeedGxFragment.fetchAdConfig. The body is an UnEncodeModel envelope: code
 * 201 hides the ad layout, while any other code has its data decrypted and parsed into adModel,
 * after which the UI thread fills the ad title, icon and description and sets the click handler.
 * Show and click events go both to AdReporter and to AppUtils.trackAdEvent. fetchAdConfig saves
 * the position with AppUtils.saveChannel before the call, and this callback clears it once a
 * response arrives.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.UnEncodeModel
import com.sp.video.R
import com.bumptech.glide.Glide
import app.util.AppUtils
import app.tracking.AdReporter
import okhttp3.Call
import okhttp3.Response
import okhttp3.Callback
import java.io.IOException
import com.syrerix.videobilibiliplayer.utils.RSAUtils
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil

/**
 * Fetches the ad config, decrypts it into the fragment's adModel and fills the ad layout from it
 * on the UI thread.
 */
class FeedGxFetchAdConfigCallback(
    private val fragment: FeedGxFragment,
    private val position: String,
    private val deviceId: String
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        // Saved before the body is parsed, so the position is stored even when a later step
        // throws.
        AppUtils.clearChannel(position)
        val gson = Gson()
        try {
            // Any parse or decrypt failure goes to the outer catch, which only prints the trace
            // and leaves the ad layout as it was.
            val model = gson.fromJson(response.body!!.string(), UnEncodeModel::class.java)
            // Code 201: hide the ad layout
            if (model.code == 201) {
                // With no activity the hide is skipped, and the return below still skips
                // decryption.
                fragment.activity?.runOnUiThread {
                    // binding is null once the view is gone, and the safe calls then skip the
                    // hide.
                    fragment.binding?.adLayout?.visibility = View.GONE
                }
                // Returning inside the try ends onResponse; adModel keeps its previous value.
                return
            }
            // The response's data field is decrypted with this embedded public key before it is
            // parsed.
            val data = RSAUtils.decryptByPublicKey(
                model.data,
                RSAUtils.PUBLIC_KEY
            )
            // The decrypted payload becomes the bean's data field
            fragment.adModel = gson.fromJson("{data:$data}", ADConfigBean::class.java)

            // Unlike the 201 branch, requireActivity throws when the fragment is detached; the
            // outer catch takes that.
            fragment.requireActivity().runOnUiThread {
                // The layout is filled only when the bean has data; otherwise it is hidden.
                if (fragment.adModel != null && fragment.adModel?.data != null) {
                    // This block runs later on the UI thread, after the surrounding try has
                    // finished, so an exception thrown in it is not taken by that catch; each
                    // response that fills the layout reports one show.
                    AdReporter().reportAdEvent("show", deviceId, fragment.adModel!!.data.app.adid)
                    ManifestValueUtil.getChannelName(fragment.context)
                    AppUtils.trackAdEvent("adshow", fragment.adModel!!.data.app.adid, "5")
                    // For example, "Try {{appname}}" becomes "Try " followed by the app_name
                    // string. An empty title leaves the old adTitle text.
                    var title = fragment.adModel!!.data.app.title
                    // TextUtils.isEmpty is also true for null, so a missing title keeps the old
                    // text as well.
                    if (!TextUtils.isEmpty(title)) {
                        if (title.contains("{{appname}}")) {
                            val appName = fragment.getString(R.string.app_name)
                            // replace changes every occurrence of the placeholder, not only the
                            // first.
                            title = title.replace("{{appname}}", appName)
                        }
                        fragment.binding!!.adTitle.text = title
                    }
                    // local_icon 1 uses the bundled drawable; any other value loads the icon URL.
                    if (fragment.adModel!!.data.app.local_icon == 1) {
                        fragment.binding!!.adImage.setImageResource(R.drawable.icon_tiktok)
                    } else {
                        // The icon loads asynchronously into adImage, cropped to fill it;
                        // requireContext throws if the fragment has been detached by the time this
                        // block runs.
                        Glide.with(fragment.requireContext())
                            .load(Uri.parse(fragment.adModel!!.data.app.icon))
                            .centerCrop()
                            .into(fragment.binding!!.adImage)
                    }
                    // An empty desc leaves the old adContent text.
                    if (!TextUtils.isEmpty(fragment.adModel!!.data.app.desc)) {
                        fragment.binding!!.adContent.text = fragment.adModel!!.data.app.desc
                    }
                    // adModel is read when the click happens, so a later config decides what the
                    // click opens.
                    fragment.binding!!.adLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // A click before any config has been parsed does nothing.
                            if (fragment.adModel != null) {
                                try {
                                    // The click report is sent before navigation, so it counts
                                    // every click on a non-null adModel, even one whose navigation
                                    // then throws.
                                    AdReporter().reportAdEvent("click", deviceId, fragment.adModel!!.data.app.adid)
                                    // target_type "1" opens LandingFragment in the app; any other
                                    // value hands the url to an ACTION_VIEW intent.
                                    if (fragment.adModel!!.data.app.target_type == "1") {
                                        val landingFragment = LandingFragment()
                                        val args = Bundle()
                                        args.putString("appLogoUrl", fragment.adModel!!.data.app.icon)
                                        args.putString("coverImage", "")
                                        // The landing title uses the same placeholder rule as
                                        // adTitle, read from adModel at click time; context!!
                                        // throws into the inner catch if the fragment is detached.
                                        val appName = if (fragment.adModel!!.data.app.title.contains("{{appname}}")) {
                                            fragment.adModel!!.data.app.title.replace("{{appname}}", fragment.context!!.getString(R.string.app_name))
                                        } else {
                                            fragment.adModel!!.data.app.title
                                        }
                                        args.putString("appName", appName)
                                        args.putString("appDescribe", fragment.adModel!!.data.app.desc)
                                        args.putString("appDownloadUrl", fragment.adModel!!.data.app.url)
                                        args.putString("appId", fragment.adModel!!.data.app.app_id)
                                        args.putInt("localIcon", fragment.adModel!!.data.app.local_icon)
                                        args.putInt("width", 0)
                                        args.putInt("height", 0)
                                        landingFragment.arguments = args
                                        val manager = fragment.requireActivity().supportFragmentManager
                                        val transaction = manager.beginTransaction()
                                        // add with a tag and no container id attaches
                                        // LandingFragment to the activity's manager without
                                        // placing it in any view container of this screen.
                                        transaction.add(landingFragment, "LandingFragment")
                                        // commit only schedules the transaction; it throws if the
                                        // activity has already saved its state, and the inner
                                        // catch then drops the click.
                                        transaction.commit()
                                    } else {
                                        val intent = Intent()
                                        intent.setAction("android.intent.action.VIEW")
                                        intent.setData(Uri.parse(fragment.adModel!!.data.app.url))
                                        // If no activity can open the url, startActivity throws;
                                        // the inner catch takes it and adclick is not reported.
                                        fragment.startActivity(intent)
                                    }
                                    // Reached only after navigation succeeds, so adclick counts
                                    // only clicks that opened something.
                                    ManifestValueUtil.getChannelName(fragment.context)
                                    AppUtils.trackAdEvent("adclick", fragment.adModel!!.data.app.adid, "5")
                                } catch (e: Exception) {
                                    // Any failure in the click path is only printed; no further
                                    // retry or fallback happens.
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                } else {
                    // A config whose data is null hides the ad layout rather than leaving an
                    // earlier ad visible.
                    fragment.binding!!.adLayout.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // A network failure only logs; the position saved by fetchAdConfig is not cleared and the
        // ad layout is left as it was.
        Log.d("CommentDialog", "onFailure: ")
    }
}
