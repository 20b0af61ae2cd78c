package com.syrerix.videobilibiliplayer.ui.fragment

import i.k.a.b.b.a.f
import i.k.a.b.b.c.e

class CommentRefreshListener(private val fragment: FeedXq1Fragment) : e {
    // loads the next page of comments
    override fun a(it: f) {
        // The page number rises on every call, even when the last fetch failed.
        fragment.currentCommentPage++
        fragment.fetchComments()
    }
}
