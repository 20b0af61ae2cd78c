/*
 * Pages the comment list: initCommentSection installs this on commentRefreshLayout, and each
 * pull-up requests one more page through fetchComments.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

class FeedGxCommentRefreshListener(
    private val fragment: FeedGxFragment
) : OnLoadMoreListener {

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advanced before the fetch, so the request asks for the next page.
        fragment.currentCommentPage++
        fragment.fetchComments()
    }
}
