package com.syrerix.videobilibiliplayer.ui.fragment

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

class CommentRefreshListener(
    private val fragment: FeedGx1Fragment
) : e {

    override fun a(refreshLayout: f) {
        // Advanced before the fetch, so the request asks for the next page.
        fragment.currentCommentPage++
        fragment.fetchComments()
    }
}
