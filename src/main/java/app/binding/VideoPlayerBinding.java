/*
 * Data binding for a video player layout that has no bound variables. The constructor has
 * ViewDataBinding.mapBindings collect the layout's views into a four-slot array and wraps the
 * shimmer include in its own holder. It then clears the binding tags and schedules one rebind.
 * executeBindings() only clears the dirty flag, so after that pass hasPendingBindings() reports
 * false.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

public class VideoPlayerBinding extends PlayerBaseBinding {

    /**
     * Maps layout view IDs to their slots in the array that mapBindings fills. Slots 0 and 1 are
     * not listed here because they come from the tagged root and content views.
     */
    public static final android.util.SparseIntArray viewIds;
    static {
        viewIds = new android.util.SparseIntArray();
        viewIds.put(R.id.layoutShimmer, 2);
        viewIds.put(R.id.surfaceView, 3);
    }
    // non-zero while bindings are pending
    public long dirtyFlags = -1L;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    public final android.widget.RelativeLayout contentLayout;

    public VideoPlayerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, viewIds));
    }

    private VideoPlayerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 holds the include's root view; when the layout lacks it, null is passed instead
        // of a holder.
        super(bindingComponent, root, 0
                , bindings[2] != null ? ShimmerLayoutBinding.bind((android.view.View) bindings[2]) : null
                , (android.view.SurfaceView) bindings[3]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.RelativeLayout) bindings[1];
        this.contentLayout.setTag(null);
        // After the mapBindings tags are cleared, setRootTag records this binding on the root view
        // so the binding can be found from that view.
        setRootTag(root);
        // Marks everything pending, so hasPendingBindings() returns true until executeBindings() runs.
        synchronized(this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
