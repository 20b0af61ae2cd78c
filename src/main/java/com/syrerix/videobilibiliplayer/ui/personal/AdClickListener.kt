/*
 * Handles taps on the ad layout that AdBindRunnable wires up, reading the ad from the fragment
 * reached through that runnable's callback. A target_type of "1" adds a LandingFragment to the
 * hosting activity, with the ad's icon, title, description, download URL, app id and icon flag in
 * its arguments. Any other target_type hands the ad URL to an ACTION_VIEW intent. Once either path
 * succeeds, an "adclick" event is reported. The tap is passed to SensorsData whether or not an ad
 * is loaded.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.util.AppUtils
import com.syrerix.videobilibiliplayer.ui.fragment.LandingFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sp.video.R
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil

class AdClickListener(
    private val bindRunnable: AdBindRunnable
) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        val fragment = bindRunnable.callback.fragment
        if (fragment.adModel != null) {
            // An exception from either branch is printed and swallowed, for example when no
            // activity can handle the URL or the fragment is detached. That also skips the adclick
            // event below.
            try {
                if (fragment.adModel!!.data.app.target_type == "1") {
                    val bundle = Bundle()
                    // The bundle is set as the arguments before it is filled. Later puts still
                    // reach the fragment because the same Bundle object is stored.
                    val landingFragment = LandingFragment().apply {
                        arguments = bundle
                    }

                    bundle.putString("appLogoUrl", fragment.adModel!!.data.app.icon)
                    bundle.putString("coverImage", "")

                    val adTitle = fragment.adModel!!.data.app.title
                    // The title gets the same {{appname}} substitution as the ad view, so the
                    // landing page shows the same text.
                    if (adTitle.contains("{{appname}}")) {
                        val updatedTitle = adTitle.replace(
                            "{{appname}}",
                            fragment.context?.getString(R.string.app_name)!!
                        )
                        bundle.putString("appName", updatedTitle)
                    } else {
                        bundle.putString("appName", fragment.adModel!!.data.app.title)
                    }

                    bundle.putString("appDescribe", fragment.adModel!!.data.app.desc)
                    bundle.putString("appDownloadUrl", fragment.adModel!!.data.app.url)
                    bundle.putString("appId", fragment.adModel!!.data.app.app_id)
                    bundle.putInt("localIcon", fragment.adModel!!.data.app.local_icon)
                    bundle.putInt("width", 0)
                    bundle.putInt("height", 0)

                    val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                    transaction.add(0, landingFragment, "LandingFragment")
                    transaction.commit()
                } else {
                    val intent = Intent().apply {
                        action = "android.intent.action.VIEW"
                        data = Uri.parse(fragment.adModel!!.data.app.url)
                    }
                    fragment.startActivity(intent)
                }

                ManifestValueUtil.getChannelName(fragment.context)
                val adId = fragment.adModel!!.data.app.adid
                AppUtils.trackAdEvent("adclick", adId, "5")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This sits outside the null check, so a tap is tracked even when adModel is null.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
