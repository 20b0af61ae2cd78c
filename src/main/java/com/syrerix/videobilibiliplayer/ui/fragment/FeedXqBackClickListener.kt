/*
 * Leaves comment mode in FeedXqFragment by returning the playing video view from the top
 * videoContainer to its row. The row is found by fragment.lastPlayerPosition, which must still
 * point at the row whose view was moved out. The view comes from fragment.currentVideoView and is
 * resized back to height 360 with the row's media size.
 */
package com.syrerix.videobilibiliplayer.ui.fragment

import android.view.View

import app.feed.FeedAdapter
import com.syrerix.videobilibiliplayer.ui.MainNewActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class FeedXqBackClickListener(
    private val fragment: FeedXqFragment
) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // The reply window is dismissed first, so it closes even if a later step throws.
        fragment.commentReplyWindow?.dismiss()
        // Throws ClassCastException before any view change if the holder is not a
        // FeedAdapter.FeedViewHolder.
        val holder =
            fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(fragment.lastPlayerPosition) as FeedAdapter.FeedViewHolder
        fragment.binding!!.refreshLayout.visibility = View.VISIBLE
        // Android rejects adding a view that still has a parent, so the container is emptied
        // before the re-add below.
        fragment.binding!!.videoContainer.removeAllViews()
        val videoView = fragment.currentVideoView
        videoView?.setDefaultVideoHeight(360)
        // lastPlayerPosition must be a valid index in the list, or this throws after the container
        // was already emptied.
        val videoWidth = fragment.viewModel!!.videoModels
            .value!![fragment.lastPlayerPosition].mediaWidth
        val videoHeight = fragment.viewModel!!.videoModels
            .value!![fragment.lastPlayerPosition].mediaHeight
        fragment.currentVideoView?.setVideoSize(fragment.currentVideoView?.textureView, videoWidth, videoHeight)
        fragment.binding!!.container.visibility = View.GONE
        fragment.binding!!.commentContainer.visibility = View.GONE
        // With a null itemLayout the video view is not re-added, and it stays detached from any
        // layout.
        holder.itemLayout?.addView(fragment.currentVideoView)
        (fragment.activity as MainNewActivity).exitCommentMode()
        // A one-pixel scroll in each direction nudges the list after the layout change.
        fragment.binding!!.recyclerView
            .smoothScrollBy(1, 1)
        // Reached only if nothing above threw.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
