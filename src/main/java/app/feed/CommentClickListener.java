/*
 * Forwards a tap on the comment button to the adapter's listener, using the row position fixed at
 * construction, then reports the view click to Sensors Data.
 */
package app.feed;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Objects;

public class CommentClickListener implements View.OnClickListener {
    public final VideoListAdapter adapter;
    public final int position;

    public CommentClickListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Unlike the avatar tap, a missing listener throws NullPointerException here instead of
        // being skipped, and the click then goes untracked.
        Objects.requireNonNull(adapter.listener).onComment(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
