/*
 * Throttles Glide while the feed list moves and keeps FeedGxFragment's scroll bookkeeping current.
 * Settling pauses image requests and idle resumes them. Idle may then start autoplay through
 * fragment.autoPlayVisibleVideo, using fragment.lastVideoSize to remember the previous list size.
 * onScrolled writes firstVisibleItem, lastVisibleItem and visibleCount on every scroll step.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * 处理 RecyclerView 滚动事件：
 * - 滚动状态变化处理：恢复/暂停 Glide 图片请求
 * - 滚动停止且视频数量未变化时，播放可见视频
 * - 滚动位置记录：记录可见项位置和数量
 */
class FeedGxScrollListener(val fragment:FeedGxFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // 滚动结束时恢复Glide请求
                Glide.with(fragment.requireContext()).resumeRequests()
                try {
                    // Autoplay only when the list size is unchanged since the last idle. The first
                    // idle after new items arrive just records the new size.
                    if (fragment.lastVideoSize == fragment.viewModel!!.videoModels.value!!.size) {
                        fragment.autoPlayVisibleVideo()
                    }
                    fragment.lastVideoSize = fragment.viewModel!!.videoModels.value!!.size

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Dragging is not handled, so Glide keeps whatever paused or resumed state it last
            // had.
            RecyclerView.SCROLL_STATE_SETTLING -> {
                // 快速滚动时暂停Glide请求
                Glide.with(fragment.requireContext()).pauseRequests()
            }

        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.firstVisibleItem = fragment.layoutManager!!.findFirstVisibleItemPosition()
        fragment.lastVisibleItem = fragment.layoutManager!!.findLastVisibleItemPosition()
        // This is last minus first, so a single visible item gives 0. For example, items 3 to 5
        // give 2.
        fragment.visibleCount = fragment.lastVisibleItem - fragment.firstVisibleItem
    }
}
