/*
 * Routes clicks on a comment row to the owning adapter's listener, with the stored mode choosing
 * between avatar and reply clicks for the stored row index, and then reports each handled click to
 * the Sensors Data auto-track helper.
 */
package app.feed;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class OptionClickListener implements View.OnClickListener {
    public final int mode;
    public final int index;
    /**
     * Cast to CommentAdapter on every click, so it must be one.
     */
    public final Object owner; // CommentAdapter

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                CommentAdapter adapter = (CommentAdapter) owner;
                // With no listener set, the click is dropped but still tracked below.
                if (adapter.listener != null) {
                    adapter.listener.onAvatarClick(index);
                }
                break;
            case 1:
                adapter = (CommentAdapter) owner;
                if (adapter.listener != null) {
                    adapter.listener.onReplyClick(index);
                }
                break;
            default:
                throw null;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public OptionClickListener(int mode, int index, Object owner) {
        this.mode = mode;
        this.index = index;
        this.owner = owner;
    }
}
