/*
 * Sizes the ad cover image once Glide has loaded it: centred, full width and 180dp high, matching
 * the row box the adapter sets for ad rows. Both callbacks return false, so Glide still shows the
 * image, or handles the failure, as usual.
 */
package app.feed

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.feed.FeedAdapter.FeedViewHolder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.util.AppUtils

class HeaderLoadListener(val mAdapter: FeedAdapter, val holder: FeedViewHolder) :
    RequestListener<Drawable?> {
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
        // 广告封面宽度充满，高度固定为180dp
        val params = holder.coverImage.getLayoutParams() as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // dpToPx uses the adapter's context, so the pixel height follows the device density.
        params.height = AppUtils.dpToPx(
            mAdapter.context, 180f
        )
        holder.coverImage.setLayoutParams(params)
        return false
    }
}
