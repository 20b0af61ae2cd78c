/*
 * Scroll listener for the feed list. It keeps the fragment's visible-range fields current, pauses
 * Glide image loading while a fling settles, and resumes it once the list is at rest, where it may
 * also start the visible video.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class FeedYzScrollListener(private val fragment: FeedYzFragment) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // SCROLL_STATE_DRAGGING matches neither branch, so images keep loading while a finger
        // drags the list.
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // Resumes the requests paused in the settling branch below, so images skipped
                // during a fling load once the list stops.
                Glide.with(fragment.requireContext()).resumeRequests()
                try {
                    // Autoplay runs only when the list size is unchanged since the last idle. The
                    // first idle after new items just records the size. A null here is caught and
                    // leaves lastVideoSize as it was.
                    if (fragment.lastVideoSize == fragment.viewModel!!.videoModels.value!!.size) {
                        //数据没有更新，播放当前可是的视频
                        fragment.playVisibleVideo()
                    }
                    fragment.lastVideoSize = fragment.viewModel!!.videoModels.value!!.size
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            RecyclerView.SCROLL_STATE_SETTLING -> {
                Glide.with(fragment.requireContext()).pauseRequests()
            }
        }
    }

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {

        // Both indexes come from the layout manager and are -1 when nothing is laid out.
        fragment.firstVisibleItem = fragment.layoutManager!!.findFirstVisibleItemPosition()
        fragment.lastVisibleItem = fragment.layoutManager!!.findLastVisibleItemPosition()
        // This is the difference of the two indexes, so first 3 and last 5 give 2.
        fragment.visibleCount = fragment.lastVisibleItem - fragment.firstVisibleItem
    }

}
