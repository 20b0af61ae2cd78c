/*
 * Starts the first video once the list has rows. Each child attach checks isLoadFirst, and while
 * it is set, binds the controller to row 0's video and cover views, gives it the first model's
 * data and cover URL, and plays that model's URL.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.feed.UserVideoAdapter

class SupportFragmentAttachListener(val supportFragment: SupportFragment) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {

        // isLoadFirst is cleared only after playback starts. If any step throws, the next attached
        // child retries the whole setup.
        if (supportFragment.isLoadFirst) {
            try {
                // Position 0 and the first video model are used whichever child was attached, so
                // the list must hold at least one video.
                val holder = supportFragment.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as UserVideoAdapter.UserVideoViewHolder
                // findViewHolderForAdapterPosition returns null while row 0 is not laid out, so
                // the cast throws and the next attach tries again.
                supportFragment.controller!!.setVideoView(holder.videoView!!)
                supportFragment.controller!!.setCoverImage(holder.coverImage!!, holder.blurImage!!)
                supportFragment.controller!!.setVideoData(supportFragment.viewModel!!.videoModels.value!![0], supportFragment.logTag)
                val url = supportFragment.viewModel!!.videoModels.value!![0].video_img
                supportFragment.controller!!.setCoverUrl(url)
                supportFragment.controller!!.playVideo(supportFragment.viewModel!!.videoModels.value!![0].video_url)
                supportFragment.isLoadFirst = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
    }
}
