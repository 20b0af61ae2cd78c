/*
 * Handles a tap on a comment row's like icon by handing the bound position and that row's like
 * icon and count views to the adapter's current listener, then reporting the click to the
 * analytics auto-tracker.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.video.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class CommentLikeClickListener implements View.OnClickListener {

    public final TextHolder holder;

    public final CommentAdapter owner;

    public final int position;


    public CommentLikeClickListener(CommentAdapter adapter, int position, TextHolder holder) {
        this.owner = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {

        CommentAdapter.CommentActionListener listener = this.owner.listener;

        if (listener != null) {
            int position = this.position;

            // Views are looked up at tap time from the holder kept at bind, so the receiver edits
            // whatever that row shows now.
            ImageView imageView = this.holder.itemView.findViewById(R.id.like);
            TextView textView = this.holder.itemView.findViewById(R.id.commentLikes);
            listener.onLikeClick(position, imageView, textView);

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }
}
