/*
 * Reacts to a new video list by giving it to the fragment's adapter and closing whichever refresh
 * or load-more animation started the fetch.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import androidx.lifecycle.Observer

import com.syrerix.videobilibiliplayer.model.VideoModel

//视频列表更新后刷新列表
class FeedYzVideoListObserver(private val fragment: FeedYzFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        // Unchecked cast: a null value throws, and element types are only checked when items are
        // read.
        val dataList = t as List<VideoModel.DataBean>
        // Ad settings are loaded before the items are set, so the rows bound for the new list can
        // use them.
        fragment.adapter?.loadAdSettings()
        fragment.adapter!!.setItems(dataList)
        // Refresh takes priority: if both flags are set, only this branch runs and isLoadMore
        // stays true.
        if (fragment.isRefresh) {
            //停止刷新
            fragment.binding!!.refreshLayout.visibility = View.VISIBLE
            // The shimmer placeholder is hidden once refreshed data arrives.
            fragment.binding!!.layoutShimmer!!.rootView.visibility = View.GONE
            fragment.binding!!.refreshLayout.finishRefresh()
            fragment.isRefresh = false
        } else if (fragment.isLoadMore) {
            //加载完成
            fragment.binding!!.refreshLayout.finishLoadMore(true)
            fragment.isLoadMore = false
            // A one-pixel scroll nudges the list so that its scroll callbacks run again with the
            // new items.
            fragment.binding!!.recyclerView.smoothScrollBy(1, 1)
        }
    }
}
