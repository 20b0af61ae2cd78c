/*
 * Handles actions on FeedYzFragment's comment rows, reading each row from
 * commentAdapter.currentList by position. An avatar tap opens PersonalActivity. A reply tap builds
 * a CommentReplyWindow, stores it on fragment.commentReplyWindow and shows it under
 * currentVideoView, where the back listener can later dismiss it. A like tap flips the row's
 * isLike and likes locally and reports the change through AdReporter.likeComment.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.feed.CommentAdapter
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.sp.video.R

class FeedYzCommentActionListener(private val fragment: FeedYzFragment) :
    CommentAdapter.CommentActionListener {
    /**
     * Opens the commenter's profile in PersonalActivity; missing fields are sent as null extras.
     */
    override fun onAvatarClick(position: Int) {
        // An out-of-range position makes get throw IndexOutOfBoundsException, which this listener
        // does not catch. A null adapter gives a null item instead.
        val item = fragment.commentAdapter?.currentList?.get(position)
        val itemDetail = item?.userinfo
        val intent = Intent(fragment.context, PersonalActivity::class.java)
        intent.putExtra("avatar", itemDetail?.headpic)
        intent.putExtra("gender", itemDetail?.sex)
        intent.putExtra("nickName", itemDetail?.nickname)
        intent.putExtra("authorId", itemDetail?.authorId)
        intent.putExtra("masterId", itemDetail?.masterId)
        fragment.startActivity(intent)
    }

    /**
     * Missing fields fall back to an empty string or 0 before the reply window is built.
     */
    override fun onReplyClick(position: Int) {
        val item = fragment.commentAdapter?.currentList?.get(position)
        val itemDetail = item?.userinfo
        val avatar = itemDetail?.headpic ?: ""
        val commentId = item?.commentId ?: ""
        val commentCount = item?.replyNum ?: 0
        val nickName = itemDetail?.nickname ?: ""
        val content = item?.content ?: ""
        val isLike = item?.isLike ?: 0
        val likeCount = item?.likes ?: 0
        // Each reply click replaces the stored window. An earlier one is not dismissed here, so
        // only the latest can be dismissed later.
        fragment.commentReplyWindow =
            CommentReplyWindow(
                fragment.requireContext(),
                avatar,
                commentId,
                commentCount,
                nickName,
                content,
                isLike,
                likeCount
            )
        // Anchored below the current video view.
        fragment.commentReplyWindow?.showAsDropDown(
            fragment.currentVideoView
        )
    }

    /**
     * Toggles the like locally and reports it. The views change without waiting for any server
     * reply.
     */
    override fun onLikeClick(position: Int, likeImg: ImageView, likeText: TextView) {
        val item = fragment.commentAdapter?.currentList?.get(position)
        // likeCount is null when there is no item. The item's own count is changed only at the
        // end.
        var likeCount = item?.likes
        // Any isLike other than 0 counts as liked, so the tap unlikes it.
        if (item?.isLike == 0) {
            // The report is sent only when commentId is non-null, but the icon and count change
            // either way.
            item.commentId?.let {
                AdReporter().likeComment(
                    true,
                    fragment.deviceId,
                    it
                )
            }
            likeImg.setImageResource(R.mipmap.icon_feed_dz1)
            item.isLike = 1
            // For example, 5 likes become 6 here, or 4 when unliking.
            likeCount = likeCount?.plus(1)
        } else {
            item?.commentId?.let {
                AdReporter().likeComment(
                    false,
                    fragment.deviceId,
                    it
                )
            }
            item?.isLike = 0
            likeImg.setImageResource(R.mipmap.icon_dz_feed)
            likeCount = likeCount?.minus(1)
        }
        // Needs an item at position with non-null likes, otherwise this throws.
        item?.likes = likeCount!!
        // The raw number is shown here, without the formatting used for feed likes.
        likeText.text = likeCount.toString()
    }
}
