/*
 * Builds a ContentCardBinding from an inflated root: a static table gives eight view ids slots 1
 * to 8, ViewDataBinding.mapBindings fills a 9-slot array, and the private constructor passes each
 * slot, cast, to the base constructor. Slot 0 is the root RelativeLayout. dirtyFlags is set to 1
 * at construction, cleared by executeBindings() and tested by hasPendingBindings().
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

public class ContentCardBindingImpl extends ContentCardBinding {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.parent, 1);
        sViewsWithIds.put(R.id.image, 2);
        sViewsWithIds.put(R.id.close, 3);
        sViewsWithIds.put(R.id.content, 4);
        sViewsWithIds.put(R.id.cardView2, 5);
        sViewsWithIds.put(R.id.appImage, 6);
        sViewsWithIds.put(R.id.appName, 7);
        sViewsWithIds.put(R.id.download, 8);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public ContentCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the array length, the root plus eight ids; an id absent from the tree leaves a null
        // slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sViewsWithIds));
    }
    private ContentCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes mirror the table, e.g. R.id.parent was put at 1, so bindings[1] is the parent
        // argument, which is passed last.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        synchronized(this) {
            dirtyFlags = 1L;
        }
        // Schedules the first rebind; since nothing is bound, it only clears dirtyFlags.
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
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

    // pending rebind flags
    public long dirtyFlags = 0xffffffffffffffffL;
}
