/*
 * Handles the back button of a post page's full-screen comment view. It closes the reply window
 * and moves the playing video view from the full-screen container back into its list row at
 * lastPlayerPosition. It then resizes the view for the row, hides the comment panes and resets the
 * activity's comment page.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.view.View
import app.feed.VideoFeedAdapter
import com.syrerix.videobilibiliplayer.ui.PersonalActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class BackClickListener(private val fragment: PostFragment) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(view: View) {
        if (fragment.commentReplyWindow != null) {
            fragment.commentReplyWindow?.dismiss()
        }
        // Holder and model both use lastPlayerPosition, so the video view goes back into the row
        // it came from.
        val viewHolder: VideoFeedAdapter.VideoViewHolder = fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(fragment.lastPlayerPosition) as VideoFeedAdapter.VideoViewHolder
        val refreshLayout: View = fragment.binding!!.refreshLayout
        refreshLayout.visibility = View.VISIBLE
        // Android rejects addView for a view that still has a parent, so the container is emptied
        // before the row takes the view.
        fragment.binding!!.videoContainer.removeAllViews()
        fragment.currentVideoView?.setDefaultVideoHeight(360)

        // Both sizes come from the item at lastPlayerPosition; an index outside the list throws
        // after the container has already been emptied.
        val mediaWidth = fragment.viewModel!!.videoModels.value!!.get(fragment.lastPlayerPosition).mediaWidth
        val mediaHeight = fragment.viewModel!!.videoModels.value!!.get(fragment.lastPlayerPosition).mediaHeight
        // Default height 360 is set first, then the texture is fitted to that item's media size.
        fragment.currentVideoView?.setVideoSize(fragment.currentVideoView?.textureView, mediaWidth, mediaHeight)
        fragment.binding!!.container.visibility = View.GONE
        fragment.binding!!.commentContainer.visibility = View.GONE
        // The video view rejoins its row, but if parentLayout is null it is left with no parent.
        // The activity then resets its comment page with 0, where SupportBackClickListener passes
        // 2.
        viewHolder.parentLayout?.addView(fragment.currentVideoView)
        (fragment.activity as PersonalActivity).resetPageComment(0)

        // A one-pixel scroll makes the list fire its scroll callbacks again after the move.
        fragment.binding!!.recyclerView.smoothScrollBy(1, 1)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
