package app.feed

import android.graphics.drawable.Drawable
import android.widget.RelativeLayout

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class CoverSizeListener(val holder : VideoFeedAdapter.VideoViewHolder,val ratio:Float,val heightCap:Float,val displayWidth:Float,val videoWidth:Int,val videoHeight:Int): RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        return false
    }
    /**
     * Returning false lets Glide still set the drawable into the view. Example with heightCap and
     * displayWidth of 1080: a 1080x1920 video gets 607x1080, and a 1920x1080 video gets 1080x607. If
     * the load fails, the earlier size stays.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        val params = holder.coverImage.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        when {
            heightCap/displayWidth <= ratio -> {
                params.width = (heightCap*videoWidth/ videoHeight).toInt()
                params.height = heightCap.toInt()
            }
            else -> {
                params.width = displayWidth.toInt()
                params.height = (displayWidth*videoHeight/ videoWidth).toInt()
            }
        }
        holder.coverImage.layoutParams = params
        return false
    }

}
