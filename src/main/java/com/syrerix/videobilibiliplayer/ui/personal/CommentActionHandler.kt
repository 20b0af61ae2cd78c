/*
 * Handles avatar, reply and like taps on CommentAdapter rows for PersonalPageFragment, finding
 * each comment by its position in the adapter's current list. An avatar tap opens PersonalActivity
 * with the commenter's profile fields as extras. A reply tap builds a CommentReplyWindow, stores
 * it on the fragment and shows it below the current video view. A like tap toggles the like state
 * in place.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.feed.CommentAdapter
import app.tracking.AdReporter
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow
import com.sp.video.R

class CommentActionHandler(
    private val fragment: PersonalPageFragment
) : CommentAdapter.CommentActionListener {

    override fun onAvatarClick(position: Int) {
        // Without an adapter the reply is null and every extra is null, but the activity still
        // opens.
        val reply = fragment.commentAdapter?.currentList?.get(position)
        val userInfo = reply?.userinfo

        val intent = Intent(fragment.context, PersonalActivity::class.java).apply {
            putExtra("avatar", userInfo?.headpic)
            putExtra("gender", userInfo?.sex)
            putExtra("nickName", userInfo?.nickname)
            putExtra("authorId", userInfo?.authorId)
            putExtra("masterId", userInfo?.masterId)
        }
        fragment.startActivity(intent)
    }

    override fun onReplyClick(position: Int) {
        val reply = fragment.commentAdapter?.currentList?.get(position)
        // Missing fields fall back to empty strings and zero counts, so the window can be built
        // even when the row lookup gives null.
        fragment.commentReplyWindow = CommentReplyWindow(
            fragment.requireContext(),
            reply?.userinfo?.headpic ?: "",
            reply?.commentId ?: "",
            reply?.replyNum ?: 0,
            reply?.userinfo?.nickname ?: "",
            reply?.content ?: "",
            reply?.isLike ?: 0,
            reply?.likes ?: 0
        )
        fragment.commentReplyWindow?.showAsDropDown(fragment.currentVideoView)
    }

    /**
     * An isLike of 0 sends a like, sets isLike to 1 and raises the count, for example 4 to 5. Any
     * other value sends an unlike, sets isLike to 0 and lowers the count, for example 5 to 4. The
     * new count is written to the row's item and to the TextView directly; the adapter is not
     * notified.
     */
    override fun onLikeClick(position: Int, likeIcon: ImageView, likeCount: TextView) {
        val currentLikes = fragment.commentAdapter?.currentList?.get(position)?.likes
        val likes = when {
            fragment.commentAdapter?.currentList?.get(position)?.isLike == 0 -> {
                // The report is sent only when the comment has a commentId, but the icon and local
                // state change either way.
                fragment.commentAdapter?.currentList?.get(position)?.commentId?.let {
                    AdReporter().likeComment(true, fragment.deviceId, it)
                }
                likeIcon.setImageResource(R.mipmap.icon_feed_dz1)
                fragment.commentAdapter?.currentList?.get(position)?.isLike = 1
                currentLikes?.plus(1)
            }
            else -> {
                fragment.commentAdapter?.currentList?.get(position)?.commentId?.let {
                    AdReporter().likeComment(false, fragment.deviceId, it)
                }
                fragment.commentAdapter?.currentList?.get(position)?.isLike = 0
                likeIcon.setImageResource(R.mipmap.icon_dz_feed)
                currentLikes?.minus(1)
            }
        }
        // If the adapter or row is missing, likes is null and this assertion throws.
        fragment.commentAdapter?.currentList?.get(position)?.likes = likes!!
        likeCount.text = likes.toString()
    }
}
