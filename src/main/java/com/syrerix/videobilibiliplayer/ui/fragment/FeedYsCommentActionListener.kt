/*
 * Handles taps on comment rows for FeedYsFragment. Avatar taps open the commenter's profile. Reply
 * taps build a CommentReplyWindow kept on the fragment so the back handler can dismiss it. Like
 * taps flip the comment's like state, report it through AdReporter and update the row's icon and
 * count in place. Every handler indexes the adapter's currentList with the position CommentAdapter
 * passes, so an out-of-range position throws from get.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.syrerix.videobilibiliplayer.model.CommentDataBean
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.sp.video.R
import app.feed.CommentAdapter
import app.tracking.AdReporter

/**
 * Handles comment-row taps. Each handler reads the item at position from the adapter's currentList
 * again.
 */
internal class FeedYsCommentActionListener(private val fragment: FeedYsFragment) : CommentAdapter.CommentActionListener {
    /**
     * Opens PersonalActivity with the commenter's profile. Missing userinfo fields are put as null
     * extras.
     */
    override fun onAvatarClick(position: Int) {
        // A null adapter or a non-CommentDataBean item still reaches startActivity, with all five
        // extras null.
        val dataBean = fragment.commentAdapter?.currentList?.get(position) as? CommentDataBean
        val userInfo = dataBean?.userinfo
        val intent = Intent(fragment.context, PersonalActivity::class.java)
        intent.putExtra("avatar", userInfo?.headpic)
        intent.putExtra("gender", userInfo?.sex)
        intent.putExtra("nickName", userInfo?.nickname)
        intent.putExtra("authorId", userInfo?.authorId)
        intent.putExtra("masterId", userInfo?.masterId)
        fragment.startActivity(intent)
    }

    /**
     * Every field falls back to "" or 0, so a non-CommentDataBean item still opens the reply
     * window with empty values.
     */
    override fun onReplyClick(position: Int) {
        // Each value repeats the lookup at position, so all seven come from the same item only
        // while currentList stays unchanged during the tap.
        val userPic = fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)?.userinfo?.headpic ?: ""
        } ?: ""

        val commentId = fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)?.commentId ?: ""
        } ?: ""

        val replyCount = fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)?.replyNum ?: 0
        } ?: 0

        val nickname = fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)?.userinfo?.nickname ?: ""
        } ?: ""

        val content = fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)?.content ?: ""
        } ?: ""

        val isLiked = fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)?.isLike ?: 0
        } ?: 0

        val likes = fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)?.likes ?: 0
        } ?: 0

        // A new window replaces any earlier one in commentReplyWindow, so the back handler can
        // dismiss only the latest.
        fragment.commentReplyWindow = CommentReplyWindow(
            fragment.requireContext(), userPic, commentId, replyCount,
            nickname, content, isLiked, likes
        )
        // The window is anchored below currentVideoView.
        fragment.commentReplyWindow?.showAsDropDown(fragment.currentVideoView)
    }

    /**
     * An isLike of 0 means not liked. Any other value is treated as liked, and a tap un-likes it.
     */
    override fun onLikeClick(position: Int, imageView: ImageView, textView: TextView) {
        // likes is read before the toggle, so the change below applies to the stored count. It is
        // null when the item is not a CommentDataBean.
        var likes = fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)?.likes
        }

        // The change is applied locally right away: icon, count and isLike update without waiting
        // for likeComment's outcome.
        if (fragment.commentAdapter?.currentList?.get(position)?.let { it as? CommentDataBean }?.isLike == 0) {
            fragment.commentAdapter?.currentList?.get(position)?.let { item ->
                val commentId = (item as? CommentDataBean)?.commentId
                if (commentId != null) {
                    // true reports a like, and false in the else branch reports an un-like; both
                    // send the fragment's deviceId. A null commentId skips the report, but the
                    // local toggle still happens.
                    AdReporter().likeComment(true, fragment.deviceId, commentId)
                }
            }
            // isLike becomes 1, so the next tap on this row takes the else branch.
            fragment.commentAdapter?.currentList?.get(position)?.let { item ->
                (item as? CommentDataBean)!!.isLike = 1
            }
            imageView.setImageResource(R.mipmap.icon_feed_dz1)
            // For example, 12 likes becomes 13.
            likes = likes?.plus(1)
        } else {
            fragment.commentAdapter?.currentList?.get(position)?.let { item ->
                val commentId = (item as? CommentDataBean)?.commentId
                if (commentId != null) {
                    AdReporter().likeComment(false, fragment.deviceId, commentId)
                }
            }
            fragment.commentAdapter?.currentList?.get(position)?.let { item ->
                (item as? CommentDataBean)!!.isLike = 0
            }
            imageView.setImageResource(R.mipmap.icon_dz_feed)
            // For example, 13 likes becomes 12.
            likes = likes?.minus(1)
        }

        // The !! operators throw if the item is not a CommentDataBean.
        fragment.commentAdapter?.currentList?.get(position)?.let { item ->
            (item as? CommentDataBean)!!.likes = likes!!
        }
        // The text shows the same value just written to the bean, so the row matches its data
        // without rebinding.
        textView.text = likes.toString()
    }
}
