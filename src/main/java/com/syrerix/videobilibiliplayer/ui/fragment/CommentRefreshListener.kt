package com.syrerix.videobilibiliplayer.ui.fragment

import i.k.a.b.b.a.f
import i.k.a.b.b.c.e

class CommentRefreshListener(
    private val fragment: FeedGx1Fragment
) : e {

    override fun a(refreshLayout: f) {
        // Advanced before the fetch, so the request asks for the next page.
        fragment.currentCommentPage++
        fragment.fetchComments()
    }
}
