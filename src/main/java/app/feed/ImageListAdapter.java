/*
 * Shows a list of comment media in a RecyclerView and loads each media URL into the row's image
 * view with a center crop. Two flags, set at construction, can hide the image view or the text
 * view of each row as it is created.
 */
package app.feed;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.syrerix.videobilibiliplayer.R;
import com.syrerix.videobilibiliplayer.model.CommentMedia;

import java.util.ArrayList;
import java.util.List;

public final class ImageListAdapter extends RecyclerView.Adapter {
    public boolean hideImage;
    public boolean hideText;
    public List<CommentMedia> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Glide.with(holder.itemView).load(Uri.parse(items.get(position).getMediaUrl())).centerCrop().into((ImageView)holder.itemView.findViewById(R.id.image));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.sp.video.R.layout.item_textimage, parent, false);
        ImageHolder viewHolder = new ImageHolder(view);
        // hideImage takes precedence, so when both flags are true only the image is hidden. The
        // flags are read only when a holder is created, so changing them later affects only new
        // holders.
        if (this.hideImage) {
            ((ImageView)viewHolder.itemView.findViewById(R.id.image)).setVisibility(View.GONE);
        } else if (this.hideText) {
            ((TextView)viewHolder.itemView.findViewById(R.id.text)).setVisibility(View.GONE);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // The constructor may store a null list, and a null list counts as empty here.
        return this.items == null ? 0 : this.items.size();
    }

    public ImageListAdapter(
            boolean hideImage,
            boolean hideText,
            List<CommentMedia> list
    ) {
        super();
        this.hideImage = hideImage;
        this.hideText = hideText;
        this.items = list;
    }
}
