/*
 * Handles the three actions a comment row reports to a FeedGxFragment: opening the commenter's
 * profile, opening a reply window and toggling a like. Each action looks up the comment by its
 * position in the fragment's adapter list. It also reads or writes state held on the fragment: the
 * reply window, the device id and the current video view.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.sp.video.R
import app.feed.CommentAdapter
import app.tracking.AdReporter

class CommentActionHandler(
    private val fragment: FeedGxFragment
) : CommentAdapter.CommentActionListener {

    override fun onAvatarClick(position: Int) {
        // The position must be a valid index into the adapter's current list.
        val commentData = fragment.commentAdapter?.currentList?.get(position)
        val userInfo = commentData?.userinfo
        val intent = Intent(fragment.context, PersonalActivity::class.java)
        intent.putExtra("avatar", userInfo?.headpic)
        intent.putExtra("gender", userInfo?.sex)
        intent.putExtra("nickName", userInfo?.nickname)
        intent.putExtra("authorId", userInfo?.authorId)
        intent.putExtra("masterId", userInfo?.masterId)
        fragment.startActivity(intent)
    }

    override fun onReplyClick(position: Int) {
        val commentData = fragment.commentAdapter?.currentList?.get(position)
        val userInfo = commentData?.userinfo
        // Any earlier reply window on the fragment is replaced; missing fields become empty
        // strings or 0.
        fragment.commentReplyWindow = CommentReplyWindow(
            fragment.requireContext(),
            userInfo?.headpic ?: "",
            commentData?.commentId ?: "",
            commentData?.replyNum ?: 0,
            userInfo?.nickname ?: "",
            commentData?.content ?: "",
            commentData?.isLike ?: 0,
            commentData?.likes ?: 0
        )
        // The window opens as a drop-down anchored to the fragment's current video view.
        fragment.commentReplyWindow?.showAsDropDown(fragment.currentVideoView)
    }

    override fun onLikeClick(position: Int, imageView: ImageView, textView: TextView) {
        val dataBean = fragment.commentAdapter?.currentList?.get(position)
        var likeNum = dataBean?.likes
        // Only an isLike of 0 counts as not liked; every other value takes the unlike branch.
        if (dataBean?.isLike == 0) {
            dataBean.commentId?.let { AdReporter().likeComment(true, fragment.deviceId, it) }
            imageView.setImageResource(R.mipmap.icon_feed_dz1)
            dataBean.isLike = 1
            // For example, 5 likes become 6, and the unlike branch turns 6 back into 5.
            likeNum = likeNum?.plus(1)
        } else {
            dataBean?.commentId?.let { AdReporter().likeComment(false, fragment.deviceId, it) }
            dataBean?.isLike = 0
            imageView.setImageResource(R.mipmap.icon_dz_feed)
            likeNum = likeNum?.minus(1)
        }
        // The list item is updated in place, not replaced through a new list.
        dataBean?.likes = likeNum!!
        textView.text = likeNum.toString()
    }
}
