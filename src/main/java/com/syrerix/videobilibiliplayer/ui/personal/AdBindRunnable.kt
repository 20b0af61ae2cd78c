/*
 * Fills the ad slot of PersonalPageFragment on the UI thread after AdConfigCallback has stored a
 * parsed ad in the fragment. It sets the title, icon and description and attaches the click
 * handler, or hides the ad layout when there is no ad data. Everything is reached through
 * callback.fragment, so the fragment's binding must still exist when this runs, or the non-null
 * assertions throw.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.sp.video.R
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil

class AdBindRunnable(
    val callback: AdConfigCallback
) : Runnable {

    override fun run() {
        val fragment = callback.fragment
        val adModel = fragment.adModel

        if (adModel != null && adModel.data != null) {
            ManifestValueUtil.getChannelName(fragment.context)
            val adId = fragment.adModel!!.data.app.adid
            // The ad counts as shown once there is ad data, before any view is filled.
            AppUtils.trackAdEvent("adshow", adId, "5")

            var title = fragment.adModel!!.data.app.title
            if (!TextUtils.isEmpty(title)) {
                // A title such as "Try {{appname}} now" has the placeholder replaced by the
                // app_name string resource before it is shown.
                if (title.contains("{{appname}}")) {
                    val appName = fragment.getString(R.string.app_name)
                    title = title.replace("{{appname}}", appName)
                }
                fragment.binding!!.adTitle.text = title
            }

            // A local_icon of 1 selects the bundled drawable; any other value loads the icon URI
            // through Glide, center-cropped.
            if (fragment.adModel!!.data.app.local_icon == 1) {
                fragment.binding!!.adImage.setImageResource(R.drawable.icon_tiktok)
            } else {
                Glide.with(fragment.requireContext())
                    .load(Uri.parse(fragment.adModel!!.data.app.icon))
                    .centerCrop()
                    .into(fragment.binding!!.adImage)
            }

            if (!TextUtils.isEmpty(fragment.adModel!!.data.app.desc)) {
                fragment.binding!!.adContent.text = fragment.adModel!!.data.app.desc
            }

            fragment.binding!!.adLayout.setOnClickListener(AdClickListener(this))
        } else {
            fragment.binding!!.adLayout.visibility = View.GONE
        }
    }
}
