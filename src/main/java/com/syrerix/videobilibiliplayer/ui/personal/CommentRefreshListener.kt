package com.syrerix.videobilibiliplayer.ui.personal

import i.k.a.b.b.a.f
import i.k.a.b.b.c.e

class CommentRefreshListener(private val fragment: SupportFragment) : e {

    /**
     * Load-more advances the page before fetching, so the next page is requested.
     */
    override fun a(it: f) {
        fragment.currentCommentPage++
        fragment.fetchComments()
    }
}
