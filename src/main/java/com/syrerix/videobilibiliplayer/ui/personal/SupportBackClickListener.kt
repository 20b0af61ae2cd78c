/*
 * Back handler for SupportFragment's full-screen comment view. It returns the playing video view
 * from playerContainer to its row at lastPlayerPosition, sizes it for the list, hides the comment
 * panes, resets the activity's comment page and nudges the list. A missing holder or activity is
 * reported as a NullPointerException after the click is tracked.
 */
package com.syrerix.videobilibiliplayer.ui.personal

import android.view.View

import com.syrerix.videobilibiliplayer.ui.PersonalActivity

import app.feed.UserVideoAdapter

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class SupportBackClickListener(val supportFragment: SupportFragment) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (supportFragment.commentReplyWindow != null) {
            supportFragment.commentReplyWindow?.dismiss()
        }
        // The click is reported to analytics even when the holder or activity is missing
        val holder = supportFragment.binding!!.recyclerView.findViewHolderForAdapterPosition(supportFragment.lastPlayerPosition) as UserVideoAdapter.UserVideoViewHolder?
            ?: run {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                // A row that is not bound makes the nullable cast yield null, so the click ends
                // here before any view changes.
                throw NullPointerException("null cannot be cast to non-null type com.syrerix.videobilibiliplayer.adapter.SupportAdapter.Holder")
            }
        supportFragment.binding!!.refreshLayout.visibility = View.VISIBLE
        // The video view must leave playerContainer before it is added to parentLayout, because an
        // Android view can have only one parent.
        supportFragment.binding!!.playerContainer.removeAllViews()
        if (supportFragment.currentVideoView != null) {
            // Set before setVideoSize, which uses it only while the view's fullScreen flag is
            // false.
            supportFragment.currentVideoView!!.setDefaultVideoHeight(360)
        }
        // lastPlayerPosition must index into videoModels. Otherwise this throws before the video
        // view is moved back.
        val mWidth = supportFragment.viewModel!!.videoModels.value!![supportFragment.lastPlayerPosition].mediaWidth
        val mHeight = supportFragment.viewModel!!.videoModels.value!![supportFragment.lastPlayerPosition].mediaHeight
        if (supportFragment.currentVideoView != null) {
            supportFragment.currentVideoView!!.setVideoSize(supportFragment.currentVideoView?.textureView, mWidth, mHeight)

        }
        supportFragment.binding!!.container.visibility = View.GONE
        supportFragment.binding!!.commentContainer.visibility = View.GONE
        // If parentLayout is null, the video view stays detached from any parent.
        holder.parentLayout?.addView(supportFragment.currentVideoView)
        // By now the view has already been moved, so a missing activity skips only the comment
        // reset and the final recycler call.
        val activity = supportFragment.activity ?: run {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            throw NullPointerException("null cannot be cast to non-null type com.syrerix.videobilibiliplayer.ui.PersonalActivity")
        }
        (activity as PersonalActivity).resetPageComment(2)
        // This page passes 2 to resetPageComment just above, where BackClickListener passes 0; the
        // one-pixel scroll then makes the list run its scroll callbacks with the view back in
        // place.
        supportFragment.binding!!.recyclerView.smoothScrollBy(1, 1)
        // Tracking runs once, here or before either throw above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
