/*
 * Drives scroll-time behaviour for a FeedXqFragment list. Glide image loads pause while a fling
 * settles and resume when scrolling stops, and at that point the fragment's autoplay may run. Each
 * scroll step writes the first and last visible positions, and their difference, back into the
 * fragment for its autoplay to read.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class FeedXqScrollListener(
    private val fragment: FeedXqFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                Glide.with(fragment.requireContext()).resumeRequests()
                try {
                    // Autoplay only when the list size is unchanged since the last idle state, so
                    // a scroll that added items skips it.
                    if (fragment.lastVideoSize == fragment.viewModel!!.videoModels.value!!.size) {
                        fragment.autoPlayVisibleVideo()
                    }
                    // Stored whether or not autoplay ran, so the next idle state compares against
                    // this size.
                    fragment.lastVideoSize = fragment.viewModel!!.videoModels.value!!.size
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Only SETTLING pauses requests, and DRAGGING leaves them running.
            RecyclerView.SCROLL_STATE_SETTLING ->
                Glide.with(fragment.requireContext()).pauseRequests()
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.firstVisibleItem = fragment.layoutManager!!.findFirstVisibleItemPosition()
        fragment.lastVisibleItem = fragment.layoutManager!!.findLastVisibleItemPosition()
        // e.g. first 1 and last 3 give 2.
        val visibleCount = fragment.lastVisibleItem - fragment.firstVisibleItem
        fragment.visibleCount = visibleCount
    }
}
