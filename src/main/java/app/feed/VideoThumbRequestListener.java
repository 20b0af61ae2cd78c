/*
 * Glide listener for a feed video's cover image. Once the image is ready, it resizes the cover
 * view so the video's media size fits within the view's measured size, and centers it. Both
 * callbacks return false, so Glide still displays the image, or handles the failure, in its usual
 * way.
 */
package app.feed;

import android.util.Pair;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.ui.listvideo.VideoUtils;

public class VideoThumbRequestListener implements RequestListener {
    public final VideoModel.DataBean data;
    public final VideoListAdapter.VideoViewHolder holder;
    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        int width = data.getMediaWidth();
        int height = data.getMediaHeight();
        // A zero width or height leaves the layout as it is. For example, 1280 by 0 skips the
        // resize, while 1280 by 720 goes on to fitSize.
        if(width!=0 && height!=0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.coverImage.getLayoutParams();
            // The view's measured size is read at the moment the image arrives. fitSize receives
            // that size first and the media size second, and its result becomes the new width and
            // height.
            Pair pair = VideoUtils.fitSize(new Pair<>(holder.coverImage.getMeasuredWidth(), holder.coverImage.getMeasuredHeight()), new Pair<>(width, height));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.width = (Integer)pair.first;
            layoutParams.height = (Integer)pair.second;
            holder.coverImage.setLayoutParams(layoutParams);
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return false;
    }

    public VideoThumbRequestListener(VideoListAdapter adapter, VideoModel.DataBean data, VideoListAdapter.VideoViewHolder holder) {
        this.data = data;
        this.holder = holder;
    }
}
