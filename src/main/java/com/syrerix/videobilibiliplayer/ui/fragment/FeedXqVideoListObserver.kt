/*
 * Pushes each emitted video list into the fragment's adapter. It then closes whichever refresh or
 * load-more gesture started the fetch, chosen by the fragment's isRefresh and isLoadMore flags.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import androidx.lifecycle.Observer

class FeedXqVideoListObserver<T>(
    private val fragment: FeedXqFragment
) : Observer<T> {
    override fun onChanged(t: T) {
        // The emitted value must be a List; any other type throws ClassCastException before the
        // adapter is touched.
        val videoList = t as List<*>
        fragment.adapter?.loadAdSettings()
        fragment.adapter!!.setItems(videoList)
        if (fragment.isRefresh) {
            fragment.binding!!.refreshLayout.visibility = View.VISIBLE
            fragment.binding!!.layoutShimmer!!.rootView.visibility = View.GONE
            fragment.binding!!.refreshLayout.finishRefresh()
            // Refresh takes priority over load-more, and each flag is cleared once handled.
            fragment.isRefresh = false
        } else if (fragment.isLoadMore) {
            fragment.binding!!.refreshLayout.finishLoadMore(true)
            fragment.isLoadMore = false
            // A one-pixel scroll makes the list's scroll listener run again, so the idle-state
            // autoplay check sees the new rows.
            fragment.binding!!.recyclerView.smoothScrollBy(1, 1)
        }
    }
}
