/*
 * Fields and hooks that a personal page's comment panel works through. Subclasses send the request
 * for currentCommentPage in fetchComments. CommentListCallback then stores the result in
 * commentItemDataBean, or steps the page back on failure, and handle updates the UI.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.os.Handler
import app.binding.VideoListBinding
import app.feed.CommentAdapter
import com.syrerix.videobilibiliplayer.model.ADConfigBean
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.syrerix.videobilibiliplayer.ui.fragment.KLazyFragment
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView

/**
 * What a personal page shares with the parts of its comment panel (its paging, replies and ad): the
 * panel's views, its comments and ad, the device. The uploads page is one; the likes page would be another.
 */
abstract class PersonalPageFragment : KLazyFragment() {
    var binding: VideoListBinding? = null
    var deviceId = ""
    var adModel: ADConfigBean? = null
    var commentAdapter: CommentAdapter? = null
    var commentReplyWindow: CommentReplyWindow? = null
    var currentVideoView: ListVideoView? = null
    /**
     * Starts at 1 and is the page that fetchComments asks for.
     */
    var currentCommentPage = 1
    var commentItemDataBean: List<CommentDataBean>? = null

    /** Shows a finished comment page (message 291). */
    abstract val handle: Handler

    abstract fun fetchComments()
}
