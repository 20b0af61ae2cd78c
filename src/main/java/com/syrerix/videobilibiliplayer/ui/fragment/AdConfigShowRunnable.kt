/*
 * Fills the fragment's ad area from its loaded ad model and reports an impression, or hides the ad
 * layout when the model or its data is missing. It sets the title, icon and description on the
 * fragment's binding, then attaches an AdClickListener that holds this runnable, so clicks later
 * reach the same callback. Because it touches views and Glide targets, it has to run on the UI
 * thread.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.tracking.AdReporter
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.sp.video.R
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil

class AdConfigShowRunnable(val callback: FeedYzAdConfigCallback) : Runnable {
    override fun run() {
        // Both adModel and its data must be present; otherwise the else branch sets the layout to
        // GONE.
        if (callback.fragment.adModel?.data != null) {
            // The show event is sent on every run, so running this twice reports two impressions.
            AdReporter().reportAdEvent(
                "show",
                callback.deviceId,
                callback.fragment.adModel!!.data.app.adid
            )
            ManifestValueUtil.getChannelName(callback.fragment.context)
            AppUtils.trackAdEvent(
                "adshow",
                callback.fragment.adModel!!.data.app.adid,
                "5"
            )
            var title = callback.fragment.adModel!!.data.app.title
            // An empty title leaves whatever text adTitle already had.
            if (!TextUtils.isEmpty(title)) {
                if (title.contains("{{appname}}")) {
                    title = title.replace(
                        "{{appname}}",
                        callback.fragment.getString(R.string.app_name)
                    )
                }
                callback.fragment.binding!!.adTitle.text = title
            }
            // local_icon equal to 1 uses the bundled drawable; any other value loads the icon URL
            // through Glide, center-cropped.
            if (callback.fragment.adModel!!.data.app.local_icon == 1) {
                callback.fragment.binding!!.adImage.setImageResource(R.drawable.icon_tiktok)
            } else {
                Glide.with(callback.fragment.requireContext()).load(
                    Uri.parse(
                        callback.fragment.adModel!!.data.app.icon
                    )
                ).centerCrop().into(callback.fragment.binding!!.adImage)
            }
            // As with the title, an empty description keeps the current adContent text.
            if (!TextUtils.isEmpty(callback.fragment.adModel!!.data.app.desc)) {
                callback.fragment.binding!!.adContent.text =
                    callback.fragment.adModel!!.data.app.desc
            }
            callback.fragment.binding!!.adLayout.setOnClickListener(AdClickListener(this))
        } else {
            callback.fragment.binding!!.adLayout.visibility = View.GONE
        }
    }

}
