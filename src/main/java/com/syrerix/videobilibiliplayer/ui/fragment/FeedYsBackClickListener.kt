/*
 * Leaves comment mode when the back control is clicked. It closes any open reply window, moves the
 * playing video view from videoContainer back into its feed row, shows the list again and hides
 * the comment panels. It then asks MainNewActivity to exit comment mode. The row at
 * lastPlayerPosition must be laid out, since a missing view holder makes the cast to
 * FeedViewHolder throw.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import app.feed.FeedAdapter
import com.syrerix.videobilibiliplayer.ui.MainNewActivity

import android.view.View.OnClickListener

class FeedYsBackClickListener(private val fragment: FeedYsFragment) : OnClickListener {
    override fun onClick(v: View) {

        if (fragment.commentReplyWindow != null) {
            fragment.commentReplyWindow?.dismiss()
        }
        // This moves the video view out of videoContainer and back into the row at
        // lastPlayerPosition, sized to that item's media dimensions.
        val lastHolder = fragment.binding!!.recyclerView
            .findViewHolderForAdapterPosition(fragment.lastPlayerPosition) as FeedAdapter.FeedViewHolder
        fragment.binding!!.refreshLayout.visibility = View.VISIBLE
        // The container is emptied before the row adds the view, because a View can have only one
        // parent.
        fragment.binding!!.videoContainer.removeAllViews()
        // The view gets a default height of 360 and is then sized from the list item at
        // lastPlayerPosition.
        fragment.currentVideoView?.setDefaultVideoHeight(360)
        val width = fragment.viewModel!!.videoModels.value!![fragment.lastPlayerPosition].mediaWidth
        val height =  fragment.viewModel!!.videoModels.value!![fragment.lastPlayerPosition].mediaHeight
        fragment.currentVideoView?.setVideoSize(fragment.currentVideoView?.getTextureView(), width, height)

        fragment.binding!!.container.visibility = View.GONE
        fragment.binding!!.commentContainer.visibility = View.GONE
        lastHolder.itemLayout?.addView(fragment.currentVideoView)


        // The host must be MainNewActivity, or this cast throws.
        val activity = fragment.activity as MainNewActivity
        activity.exitCommentMode()

        fragment.binding!!.recyclerView.smoothScrollBy(1, 1)
    }
}
