/*
 * Fetches the next comment page on each load-more gesture, so after the first page the requests
 * ask for pages 2, 3 and onward.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

internal class FeedYsCommentRefreshListener(
    private val fragment: FeedYsFragment
) : OnLoadMoreListener {
    override fun onLoadMore(it: RefreshLayout) {
        // The page is incremented before fetching, so the request asks for the next page.
        fragment.currentCommentPage += 1
        fragment.fetchComments()
    }
}
