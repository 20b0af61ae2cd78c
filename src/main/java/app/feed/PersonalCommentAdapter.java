package app.feed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.videobilibiliplayer.R;
import com.syrerix.videobilibiliplayer.model.PersonCommentDataBean;

import app.util.AppUtils;

import java.util.Objects;

/**
 * Lists one user's comments. Every row shows the same avatar and nickname given to the
 * constructor.
 */
public final class PersonalCommentAdapter extends h.q.a.t {
    public String avatarUrl;
    public String nickName;
    public OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonalCommentHolder personalCommentHolder = (PersonalCommentHolder)holder;
        // Uri.parse throws on null, so avatarUrl must be set before any row binds.
        AppUtils.circleCrop(i.b.a.b.f(holder.itemView).n(Uri.parse(avatarUrl)).f()).w((ImageView)personalCommentHolder.itemView.findViewById(R.id.header));
        TextView textView = (TextView)personalCommentHolder.itemView.findViewById(R.id.author);
        textView.setText(nickName);
        textView = (TextView)personalCommentHolder.itemView.findViewById(R.id.content);
        // Comment text, video title and cover come from CommentDataStore.comments by position, so
        // that list must have at least as many entries as the rows shown.
        textView.setText(CommentDataStore.comments.get(position).getContent());
        textView = (TextView)personalCommentHolder.itemView.findViewById(R.id.videoContent);
        textView.setText(CommentDataStore.comments.get(position).getVideo().getTitle());
        // A null cover url throws in Uri.parse, the same as the avatar.
        i.b.a.b.f(personalCommentHolder.itemView).n(Uri.parse(CommentDataStore.comments.get(position).getVideo().getCover())).b().w((ImageView)personalCommentHolder.itemView.findViewById(R.id.videoThumb));
        ((RelativeLayout)personalCommentHolder.itemView.findViewById(R.id.videoInfoLayout)).setOnClickListener(new CommentItemClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.sp.video.R.layout.item_personal_comment, parent, false);
        return new PersonalCommentHolder(view);
    }


    /**
     * The context is not stored; only the listener, avatar and nickname are kept.
     */
    public PersonalCommentAdapter(String avatar, String nickName, Context context, OnItemClickListener onItemClickListener) {
        super(CommentDiffCallback.INSTANCE);
        this.listener = onItemClickListener;
        this.avatarUrl = avatar;
        this.nickName = nickName;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * a matches two comments when their video ids are equal, so two comments on one video match,
     * and so do two null ids; b matches only the identical object.
     */
    public static final class CommentDiffCallback extends h.q.a.n_2.d {
        public static final PersonalCommentAdapter.CommentDiffCallback INSTANCE;
        @Override
        public boolean a(Object oldObject, Object newObject) {
            PersonCommentDataBean oldItem = (PersonCommentDataBean) oldObject;
            PersonCommentDataBean newItem = (PersonCommentDataBean) newObject;
            return Objects.equals(oldItem.getVideo().getVideoId(), newItem.getVideo().getVideoId());
        }
        @Override
        public boolean b(Object oldObject, Object newObject) {
            PersonCommentDataBean oldItem = (PersonCommentDataBean) oldObject;
            PersonCommentDataBean newItem = (PersonCommentDataBean) newObject;
            return oldItem == newItem;
        }
        static {
            CommentDiffCallback instance = new CommentDiffCallback();
            INSTANCE = instance;
        }
    }
}
