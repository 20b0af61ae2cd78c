/*
 * Pushes each video list emission into the FeedYsFragment adapter, reloading ad settings first. It
 * then closes whichever refresh or load-more the fragment has flagged as pending, and after a
 * refresh it swaps the shimmer placeholder for the list.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import androidx.lifecycle.Observer

import com.syrerix.videobilibiliplayer.model.VideoModel

class FeedYsVideoListObserver<T>(private val fragment: FeedYsFragment) : Observer<T> {
    override fun onChanged(data: T) {
        // The cast is unchecked, so any T is accepted, and a null emission is passed to setItems
        // as null.
        val videoModelList = data as List<VideoModel.DataBean?>?
        fragment.adapter?.loadAdSettings()
        fragment.adapter!!.setItems(videoModelList)
        // A refresh result is handled before a load-more one, and each flag is cleared so the next
        // emission does not repeat this branch.
        if (fragment.isRefresh) {
            fragment.binding!!.refreshLayout.visibility = View.VISIBLE
            fragment.binding!!.layoutShimmer!!.rootView.visibility = View.GONE
            fragment.binding!!.refreshLayout.finishRefresh()
            fragment.isRefresh = false
        } else if (fragment.isLoadMore) {
            fragment.binding!!.refreshLayout.finishLoadMore(true)
            fragment.isLoadMore = false
            // A one-pixel smooth scroll after new rows arrive puts the list through its scroll
            // states again.
            fragment.binding!!.recyclerView
                .smoothScrollBy(1, 1)
        }
    }
}
