/*
 * Keeps SupportFragment's visible-range fields current during scrolling. It pauses the fragment's
 * Glide image requests while a fling settles and resumes them at rest, where the visible video may
 * also start.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class SupportFragmentScrollListener(val supportFragment: SupportFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        supportFragment.firstVisibleItem = supportFragment.layoutManager!!.findFirstVisibleItemPosition()
        supportFragment.lastVisibleItem = supportFragment.layoutManager!!.findLastVisibleItemPosition()
        // This is the difference of the two indexes, not a count: first 0 and last 1 give 1,
        // though two rows are showing.
        supportFragment.visibleCount =
            supportFragment.lastVisibleItem - supportFragment.firstVisibleItem
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Dragging is not handled, so images keep loading while a finger moves the list.
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // Glide.with(fragment) ties the pause and resume to this fragment's request
                // manager.
                Glide.with(supportFragment).resumeRequests()
                // If the view model or list is null, the exception is only printed and
                // lastVideoSize keeps its old value.
                try {
                    val lastVideoSize = supportFragment.lastVideoSize
                    // autoPlayVisibleVideo runs only when the list size is unchanged since the last idle state. The
                    // size is then stored again for the next comparison.
                    if (lastVideoSize == supportFragment.viewModel!!.videoModels.value!!.size) {
                        supportFragment.autoPlayVisibleVideo()
                    }
                    supportFragment.lastVideoSize = supportFragment.viewModel!!.videoModels.value!!.size
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            RecyclerView.SCROLL_STATE_SETTLING -> {
                Glide.with(supportFragment).pauseRequests()
            }
        }
    }
}
