/*
 * Starts the first feed item automatically. While fragment.loadFirst is set, every row attach
 * tries to bind the controller to the holder at adapter position 0 and play item 0.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.feed.FeedAdapter

class FeedYzChildAttachListener(private val fragment: FeedYzFragment) : RecyclerView.OnChildAttachStateChangeListener{
    override fun onChildViewAttachedToWindow(view: View) {
        // This runs on every child attach until setup succeeds. loadFirst is cleared only after
        // playVideo returns, so any exception above (a null holder view, an empty list) leaves it
        // set and the next attach retries.
        if (fragment.loadFirst) {

            try {
                // findViewHolderForAdapterPosition(0) is null until row 0 is laid out, so early
                // attaches fail at this cast.
                val holder = fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as FeedAdapter.FeedViewHolder
                val controller = fragment.controller!!

                // Unlike the tap handlers, no play-state icon or cover URL is set on the
                // controller here.
                controller.setVideoView(holder.videoView!!)
                controller.setCoverImage(holder.coverImage!!)
                controller.setBlurImage(holder.blurImage!!)
                controller.setVideoData(
                    fragment.viewModel!!.videoModels.value!![0],
                    fragment.TAG
                )

                val videoImgUrl: String = fragment.viewModel!!.videoModels.value!![0].video_img

                controller.playVideo(fragment.viewModel!!.videoModels.value!![0].video_url)
                //只在首次加载时自动播放第一个视频
                fragment.loadFirst = false

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Detaching a row has no effect on playback.
     */
    override fun onChildViewDetachedFromWindow(view: View) {
    }
}
