/*
 * Drives a video feed whose players are set to full screen: items hold video beans or View
 * objects, and each video row gets its title, counters, avatar, cover and like state, plus click
 * objects that forward taps to a RowActionListener. While binding rows after the first, it checks
 * VideoCacheManager's cache for the row's URL and queues a background download when nothing usable
 * is on disk. An ad strip on every video row draws from fields that bindAdConfig fills from an
 * ADConfigBean, read at the moment each row is bound.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syrerix.videobilibiliplayer.model.ADConfigBean;
import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView;
import com.sp.video.R;

import app.cache.VideoCacheFiles;
import app.cache.VideoCacheManager;
import app.cache.VideoDownloadTask;
import app.util.AppUtils;
import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * Mixed list: VideoModel.DataBean entries are fully bound, View entries only hide the player,
     * and any other type leaves the recycled row as it was.
     */
    public List<Object> items = new ArrayList();

    public Context context;

    /**
     * Starts null; nothing in this class assigns it.
     */
    public RowActionListener listener;

    /**
     * The ad fields start empty and are overwritten by bindAdConfig; while adId is empty the ad
     * strip stays hidden.
     */
    public String adTitle = "";

    public String adDescription = "";

    public String adUrl = "";

    public String adIcon = "";

    public String adTargetType = "";

    public String adId = "";

    public String appId = "";

    /**
     * A value of 1 selects a bundled drawable in place of loading the adIcon URL.
     */
    public int localIcon = 0;

    public boolean adShown = false;


    /**
     * onSupport gets the holder and its like button and count view so the receiver can update them
     * in place.
     */
    public interface RowActionListener {
        void onSupport(int position, VideoViewHolder holder, ImageView supportButton, TextView supportCountView);

        void onComment(int position);

        void onShare(int position);

        void onAvatarClick(int position);
    }


    public VideoListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with the stored context rather than the parent's, and not attached, since
        // RecyclerView adds the row itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_item_video, viewGroup, false);
        VideoViewHolder videoViewHolder = new VideoViewHolder(inflate);
        // Full-screen mode is set once per holder here, not on every bind.
        videoViewHolder.videoView.setFullScreen(true);


        return videoViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


        // The cast holds because onCreateViewHolder only ever creates VideoViewHolder.
        VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;


        Logger.debug("start onBindViewHolder start");

        VideoModel.DataBean dataBean;
        if (items.get(position) instanceof VideoModel.DataBean) {
            dataBean = (VideoModel.DataBean) items.get(position);
            FrameLayout frameLayout = videoViewHolder.videoView;
            // Made visible again because a recycled holder may last have shown a View entry, which
            // hides the player.
            frameLayout.setVisibility(View.VISIBLE);

            // every item but the first one is queued for download into the video cache
            if (position != 0) {
                Context context = this.context;
                // The cache manager is created once, lazily, with the application context under a
                // class lock.
                if (VideoCacheManager.instance == null) {
                    synchronized (VideoCacheManager.class) {
                        if (VideoCacheManager.instance == null) {
                            VideoCacheManager.instance = new VideoCacheManager(context.getApplicationContext());
                        }
                    }
                }
                VideoCacheManager videoCacheManager = VideoCacheManager.instance;
                String videoUrl = dataBean.getVideoUrl();

                // The complete cache file for this URL, which may not exist yet.
                File file = videoCacheManager.cacheFiles.getCacheFile(videoUrl);


                // a complete file of at least 1 KB or a partial download of at least 512 KB counts as cached
                boolean exist = true;
                // A 700-byte complete file is deleted and re-queued; with no complete file, a 300
                // KB .download file is re-queued while a 600 KB one is left alone.
                if (file.exists()) {
                    if (file.length() < 1024L) {
                        file.delete();
                        exist = false;
                    }
                } else {
                    VideoCacheFiles videoCacheFiles = videoCacheManager.cacheFiles;
                    File cacheDir = videoCacheFiles.config.directory;
                    // The partial file sits in the same cache directory under the generated name
                    // plus ".download".
                    String downloadName = videoCacheFiles.config.nameGenerator.getFileName(videoUrl) + ".download";
                    File partialFile = new File(cacheDir, downloadName);

                    if (!partialFile.exists() || partialFile.length() < 524288L) {
                        exist = false;
                    }
                }

                if (!exist) {

                    // The task carries the URL and the cache file set it writes through, and is
                    // registered in tasks under its URL.
                    VideoDownloadTask videoDownloadTask = new VideoDownloadTask();
                    videoDownloadTask.url = videoUrl;
                    videoDownloadTask.cacheFiles = videoCacheManager.cacheFiles;
                    videoCacheManager.tasks.put(videoUrl, videoDownloadTask);

                    // With autoDownload off the task is only registered, not started; the running
                    // flag keeps one task from being submitted twice.
                    if (videoCacheManager.autoDownload) {

                        ExecutorService executorService = videoCacheManager.executor;

                        if (!videoDownloadTask.running) {
                            videoDownloadTask.running = true;
                            executorService.submit(videoDownloadTask);
                        }
                    }
                }

            }

            videoViewHolder.titleView.setText(dataBean.getTitle());

            TextView likeCountText = videoViewHolder.supportCountView;

            likeCountText.setText(AppUtils.formatCount(dataBean.getLikes().intValue()));//点赞数
            TextView commentCountText = videoViewHolder.commentCountView;
            String commentText;
            // Zero comments show the 评论 label instead of a number.
            if (dataBean.getComments().intValue() == 0) {
                commentText = "评论";
            } else {
                commentText = AppUtils.formatCount(dataBean.getComments().intValue());
            }
            commentCountText.setText(commentText);
            // The share counter shows the watch count.
            videoViewHolder.shareCountView.setText(AppUtils.formatCount(dataBean.getWatchs().intValue()));//观看数
            Glide.with(videoViewHolder.itemView).load(Uri.parse(dataBean.getUserinfo().getHeadpic())).centerCrop().into(videoViewHolder.avatarView);
            RequestBuilder<Drawable> thumbRequest = Glide.with(videoViewHolder.itemView.getContext()).load(Uri.parse(dataBean.getVideoImg()));
            // VideoThumbRequestListener receives the bean and holder along with Glide's events for
            // the cover load.
            thumbRequest.listener(new VideoThumbRequestListener(this, dataBean, videoViewHolder));
            thumbRequest.centerCrop().into(videoViewHolder.coverImage);
            // An isLike of 1 shows icon_dz1; any other value shows icon_dz.
            videoViewHolder.supportButton.setImageResource(dataBean.getIsLike() == 1 ? R.mipmap.icon_dz1 : R.mipmap.icon_dz);

            // Each click object keeps the position from this bind until the row is bound again.
            videoViewHolder.supportButton.setOnClickListener(new LikeClickListener(this, position, videoViewHolder));

            videoViewHolder.commentButton.setOnClickListener(new CommentClickListener(this, position));

            videoViewHolder.shareButton.setOnClickListener(new ShareClickListener(this, position));

            String title = this.adTitle;
            // The click object keeps the title as it is now; a later bindAdConfig reaches this row
            // only when it is bound again.
            videoViewHolder.adLayout.setOnClickListener(new AdClickListener(this, dataBean, title));
            // The ad strip shows the config that bindAdConfig stored, once there is one.
            videoViewHolder.adLayout.setVisibility(adId.isEmpty() ? View.GONE : View.VISIBLE);
            videoViewHolder.adTitleView.setText(title);
            videoViewHolder.adContentView.setText(adDescription);
            // With localIcon 0 and an empty adIcon, the image view keeps whatever it showed
            // before.
            if (localIcon == 1) {
                videoViewHolder.adImage.setImageResource(R.drawable.icon_tiktok);
            } else if (!adIcon.isEmpty()) {
                Glide.with(videoViewHolder.itemView).load(Uri.parse(adIcon)).into(videoViewHolder.adImage);
            }

            videoViewHolder.avatarView.setOnClickListener(new AvatarClickListener(this, position));
        } else if (items.get(position) instanceof View) {
            // Only the player is hidden; the row's other views keep what they last showed.
            videoViewHolder.videoView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view once at creation so binding never searches the layout again.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;
        public TextView adContentView;
        public TextView adTitleView;
        public LinearLayout adLayout;
        public ImageView avatarView, commentButton;
        public ImageView coverImage;
        public TextView down1View;
        public TextView downView;
        public ImageView shareButton;
        public TextView shareCountView;
        public ImageView supportButton;
        public TextView supportCountView;
        public TextView commentCountView;
        public TextView titleView;
        public ListVideoView videoView;

        public VideoViewHolder(View itemView) {
            super(itemView);


            this.videoView = (ListVideoView) itemView.findViewById(R.id.videoView);
            // Hardware decoding is requested once per holder, when its player is first found.
            videoView.setHardDecode(true);

            supportButton = (ImageView) itemView.findViewById(R.id.support);
            commentButton = (ImageView) itemView.findViewById(R.id.comment);
            shareButton = (ImageView) itemView.findViewById(R.id.share);
            coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
            adImage = (ImageView) itemView.findViewById(R.id.adImage);
            adTitleView = (TextView) itemView.findViewById(R.id.tv_adTitle);
            adContentView = (TextView) itemView.findViewById(R.id.tv_adContent);
            downView = (TextView) itemView.findViewById(R.id.tv_down);
            down1View = (TextView) itemView.findViewById(R.id.tv_down1);
            titleView = (TextView) itemView.findViewById(R.id.mTitle);
            adLayout = (LinearLayout) itemView.findViewById(R.id.ll_ad);
            supportCountView = (TextView) itemView.findViewById(R.id.tvSupport);
            commentCountView = (TextView) itemView.findViewById(R.id.tvComment);
            shareCountView = (TextView) itemView.findViewById(R.id.tvZf);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }

    /**
     * Returns the raw entry, either a video bean or a View, so callers must check its type.
     */
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Copies the ad's app section into the adapter's ad fields; rows already on screen pick them
     * up only when they are bound again.
     */
    public void bindAdConfig(ADConfigBean adBean) {

        try {
            this.adTitle = adBean.data.app.title;
            // "Try {{appname}}" becomes "Try " followed by the app_name string.
            if (this.adTitle.contains("{{appname}}")) {
                this.adTitle = this.adTitle.replace("{{appname}}", this.context.getString(R.string.app_name));
            }
            ADConfigBean.AppBean appBean = adBean.data.app;
            this.adDescription = appBean.desc;
            this.adUrl = appBean.url;
            this.adIcon = appBean.icon;
            this.adTargetType = appBean.target_type;
            this.adId = appBean.adid;
            String big_icon = appBean.big_icon;
            int show_num = appBean.show_num;
            this.appId = appBean.app_id;
            this.localIcon = appBean.local_icon;
        } catch (Exception e) {
            // Any failure, such as a missing data or app object, is only printed; fields assigned
            // before it keep their new values and the rest keep their old ones.
            e.printStackTrace();
        }
    }
}
