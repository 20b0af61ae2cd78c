/*
 * Leaves comment mode in FeedYzFragment by moving currentVideoView out of videoContainer and back
 * into the feed row at lastPlayerPosition. It restores the view's default height of 360 and its
 * media size, hides the comment panels and tells MainNewActivity to exit comment mode. The holder
 * lookup comes first, so the layout changes only happen when that row still has a holder.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import com.syrerix.videobilibiliplayer.ui.MainNewActivity

import app.feed.FeedAdapter

// 退出评论模式，将视频放回列表项
class FeedYzBackClickListener(private val fragment: FeedYzFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The reply popup opened from the comment list is dismissed before the video view moves.
        if (fragment.commentReplyWindow != null) {
            fragment.commentReplyWindow?.dismiss()
        }

        // If this cast throws, no layout change happens; only the comment window has been
        // dismissed by then.
        val holder =
            fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(fragment.lastPlayerPosition) as FeedAdapter.FeedViewHolder


        fragment.binding!!.refreshLayout.visibility = View.VISIBLE
        // 先移除当前视频
        fragment.binding!!.videoContainer.removeAllViews()
        // 调整视频显示大小
        fragment.currentVideoView?.setDefaultVideoHeight(360)
        // 调整视频尺寸
        val mediaWidth =
            fragment.viewModel!!.videoModels.value!![fragment.lastPlayerPosition].mediaWidth
        // The size comes from the entry at lastPlayerPosition, the same index as the holder the
        // view returns to.
        val mediaHeight =
            fragment.viewModel!!.videoModels.value!![fragment.lastPlayerPosition].mediaHeight

        // The texture size is set only after the default height changes, using the media
        // dimensions of the row the view returns to.
        fragment.currentVideoView?.setVideoSize(
            fragment.currentVideoView?.textureView,
            mediaWidth,
            mediaHeight
        )

        fragment.binding!!.container.visibility = View.GONE
        fragment.binding!!.commentContainer.visibility = View.GONE
        // addView throws if the view still has a parent, so this relies on the earlier
        // removeAllViews.
        holder.itemLayout?.addView(fragment.currentVideoView)
        (fragment.activity as MainNewActivity).exitCommentMode()
        // A one-pixel smooth scroll after the view is back in its row puts the list through its
        // scroll states again.
        fragment.binding!!.recyclerView.smoothScrollBy(1, 1)
    }
    
}
