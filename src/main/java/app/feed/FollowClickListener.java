/*
 * Handles a tap on the follow control in a FollowAdapter row. It passes the row position and that
 * row's follow CheckBox to the adapter's listener, then reports the click to Sensors Data.
 */
package app.feed;

import android.view.View;
import android.widget.CheckBox;

import com.syrerix.videobilibiliplayer.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class FollowClickListener implements View.OnClickListener {
    public final FollowAdapter owner;
    public final int position;
    public final UserHolder holder;
    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        FollowAdapter.FollowActionListener listener = owner.listener;
        if(listener != null) {
            // The CheckBox is looked up in the holder's item view at click time, so the listener
            // gets the box of the row this listener was bound to.
            listener.onFollowClick(position, (CheckBox)holder.itemView.findViewById(R.id.follow));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public FollowClickListener(FollowAdapter owner, int position, UserHolder holder) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }
}
