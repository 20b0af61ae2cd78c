/*
 * Starts playback of the first feed item once its row exists. While the fragment's loadFirst flag
 * is set, every child attach tries to bind the holder at adapter position 0 to the shared
 * controller, hand it the first loaded video model and play that model's URL. The flag works as a
 * one-shot latch shared with the fragment. Refresh and lazyLoad set it again, so this chain runs
 * again only after one of them.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.feed.FeedAdapter

class FeedXqChildAttachListener(
    private val fragment: FeedXqFragment
) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {
        // Runs on every child attach while loadFirst is set.
        if (fragment.loadFirst) {
            try {
                // A missing holder at position 0, a holder of another type, a null view or an
                // empty list throws; it is only logged.
                val firstHolder =
                    fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as FeedAdapter.FeedViewHolder
                fragment.controller!!.setVideoView(firstHolder.videoView!!)
                // cover, blur image and thumbnail url must all be present before playback starts
                val thumb = firstHolder.coverImage!!
                val blurView = firstHolder.blurImage!!
                fragment.controller!!.setVideoData(
                    fragment.viewModel!!.videoModels.value!![0], fragment.TAG
                )
                val imageUrl: String = fragment.viewModel!!.videoModels.value!![0].video_img
                fragment.controller!!.playVideo(
                    fragment.viewModel!!.videoModels.value!![0].video_url
                )
                // Cleared only when every step above succeeded.
                fragment.loadFirst = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {}
}
