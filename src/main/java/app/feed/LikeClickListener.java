/*
 * Forwards a like tap to the adapter's listener and then tracks the click. It passes the row
 * position along with the holder, its support button and its count view, so the listener can
 * update that row directly.
 */
package app.feed;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Objects;

public class LikeClickListener implements View.OnClickListener {
    public final VideoListAdapter adapter;
    public final int position;
    public final VideoListAdapter.VideoViewHolder holder;

    public LikeClickListener(VideoListAdapter adapter, int position, VideoListAdapter.VideoViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A null listener throws here, and the click is then not tracked.
        Objects.requireNonNull(adapter.listener).onSupport(position, holder, holder.supportButton, holder.supportCountView);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
