/*
 * Binds followed-user beans into item_follow rows through ListAdapter, diffed by master id. Each
 * bind loads the circle-cropped avatar, sets the nickname, shows the follow box unless the row is
 * the viewer's own entry, and checks it from isFollow. Avatar and follow taps go to click objects
 * that keep this adapter and the bound position, and reach the FollowActionListener given to the
 * constructor.
 */
package app.feed;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import app.download.AppPreferences;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syrerix.videobilibiliplayer.model.FollowDataBean;
import com.sp.video.R;

import kotlin.jvm.internal.Intrinsics;

public final class FollowAdapter extends ListAdapter<FollowDataBean, UserHolder> {


    /**
     * FollowAvatarClickListener reads this at tap time and does nothing for it when it is null.
     */
    public FollowActionListener listener;

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        // followed starts true and is cleared for any isFollow other than 1, so 0 or 2 leave the
        // box unchecked.
        boolean followed = true;
        RequestBuilder<Drawable> avatarRequest = Glide.with(holder.itemView).load(Uri.parse(getCurrentList().get(position).getHeadpic())).centerCrop();
        AppUtils.circleCrop(avatarRequest).into((ImageView) holder.itemView.findViewById(R.id.avatar));
        TextView textView = holder.itemView.findViewById(R.id.nickName);
        textView.setText(getCurrentList().get(position).getNickname());
        // The viewer's own entry, matched against selfMasterId in shared preferences with an empty
        // default, hides the follow box with INVISIBLE so the row keeps its layout space.
        if (Intrinsics.areEqual(getCurrentList().get(position).getMasterId(), AppPreferences.getInstance().sharedPreferences.getString("selfMasterId", ""))) {
            CheckBox followBox = holder.itemView.findViewById(R.id.follow);
            followBox.setVisibility(View.INVISIBLE);
        } else {
            CheckBox followBox = holder.itemView.findViewById(R.id.follow);
            followBox.setVisibility(View.VISIBLE);
        }
        if (getCurrentList().get(position).getIsFollow() != 1) {
            followed = false;
        }
        CheckBox followBox = holder.itemView.findViewById(R.id.follow);
        // setChecked does not fire the OnClickListener, so restoring the state on bind never
        // reports a follow tap.
        followBox.setChecked(followed);
        holder.itemView.findViewById(R.id.avatar).setOnClickListener(new FollowAvatarClickListener(this, position));
        // The follow click object also gets the holder along with the bound position.
        holder.itemView.findViewById(R.id.follow).setOnClickListener(new FollowClickListener(this, position, holder));
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_follow, viewGroup, false);
        return new UserHolder(inflate);
    }

    public FollowAdapter(FollowActionListener onItemClickListener) {
        super(FollowDiffCallback.instance);
        this.listener = onItemClickListener;
    }


    public interface FollowActionListener {
        void onAvatarClick(int position);

        void onFollowClick(int position, CheckBox followBox);
    }


    public static final class FollowDiffCallback extends DiffUtil.ItemCallback<FollowDataBean> {
        public static final FollowDiffCallback instance = new FollowDiffCallback();

        @Override
        public boolean areItemsTheSame(FollowDataBean oldItem, FollowDataBean newItem) {
            // Null-safe equality on master ids decides whether two beans are the same row.
            return Intrinsics.areEqual((Object) oldItem.getMasterId(), (Object) newItem.getMasterId());
        }

        @Override
        public boolean areContentsTheSame(FollowDataBean oldItem, FollowDataBean newItem) {
            // Only the same object counts as unchanged, so a fresh bean for the same user is
            // always rebound.
            return oldItem == newItem;
        }
    }
}
