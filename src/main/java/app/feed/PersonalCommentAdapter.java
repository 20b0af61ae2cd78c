/*
 * Lists one user's comments through a ListAdapter. Rows come from the list given to submitList,
 * and DiffUtil works out the changes with CommentDiffCallback. The avatar and nickname are stored
 * once on the adapter and drawn on every row, while the comment text, video title and cover come
 * from each item. A tap on a row's video area goes through CommentItemClickListener to the
 * OnItemClickListener given at construction.
 */
package app.feed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.syrerix.videobilibiliplayer.R;
import com.syrerix.videobilibiliplayer.model.PersonCommentDataBean;

import app.util.AppUtils;

import java.util.Objects;

public final class PersonalCommentAdapter extends ListAdapter<PersonCommentDataBean, RecyclerView.ViewHolder> {
    /**
     * avatarUrl and nickName are shown the same way on every row.
     */
    public String avatarUrl;
    public String nickName;
    public OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonalCommentHolder personalCommentHolder = (PersonalCommentHolder)holder;
        AppUtils.circleCrop(Glide.with(holder.itemView).load(Uri.parse(avatarUrl)).centerCrop()).into((ImageView)personalCommentHolder.itemView.findViewById(R.id.header));
        TextView textView = (TextView)personalCommentHolder.itemView.findViewById(R.id.author);
        textView.setText(nickName);
        textView = (TextView)personalCommentHolder.itemView.findViewById(R.id.content);
        // Comment text, video title and cover come from the submitted list by position.
        textView.setText(getCurrentList().get(position).getContent());
        textView = (TextView)personalCommentHolder.itemView.findViewById(R.id.videoContent);
        // Every item needs a non-null getVideoinfo(), because both the title and the cover read
        // from it.
        textView.setText(getCurrentList().get(position).getVideoinfo().getTitle());
        // The cover load and the click listener set after it are both redone on each bind, so a
        // recycled holder takes on the new row's image and position.
        Glide.with(personalCommentHolder.itemView).load(Uri.parse(getCurrentList().get(position).getVideoinfo().getVideoImg())).centerCrop().into((ImageView)personalCommentHolder.itemView.findViewById(R.id.videoThumb));
        ((RelativeLayout)personalCommentHolder.itemView.findViewById(R.id.videoInfoLayout)).setOnClickListener(new CommentItemClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.sp.video.R.layout.item_personal_comment, parent, false);
        return new PersonalCommentHolder(view);
    }


    public PersonalCommentAdapter(String avatar, String nickName, Context context, OnItemClickListener onItemClickListener) {
        // Every adapter shares the single stateless CommentDiffCallback instance.
        super(CommentDiffCallback.INSTANCE);
        this.listener = onItemClickListener;
        this.avatarUrl = avatar;
        this.nickName = nickName;
    }

    /**
     * index is the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * areItemsTheSame matches two comments when their video ids are equal, so two comments on one video match,
     * and so do two null ids; areContentsTheSame matches only the identical object.
     */
    public static final class CommentDiffCallback extends DiffUtil.ItemCallback {
        public static final PersonalCommentAdapter.CommentDiffCallback INSTANCE;
        @Override
        public boolean areItemsTheSame(Object oldObject, Object newObject) {
            PersonCommentDataBean oldItem = (PersonCommentDataBean) oldObject;
            PersonCommentDataBean newItem = (PersonCommentDataBean) newObject;
            return Objects.equals(oldItem.getVideoinfo().getVideoId(), newItem.getVideoinfo().getVideoId());
        }
        @Override
        public boolean areContentsTheSame(Object oldObject, Object newObject) {
            PersonCommentDataBean oldItem = (PersonCommentDataBean) oldObject;
            PersonCommentDataBean newItem = (PersonCommentDataBean) newObject;
            // Comparing by identity means an equal but newly built item counts as changed, so a
            // freshly parsed list rebinds every row whose video id matched.
            return oldItem == newItem;
        }
        static {
            CommentDiffCallback instance = new CommentDiffCallback();
            INSTANCE = instance;
        }
    }
}
