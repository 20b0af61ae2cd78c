/*
 * Sends a tap on a personal comment's video area to the PersonalCommentAdapter's listener with the
 * row position, then reports the click to Sensors Data.
 */
package app.feed;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class CommentItemClickListener implements View.OnClickListener {
    public final PersonalCommentAdapter adapter;
    public final int position;
    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        // The listener is used without a null check, so the adapter must be built with a non-null
        // OnItemClickListener.
        adapter.listener.onItemClick(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public CommentItemClickListener(PersonalCommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
