/*
 * Binds comment beans into item_comment rows through ListAdapter, which diffs each submitted list
 * with CommentDiffCallback and calls onBindViewHolder for changed rows. Each bind sets the media
 * area, avatar, nickname, quoted parent comment, reply count, like state and text, resetting every
 * part both ways because rows are recycled. Taps on the like icon, reply area and avatar go to
 * small click objects that hold this adapter and the bound position and pass the event to the
 * CommentActionListener given to the constructor.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syrerix.videobilibiliplayer.model.CommentDataBean;
import com.syrerix.videobilibiliplayer.model.CommentMedia;
import com.sp.video.R;

import kotlin.jvm.internal.Intrinsics;

public final class CommentAdapter extends ListAdapter<CommentDataBean, TextHolder> {

    /**
     * CommentLikeClickListener reads this field at tap time and skips the call when it is null, so
     * it can be replaced after rows are bound.
     */
    public CommentActionListener listener;


    /**
     * Every position passed here is the adapter position captured when the row was last bound.
     */
    public interface CommentActionListener {
        void onReplyClick(int position);

        void onAvatarClick(int position);

        /**
         * Gets the row's own like icon and count views so the receiver can update them in place
         * without a rebind.
         */
        void onLikeClick(int position, ImageView likeIcon, TextView likeCountText);
    }


    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        ImageView likeIcon;
        int iconRes;
        // Exactly one media layout is shown: nothing for an empty list, the single image view for
        // one item, the three-column grid for more than one.
        if (getCurrentList().get(position).getMedia().isEmpty()) {
            ImageView mediaImage = holder.itemView.findViewById(R.id.image);
            mediaImage.setVisibility(View.GONE);
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.GONE);
        } else if (getCurrentList().get(position).getMedia().size() == 1) {
            ImageView mediaImage = holder.itemView.findViewById(R.id.image);
            mediaImage.setVisibility(View.VISIBLE);
            RecyclerView mediaList = holder.itemView.findViewById(R.id.recyclerView);
            mediaList.setVisibility(View.GONE);
            // Glide loads the single media URL, center-cropped, into the image view that was just
            // made visible.
            RequestBuilder<Drawable> imageRequest = Glide.with(holder.itemView).load(Uri.parse(getCurrentList().get(position).getMedia().get(0).getMediaUrl())).centerCrop();
            imageRequest.into((ImageView) holder.itemView.findViewById(R.id.image));
        } else if (getCurrentList().get(position).getMedia().size() > 1) {
            ImageView mediaImage = holder.itemView.findViewById(R.id.image);
            mediaImage.setVisibility(View.GONE);
            RecyclerView mediaList = holder.itemView.findViewById(R.id.recyclerView);
            mediaList.setVisibility(View.VISIBLE);
            // A fresh ImageListAdapter and GridLayoutManager are attached on each bind; with 3
            // columns, 5 media items lay out as a row of 3 and a row of 2.
            mediaList.setAdapter(new ImageListAdapter(false, true, getCurrentList().get(position).getMedia()));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mediaList.getContext(), 3);
            mediaList.setLayoutManager(gridLayoutManager);
        }
        // The avatar request is center-cropped and then passed through AppUtils.circleCrop before
        // loading into the avatar view.
        RequestBuilder<Drawable> avatarRequest = Glide.with(holder.itemView).load(Uri.parse(getCurrentList().get(position).getUserinfo().getHeadpic())).centerCrop();
        AppUtils.circleCrop(avatarRequest).into((ImageView) holder.itemView.findViewById(R.id.avatar));
        TextView nickNameText = holder.itemView.findViewById(R.id.nickName);
        nickNameText.setText(getCurrentList().get(position).getUserinfo().getNickname());
        // The quote block needs all three: a parent comment, its userinfo, and non-empty content;
        // a parent by "bob" with content "hi" shows "bob: hi", and any missing part hides the
        // block.
        if (getCurrentList().get(position).getParentComment() != null && (getCurrentList().get(position).getParentComment().getUserinfo() != null) && (true ^ TextUtils.isEmpty(getCurrentList().get(position).getParentComment().getContent()))) {
            LinearLayout quoteLayout = holder.itemView.findViewById(R.id.commentReply);
            quoteLayout.setVisibility(View.VISIBLE);
            TextView quoteText = holder.itemView.findViewById(R.id.replyContent);
            quoteText.setText(getCurrentList().get(position).getParentComment().getUserinfo().getNickname() + ": " + getCurrentList().get(position).getParentComment().getContent());
        } else {
            LinearLayout quoteLayout = holder.itemView.findViewById(R.id.commentReply);
            quoteLayout.setVisibility(View.GONE);
        }
        // Zero replies hide the arrow; otherwise the count is followed by the reply suffix, so 3
        // shows "3条回复".
        if (getCurrentList().get(position).getReplyNum() == 0) {
            ImageView arrowIcon = holder.itemView.findViewById(R.id.replyArrow);
            arrowIcon.setVisibility(View.GONE);
            // a recycled row keeps no count of an earlier comment
            ((TextView) holder.itemView.findViewById(R.id.tvReply)).setText("");
        } else {
            ImageView arrowIcon = holder.itemView.findViewById(R.id.replyArrow);
            arrowIcon.setVisibility(View.VISIBLE);
            TextView replyCountText = holder.itemView.findViewById(R.id.tvReply);
            replyCountText.setText(getCurrentList().get(position).getReplyNum() + "条回复");
        }
        // An isLike of exactly 1 picks icon_feed_dz1; any other value, including 0, picks
        // icon_dz_feed.
        if (getCurrentList().get(position).getIsLike() == 1) {

            iconRes = R.mipmap.icon_feed_dz1;
            likeIcon = holder.itemView.findViewById(R.id.like);
        } else {

            iconRes = R.mipmap.icon_dz_feed;
            likeIcon = holder.itemView.findViewById(R.id.like);
        }
        likeIcon.setImageResource(iconRes);

        TextView likeCountText = holder.itemView.findViewById(R.id.commentLikes);
        // The like count is shown as the raw number through String.valueOf, with no shortening.
        likeCountText.setText(String.valueOf(getCurrentList().get(position).getLikes()));
        // TextUtils.isEmpty treats null and "" alike, so either one hides the content view;
        // otherwise it is shown again after a recycled row may have hidden it.
        if (TextUtils.isEmpty(getCurrentList().get(position).getContent())) {
            TextView contentText = holder.itemView.findViewById(R.id.content);
            contentText.setVisibility(View.GONE);
        } else {
            TextView contentText = holder.itemView.findViewById(R.id.content);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(getCurrentList().get(position).getContent());
        }
        // Positions captured here stay fixed until the row is bound again; the like click object
        // keeps the holder so it can look up the icon and count views when tapped.
        holder.itemView.findViewById(R.id.like).setOnClickListener(new CommentLikeClickListener(this, position, holder));

        // Reply and avatar taps both go through OptionClickListener, told apart by the codes 1 and
        // 0.
        holder.itemView.findViewById(R.id.reply).setOnClickListener(new OptionClickListener(1, position, this));

        holder.itemView.findViewById(R.id.avatar).setOnClickListener(new OptionClickListener(0, position, this));
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment, viewGroup, false);
        TextHolder textHolder = new TextHolder(inflate);
        // Until onBindViewHolder replaces it with OptionClickListener, a reply tap only reaches
        // the analytics tracking in NoOpClickListener.
        inflate.findViewById(R.id.reply).setOnClickListener(NoOpClickListener.instance);
        return textHolder;
    }

    /**
     * The context is not kept; every instance shares the one diff callback.
     */
    public CommentAdapter(Context context, CommentActionListener onItemClickListener) {
        super(CommentDiffCallback.instance);
        this.listener = onItemClickListener;
    }


    /**
     * A single stateless instance is enough, since both checks read only their arguments.
     */
    public static final class CommentDiffCallback extends DiffUtil.ItemCallback<CommentDataBean> {
        public static final CommentDiffCallback instance = new CommentDiffCallback();

        @Override
        public boolean areItemsTheSame(CommentDataBean oldItem, CommentDataBean newItem) {
            // Null-safe id equality, so a row keeps its identity across submitted lists when the
            // comment ids match, including two null ids.
            return Intrinsics.areEqual(oldItem.getCommentId(), newItem.getCommentId());
        }

        @Override
        public boolean areContentsTheSame(CommentDataBean oldItem, CommentDataBean newItem) {
            // Only the very same object counts as unchanged, so a new bean with the same id and
            // equal fields is still rebound.
            return oldItem == newItem;
        }
    }
}
