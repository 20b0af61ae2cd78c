package com.syrerix.videobilibiliplayer.ui.fragment

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

internal class FeedYs1CommentRefreshListener(
    private val fragment: FeedYs1Fragment
) : OnLoadMoreListener {
    override fun onLoadMore(it: RefreshLayout) {
        // The page is incremented before fetching, so the request asks for the next page.
        fragment.currentCommentPage += 1
        fragment.fetchComments()
    }
}
