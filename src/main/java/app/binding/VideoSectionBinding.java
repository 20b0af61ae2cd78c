/*
 * Data binding for a section screen that has no bound variables. mapBindings fills a seven-slot
 * array in which slot 0 is the tagged root and slots 1 to 6 follow the ID table below. The
 * constructor passes those views to the base class in its parameter order, which is not the slot
 * order. It then marks the binding dirty and requests one rebind, which executeBindings()
 * completes by only clearing the flag.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

public class VideoSectionBinding extends DetailBaseBinding {

    /**
     * Each slot number here must match the index read in the private constructor. For example,
     * commentContainer is slot 6, and it becomes the base class's first view argument.
     */
    public static final android.util.SparseIntArray viewIds;
    static {
        viewIds = new android.util.SparseIntArray();
        viewIds.put(R.id.refreshLayout, 1);
        viewIds.put(R.id.recyclerView, 2);
        viewIds.put(R.id.container, 3);
        viewIds.put(R.id.statusLayout, 4);
        viewIds.put(R.id.videoContainer, 5);
        viewIds.put(R.id.commentContainer, 6);
    }
    // non-zero while bindings are pending
    public long dirtyFlags = -1L;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public VideoSectionBinding(DataBindingComponent bindingComponent, View root) {
        // The 7 is the array size: one root slot plus the six IDs in viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, viewIds));
    }

    private VideoSectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because this binding observes no fields.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
                , (android.widget.RelativeLayout) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[2]
                , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[1]
                , (android.view.View) bindings[4]
                , (android.widget.FrameLayout) bindings[5]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the root's binding tag before setRootTag leaves the binding stored on the root
        // as the only tag.
        this.rootLayout.setTag(null);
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
