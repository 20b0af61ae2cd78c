/*
 * Handles avatar, reply and like taps on comment rows for a FeedXqFragment, each time looking up
 * the CommentDataBean at the tapped position in the adapter's current list. Avatar taps open
 * PersonalActivity with the commenter's profile fields as extras. Reply taps build a
 * CommentReplyWindow, store it on the fragment and drop it below the current video view. Like taps
 * toggle the like state, report it through AdReporter, and update the row's icon and count in
 * place.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.feed.CommentAdapter
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.sp.video.R

class CommentItemActions(private val fragment: FeedXqFragment) : CommentAdapter.CommentActionListener {
    override fun onAvatarClick(position: Int) {
        // The safe cast yields null when the item is not a CommentDataBean, so any of the extras
        // below may be null.
        val commentDataBean = fragment.commentAdapter?.currentList?.get(position) as? CommentDataBean
        val userinfo = commentDataBean?.userinfo
        fragment.startActivity(
            Intent(fragment.context, PersonalActivity::class.java).apply {
                putExtra("avatar", userinfo?.headpic)
                // sex is converted to Int before being passed as the gender extra.
                putExtra("gender", userinfo?.sex?.toInt())
                putExtra("nickName", userinfo?.nickname)
                putExtra("authorId", userinfo?.authorId)
                putExtra("masterId", userinfo?.masterId)
            }
        )
    }

    override fun onReplyClick(position: Int) {
        val commentDataBean = fragment.commentAdapter?.currentList?.get(position) as? CommentDataBean
        val userinfo = commentDataBean?.userinfo
        val avatar = userinfo?.headpic ?: ""
        // Missing fields fall back to empty strings or zero so the reply window always gets
        // non-null arguments.
        val parentId = commentDataBean?.commentId ?: ""
        val replyNum = commentDataBean?.replyNum ?: 0
        val nickname = userinfo?.nickname ?: ""
        val content = commentDataBean?.content ?: ""
        val isLike = commentDataBean?.isLike ?: 0
        val likes = commentDataBean?.likes ?: 0
        // The window is kept on the fragment, replacing any earlier one held there.
        fragment.commentReplyWindow = CommentReplyWindow(
            fragment.requireContext(), avatar, parentId, replyNum, nickname, content, isLike, likes
        )
        fragment.commentReplyWindow?.showAsDropDown(fragment.currentVideoView)
    }

    override fun onLikeClick(position: Int, imageView: ImageView, textView: TextView) {
        val commentDataBean = fragment.commentAdapter?.currentList?.get(position) as? CommentDataBean
        val likes = commentDataBean?.likes
        // isLike works as a flag: 0 means not yet liked, so this branch likes; any other value
        // takes the unlike path.
        if (commentDataBean != null && commentDataBean.isLike == 0) {
            commentDataBean.commentId?.let {
                AdReporter().likeComment(
                    true, fragment.deviceId,
                    it
                )
            }
            commentDataBean.isLike = 1
            imageView.setImageResource(R.mipmap.icon_feed_dz1)
            // Example: likes 5 becomes 6 and the text shows "6"; the bean itself is changed, so
            // the adapter item keeps the new count without a new list.
            commentDataBean.likes = likes?.plus(1)!!
            textView.text = commentDataBean.likes.toString()
        } else {
            // The report passes false to mark the unlike.
            commentDataBean?.commentId?.let {
                AdReporter().likeComment(
                    false, fragment.deviceId,
                    it
                )
            }
            commentDataBean?.isLike = 0
            imageView.setImageResource(R.mipmap.icon_dz_feed)
            commentDataBean?.likes = likes?.minus(1)!!
            textView.text = commentDataBean?.likes.toString()
        }
    }
}
