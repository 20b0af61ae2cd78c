/*
 * Pauses Glide image requests while the feed list settles after a fling, and resumes them when the
 * list goes idle, then may start playback through playVisibleVideo. onScrolled keeps the
 * fragment's first and last visible positions and visibleCount current on every scroll.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class FeedYsScrollListener(private val fragment: FeedYsFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            // Only SETTLING pauses Glide. SCROLL_STATE_DRAGGING has no branch, so loads continue
            // during a finger drag.
            RecyclerView.SCROLL_STATE_SETTLING -> Glide.with(fragment.requireContext()).pauseRequests()
            RecyclerView.SCROLL_STATE_IDLE -> {
                Glide.with(fragment.requireContext()).resumeRequests()
                try {
                    // Playback resumes only when the list size is unchanged since the last idle,
                    // so the first idle after the list grows skips it.
                    if (fragment.lastVideoSize == fragment.viewModel!!.videoModels.value!!.size) {
                        fragment.playVisibleVideo()
                    }
                    fragment.lastVideoSize = fragment.viewModel!!.videoModels.value!!.size
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Requires fragment.layoutManager to be set. An empty list makes both positions
        // RecyclerView.NO_POSITION (-1) and visibleCount 0.
        fragment.firstVisibleItem = fragment.layoutManager!!.findFirstVisibleItemPosition()
        fragment.lastVisibleItem = fragment.layoutManager!!.findLastVisibleItemPosition()
        // This is last minus first: rows 3 to 5 give 2, one less than the number shown.
        fragment.visibleCount = fragment.lastVisibleItem - fragment.firstVisibleItem
    }
}
