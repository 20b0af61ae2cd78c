/*
 * Wraps the video list layout's 24 views for data binding without binding any variables. The
 * constructor maps view ids to slots, hands each slot's view to the parent in a fixed order, tags
 * the root, marks the binding dirty and requests a rebind. executeBindings then only clears the
 * dirty flag, so hasPendingBindings is true from construction until the first executeBindings
 * call.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

/**
 * Binding for a layout with 24 view slots. Slot 0 is the root, and slots 1 to 23 come from
 * viewIds. All 23 mapped views are handed to the parent constructor.
 */
public class VideoListLayoutBindingImpl extends VideoListLayoutBinding {

    /**
     * Maps each view id to its slot in the bindings array. These slot numbers must match the
     * indices cast in the private constructor.
     */
    public static final android.util.SparseIntArray viewIds;
    static {
        // Only the numbers matter, not the order of the puts. mapBindings places the view with
        // each id at its slot, and a slot whose id is absent from the inflated layout stays null.
        viewIds = new android.util.SparseIntArray();
        viewIds.put(R.id.refreshLayout, 1);
        viewIds.put(R.id.recyclerView, 2);
        viewIds.put(R.id.container, 3);
        viewIds.put(R.id.statusLayout, 4);
        viewIds.put(R.id.videoContainer, 5);
        viewIds.put(R.id.back, 6);
        viewIds.put(R.id.commentContainer, 7);
        viewIds.put(R.id.videoInfoLayout, 8);
        viewIds.put(R.id.videoContent, 9);
        viewIds.put(R.id.divider, 10);
        viewIds.put(R.id.avatar, 11);
        viewIds.put(R.id.nickName, 12);
        viewIds.put(R.id.date, 13);
        viewIds.put(R.id.divider2, 14);
        viewIds.put(R.id.adLayout, 15);
        viewIds.put(R.id.adImage, 16);
        viewIds.put(R.id.adTitle, 17);
        viewIds.put(R.id.adContent, 18);
        viewIds.put(R.id.commentRefreshLayout, 19);
        viewIds.put(R.id.commentRecyclerView, 20);
        viewIds.put(R.id.noMoreData, 21);
        viewIds.put(R.id.loadingLayout, 22);
        viewIds.put(R.id.noDataLayout, 23);
    }
    // non-zero while bindings are pending
    public long dirtyFlags = -1L;
    /**
     * The layout's root view, which is slot 0 of the bindings array and not one of the views in
     * viewIds.
     */
    public final android.widget.RelativeLayout rootView;

    public VideoListLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 24 is the root slot 0 plus the 23 ids in viewIds. It must stay one above the highest
        // slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, viewIds));
    }

    private VideoListLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is cast from a fixed slot. If viewIds and this list change out of step, a
        // view of the wrong type fails its cast, or two views of the same type swap silently.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[18]
                , (android.widget.ImageView) bindings[16]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
                , (android.widget.TextView) bindings[17]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.RelativeLayout) bindings[7]
                , (androidx.recyclerview.widget.RecyclerView) bindings[20]
                , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[19]
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.TextView) bindings[13]
                , (android.view.View) bindings[10]
                , (android.view.View) bindings[14]
                , (android.widget.LinearLayout) bindings[22]
                , (android.widget.TextView) bindings[12]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.TextView) bindings[21]
                , (androidx.recyclerview.widget.RecyclerView) bindings[2]
                , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[1]
                , (android.view.View) bindings[4]
                , (android.widget.FrameLayout) bindings[5]
                , (android.widget.TextView) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
        );
        // Slot 0 holds the root view, so the layout's root must be a RelativeLayout or this cast
        // throws.
        this.rootView = (android.widget.RelativeLayout) bindings[0];
        // Clearing the root's tag removes the layout tag that mapBindings read. setRootTag then
        // stores this binding on root, so the binding can be found from the view later.
        this.rootView.setTag(null);
        setRootTag(root);
        // The lock matches the one used in executeBindings() and hasPendingBindings(). The initial -1
        // is replaced by 1, so hasPendingBindings() reports pending work until executeBindings() clears it.
        synchronized(this) {
            dirtyFlags = 1L;
        }
        // requestRebind schedules executeBindings for a later frame rather than running it now.
        requestRebind();
    }

    @Override
    public void executeBindings() {
        // No variables are bound, so executing the bindings only clears the flags under the shared
        // lock.
        synchronized(this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // dirtyFlags is read under the same lock that executeBindings writes it with, so a call
        // from another thread sees the cleared value.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
