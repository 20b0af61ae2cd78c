/*
 * Ties list scrolling to image loading and autoplay. Glide requests pause while a fling settles
 * and resume when scrolling stops. On stop, the visible video autoplays only if the feed size is
 * unchanged since the last stop, and onScrolled keeps the fragment's visible-range fields current.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.util.Util

class PostFragmentScrollListener(private val fragment: PostFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> try {
                Glide.with(fragment).resumeRequests()
                if (fragment.lastVideoSize == fragment.viewModel!!.videoModels.value!!.size) {
                    fragment.autoPlayVisibleVideo()
                }
                fragment.lastVideoSize = fragment.viewModel!!.videoModels.value!!.size
            } catch (e: Exception) {
                e.printStackTrace()
            }
            RecyclerView.SCROLL_STATE_SETTLING -> if (Util.isOnMainThread()) {
                Glide.with(fragment).pauseRequests()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.firstVisibleItem = fragment.layoutManager!!.findFirstVisibleItemPosition()
        fragment.lastVisibleItem = fragment.layoutManager!!.findLastVisibleItemPosition()
        // This is last minus first, which is one less than the count of visible items. Positions 3
        // to 5 give 2.
        fragment.visibleCount = fragment.lastVisibleItem - fragment.firstVisibleItem
    }
}
