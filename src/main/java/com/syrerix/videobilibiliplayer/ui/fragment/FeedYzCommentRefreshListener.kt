/*
 * Load-more listener for the comment list: each pull past the end moves the fragment's comment
 * page on by one and fetches that page.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

class FeedYzCommentRefreshListener(private val fragment: FeedYzFragment) : OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advanced before fetching, so fetchComments requests the next page.
        fragment.currentCommentPage += 1  // 加载下一页
        fragment.fetchComments()
    }
}
