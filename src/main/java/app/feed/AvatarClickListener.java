/*
 * Forwards a tap on a feed avatar to the adapter's listener, using the row position captured when
 * this listener was built, then reports the view click to Sensors Data.
 */
package app.feed;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AvatarClickListener implements View.OnClickListener {
    public final VideoListAdapter adapter;
    public final int position;

    public AvatarClickListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    //跳转到个人信息界面
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {

        // With no listener the tap does nothing, but it is still tracked.
        if (adapter.listener != null) {
            adapter.listener.onAvatarClick(position);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
