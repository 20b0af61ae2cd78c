/*
 * Starts playback of the first feed item as soon as its holder exists, binding the fragment's
 * VideoController to item 0's video view, cover and blur images and model before playing its url.
 * Lazy load and pull-to-refresh set loadFirst back to true, so this runs again after every reload.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.feed.FeedAdapter

/**
 * 首次加载管理：loadFirst 标志控制首次加载逻辑
 * 控制器设置（为第一个列表项设置视频播放控制器）
 * 播放开始（自动播放第一个视频）
 */
class FeedGxChildAttachListener(val fragment:FeedGxFragment) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {
        // Every attach is checked until the first-item setup succeeds. A failure leaves loadFirst
        // true, so the next attach retries.
        if (fragment.loadFirst) {
            try {

                val holder =
                        fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as FeedAdapter.FeedViewHolder
                fragment.controller!!.setVideoView(holder.videoView!!)
                fragment.controller!!.setCoverImage(holder.coverImage!!, holder.blurImage!!)
                fragment.controller!!.setVideoData(fragment.viewModel!!.videoModels.value!![0],fragment.TAG)
                // This shows the first item's cover image in the thumb views.
                fragment.controller!!.setCoverUrl(
                        fragment.viewModel!!.videoModels.value!![0].video_img
                )
                fragment.controller!!.playVideo(fragment.viewModel!!.videoModels.value!![0].video_url)

                fragment.loadFirst = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
    }
}
