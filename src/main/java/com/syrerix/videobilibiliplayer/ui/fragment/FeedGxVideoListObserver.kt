/*
 * Feeds each new video list from the view model into FeedGxFragment's adapter. It then closes
 * whichever of the fragment's pending refresh or load-more operations is flagged.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View
import androidx.lifecycle.Observer
import com.syrerix.videobilibiliplayer.model.VideoModel

/**
 * 观察视频数据变化：
 * - 更新适配器数据
 * - 刷新时显示列表、隐藏骨架屏并结束刷新
 * - 加载更多时结束加载并轻微滚动列表
 */
class FeedGxVideoListObserver(val fragment:FeedGxFragment) : Observer<List<VideoModel.DataBean>> {
    override fun onChanged(it: List<VideoModel.DataBean>) {
        // Ad settings are loaded before the items are set. A null adapter skips this call but then
        // throws at setItems.
        fragment.adapter?.loadAdSettings()
        fragment.adapter!!.setItems(it)
        // Refresh takes precedence: if both flags are set, only isRefresh is cleared on this
        // change.
        if (fragment.isRefresh) {
            fragment.binding!!.refreshLayout.visibility = View.VISIBLE
            // The shimmer placeholder is hidden only when a refresh finishes, not after load-more.
            fragment.binding!!.layoutShimmer!!.rootView.visibility = View.GONE
            fragment.binding!!.refreshLayout.finishRefresh()
            fragment.isRefresh = false
        } else if (fragment.isLoadMore) {
            fragment.binding!!.refreshLayout.finishLoadMore(true)
            fragment.isLoadMore = false
            // The one-pixel scroll fires the scroll listener, which records the visible item
            // positions again.
            fragment.binding!!.recyclerView.smoothScrollBy(1, 1)
        }
    }
}
