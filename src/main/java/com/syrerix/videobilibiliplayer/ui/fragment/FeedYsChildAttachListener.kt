/*
 * Starts autoplay of the first feed item when rows attach after a load. It binds row 0's video
 * view and cover images to the fragment's controller with item 0's data and cover URL, then plays
 * item 0's video_url. The fragment sets loadFirst back to true on each refresh and lazy load, so
 * this runs once per load.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.feed.FeedAdapter

class FeedYsChildAttachListener(private val fragment: FeedYsFragment) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {
        // Autoplay of item 0 runs once. loadFirst is cleared only after play is called, so a
        // failed cast, a null field or an empty list retries on the next attach.
        if (fragment.loadFirst) {
            try {
                val firstHolder = fragment.binding!!.recyclerView
                    .findViewHolderForAdapterPosition(0)
                val viewHolder = firstHolder as FeedAdapter.FeedViewHolder
                fragment.controller!!
                    .setVideoView(viewHolder.videoView!!).setCoverImage(viewHolder.coverImage!!,
                        viewHolder.blurImage!!)
                    .setVideoData(
                        fragment.viewModel!!.videoModels.value!![0],
                        fragment.TAG,
                    )
                    .setCoverUrl(
                        fragment.viewModel!!.videoModels.value!![0].video_img,
                    )
                // playVideo is reached only after every setter has succeeded, so a partly
                // configured controller is never started here.
                fragment.controller!!.playVideo(
                    fragment.viewModel!!.videoModels.value!![0].video_url,
                )
                fragment.loadFirst = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {}
}
