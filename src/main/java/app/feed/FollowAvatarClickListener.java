/*
 * Forwards an avatar tap in a follow row to the adapter's current listener with the position fixed
 * at bind time, skipping it when no listener is set, and always reports the click to analytics.
 */
package app.feed;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class FollowAvatarClickListener implements View.OnClickListener {

    public final FollowAdapter owner;

    public final int position;

    public FollowAvatarClickListener(FollowAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        FollowAdapter.FollowActionListener listener = this.owner.listener;
        if (listener != null) {
            listener.onAvatarClick(this.position);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
