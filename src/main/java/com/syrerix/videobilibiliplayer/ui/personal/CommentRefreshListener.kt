/*
 * Loads the next page of comments when the refresh layout asks for more, advancing the fragment's
 * page counter before fetching.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

class CommentRefreshListener(private val fragment: PersonalPageFragment) : OnLoadMoreListener {

    override fun onLoadMore(it: RefreshLayout) {
        fragment.currentCommentPage++
        fragment.fetchComments()
    }
}
