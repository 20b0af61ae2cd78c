/*
 * Moves through a video's comments one page at a time when the comment list's load-more gesture
 * fires. It raises the fragment's shared page counter, which fetchComments puts into both the
 * request URL and its signed token.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

class FeedXqCommentRefreshListener(private val fragment: FeedXqFragment) : OnLoadMoreListener {
    // loads the next page of comments
    override fun onLoadMore(it: RefreshLayout) {
        // The page number rises on every call, even when the last fetch failed.
        fragment.currentCommentPage++
        fragment.fetchComments()
    }
}
