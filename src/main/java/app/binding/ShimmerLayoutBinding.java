/*
 * Looks up the views of a shimmer placeholder layout by ID and wraps them in a holder with final
 * fields. bind() checks each required view in turn and returns the holder only once all of them
 * are found. The first view that is absent ends the search and raises an exception naming that
 * view's resource, so a caller gets either every view or an exception.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sp.video.R;

public final class ShimmerLayoutBinding {
    public final RelativeLayout rootView;
    public final ShimmerFrameLayout shimmer1;
    public final ShimmerFrameLayout shimmer2;
    public ShimmerLayoutBinding(RelativeLayout rootView, View divider, RelativeLayout rootLayout, ShimmerFrameLayout shimmer1, ShimmerFrameLayout shimmer2) {
        this.rootView = rootLayout;
        this.shimmer1 = shimmer1;
        this.shimmer2 = shimmer2;
    }

    /**
     * rootView must itself be a RelativeLayout, or the cast below throws ClassCastException. If
     * shimmer1 is absent, for example, the message ends with the resource name in
     * package:type/entry form, such as ...:id/shimmer1.
     */
    public static ShimmerLayoutBinding bind(View rootView) {
        int missingId;
        missingId: {
            // divider
            View divider = rootView.findViewById(R.id.divider);
            if (divider == null) {
                missingId = R.id.divider;break missingId;
            }

            RelativeLayout rootLayout = (RelativeLayout) rootView;
            // shimmer1
            ShimmerFrameLayout shimmer1 = rootView.findViewById(R.id.shimmer1);
            if (shimmer1 == null) {
                missingId = R.id.shimmer1;break missingId;
            }

            // shimmer2
            ShimmerFrameLayout shimmer2 = rootView.findViewById(R.id.shimmer2);
            if (shimmer2 == null) {
                missingId = R.id.shimmer2;break missingId;
            }

            return new ShimmerLayoutBinding(rootLayout, divider, rootLayout, shimmer1, shimmer2);
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
