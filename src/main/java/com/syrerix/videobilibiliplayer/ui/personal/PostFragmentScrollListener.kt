package com.syrerix.videobilibiliplayer.ui.personal

import androidx.recyclerview.widget.RecyclerView
import i.b.a.b
import i.b.a.r.j_2

class PostFragmentScrollListener(private val fragment: PostFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> try {
                b.g(fragment).p()
                // Auto-play runs only when the list size matches the size recorded at the previous
                // idle; if items loaded meanwhile, this idle just records the new size.
                if (fragment.lastVideoSize == fragment.viewModel!!.videoModels.value!!.size) {
                    fragment.autoPlayVisibleVideo()
                }
                fragment.lastVideoSize = fragment.viewModel!!.videoModels.value!!.size
            } catch (e: Exception) {
                e.printStackTrace()
            }
            RecyclerView.SCROLL_STATE_SETTLING -> if (j_2.h()) {
                b.g(fragment).o()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.firstVisibleItem = fragment.layoutManager!!.q1()
        fragment.lastVisibleItem = fragment.layoutManager!!.s1()
        // Last minus first index, so a single visible row gives 0.
        fragment.visibleCount = fragment.lastVisibleItem - fragment.firstVisibleItem
    }
}
