/*
 * Two click listeners for rows of UserVideoAdapter, each built with a tap type and the row's
 * position, forwarding the tap to the adapter's onItemClickListener. The first listener also
 * passes the holder views that the callback needs.
 */
package app.feed

import android.view.View

/**
 * The taps on a UserVideoAdapter row that hand on its views: 0 the video (pause or resume), 1 the like
 * box (like), 2 the comment box (comment panel), 3 the click area (play this row).
 */
class UserVideoClickListener(
    private val type: Int,
    private val position: Int,
    private val adapter: UserVideoAdapter,
    private val holder: UserVideoAdapter.UserVideoViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // position is the value captured when the listener was made, not read from the holder at
        // click time. Any type outside 0 to 3 does nothing.
        when (type) {
            0 -> adapter.onItemClickListener.onPlayClick(position, holder.videoView)
            1 -> adapter.onItemClickListener.onLikeClick(position, holder.supportIcon, holder.supportText)
            2 -> adapter.onItemClickListener.onVideoClick(position, holder.videoView, holder.parentLayout)
            3 -> adapter.onItemClickListener.onSupportClick(position)
        }
    }
}

/** The other taps on a UserVideoAdapter row: 0 share, 1 the avatar and 2 the name (the author's page), 3 the row (play it). */
class UserActionListener(
    private val type: Int,
    private val position: Int,
    private val adapter: UserVideoAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Types 1 and 2 go to the same callback.
        when (type) {
            0 -> adapter.onItemClickListener.onShareClick(position)
            1, 2 -> adapter.onItemClickListener.onItemClick(position)
            3 -> adapter.onItemClickListener.onSupportClick(position)
        }
    }
}
