package com.syrerix.videobilibiliplayer.ui.fragment

import i.k.a.b.b.a.f
import i.k.a.b.b.c.e

internal class CommentRefreshListener(
    private val fragment: FeedYs1Fragment
) : e {
    override fun a(it: f) {
        // The page is incremented before fetching, so the request asks for the next page.
        fragment.currentCommentPage += 1
        fragment.fetchComments()
    }
}
