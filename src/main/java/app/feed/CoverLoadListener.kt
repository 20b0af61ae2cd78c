/*
 * Resizes a row's cover image after Glide loads it, so the cover keeps the video's aspect ratio
 * inside the box FeedAdapter gives the row. The adapter passes in the sizes it computed at bind
 * time. Both callbacks return false, so Glide still applies its own result to the target.
 */
package app.feed

import android.graphics.drawable.Drawable
import android.widget.RelativeLayout
import app.feed.FeedAdapter.FeedViewHolder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class CoverLoadListener(
    val holder: FeedViewHolder, val videoRatio: Float, val maxWidth: Float,
    val screenWidth: Float, val videoWidth: Int,
    val videoHeight: Int
) : RequestListener<Drawable?> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable?>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        val params = holder.coverImage.getLayoutParams() as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        // Tall videos, whose height/width is at least maxWidth/screenWidth, are capped at maxWidth
        // pixels high. For example, 720x1280 with maxWidth 1080 gives 607x1080. Wide videos fill
        // screenWidth instead.
        if ((maxWidth / screenWidth <= videoRatio)) {
            params.width =
                (videoWidth * maxWidth / videoHeight).toInt()
            params.height = maxWidth.toInt()
        } else {
            params.width = screenWidth.toInt()
            params.height = (screenWidth * videoHeight / videoWidth).toInt()
        }
        holder.coverImage.setLayoutParams(params)
        return false
    }
}
