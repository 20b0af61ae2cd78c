/*
 * Handles a tap on the feed ad that AdConfigShowRunnable filled in. It reaches the fragment and
 * device id through the runnable's callback, so it reads the ad model as it stands at tap time. It
 * reports a click, then either opens a LandingFragment built from the ad's app data or sends the
 * ad URL out as a VIEW intent, and finally records a second click event. Any exception is printed
 * and swallowed, which ends the handling at that step.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.tracking.AdReporter
import app.util.AppUtils
import com.sp.video.R
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil

class AdClickListener(private val runnable: AdConfigShowRunnable) : View.OnClickListener {
    override fun onClick(view: View?) {
        val fragment = runnable.callback.fragment
        // With no ad model loaded, the tap does nothing and nothing is reported.
        if (null != fragment.adModel) {
            try {
                AdReporter().reportAdEvent(
                    "click",
                    runnable.callback.deviceId,
                    fragment.adModel!!.data.app.adid
                )
                // Only target type "1" opens the in-app landing page; any other value, including
                // an empty one, goes to the external VIEW intent.
                if (fragment.adModel!!.data.app.target_type == "1") {
                    val landingFragment = LandingFragment()
                    val bundle = Bundle()
                    bundle.putString("appLogoUrl", fragment.adModel!!.data.app.icon)
                    bundle.putString("coverImage", "")
                    val appName = fragment.adModel!!.data.app.title
                    // A "{{appname}}" placeholder is swapped for this app's app_name string, e.g.
                    // "Try {{appname}} now" gets the app's label in the middle; other titles pass
                    // through unchanged.
                    val title = if (appName.contains("{{appname}}")) {
                        appName.replace("{{appname}}", fragment.context!!.getString(R.string.app_name))
                    } else {
                        fragment.adModel!!.data.app.title
                    }
                    bundle.putString("appName", title)
                    bundle.putString("appDescribe", fragment.adModel!!.data.app.desc)
                    bundle.putString("appDownloadUrl", fragment.adModel!!.data.app.url)
                    bundle.putString("appId", fragment.adModel!!.data.app.app_id)
                    bundle.putInt("localIcon", fragment.adModel!!.data.app.local_icon)
                    bundle.putInt("width", 0)
                    bundle.putInt("height", 0)
                    landingFragment.arguments = bundle
                    val transaction =
                        fragment.requireActivity().supportFragmentManager.beginTransaction()
                    // Added by tag only, with no container view id, and committed at once.
                    transaction.add(landingFragment, "LandingFragment")
                    transaction.commit()
                } else {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val contentUrl = Uri.parse(fragment.adModel!!.data.app.url)
                    intent.data = contentUrl
                    // If no activity can open the URL, startActivity throws, the catch below
                    // absorbs it and the trackAdEvent call is skipped.
                    fragment.startActivity(intent)
                }
                ManifestValueUtil.getChannelName(fragment.context)
                // Reached only when navigation did not throw, so this event counts only completed
                // click handling.
                AppUtils.trackAdEvent(
                    "adclick", fragment.adModel!!.data.app.adid,
                    "5"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
