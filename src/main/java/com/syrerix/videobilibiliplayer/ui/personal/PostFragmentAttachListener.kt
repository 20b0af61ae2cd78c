/*
 * Starts playback of the first feed item once the list shows its views. When a child attaches and
 * the fragment's isLoadFirst flag is set, it gives the controller the view holder at position 0
 * and the first video model, then plays that model's URL.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.feed.VideoFeedAdapter

class PostFragmentAttachListener(private val fragment: PostFragment) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        if (fragment.isLoadFirst) {
            try {
                val holder = fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as VideoFeedAdapter.VideoViewHolder
                fragment.controller!!.videoView = holder.videoView!!
                fragment.controller!!.setCoverImage(holder.coverImage, holder.blurImage)
                fragment.controller!!.setVideoData(fragment.viewModel!!.videoModels.value!![0], fragment.TAG);
                val videoImg: String =   fragment.viewModel!!.videoModels.value!![0].video_img
                fragment.controller!!.playVideo( fragment.viewModel!!.videoModels.value!![0].video_url);

                // The flag is cleared only after playVideo returns. If the holder is not yet
                // available, the cast throws and the flag stays set, so the next attached child
                // retries.
                fragment.isLoadFirst = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
    }

}
