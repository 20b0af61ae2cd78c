/*
 * Builds a VideoListBinding from an inflated root: a static table gives 23 view ids slots 1 to 23,
 * ViewDataBinding.mapBindings fills a 24-slot array from the view tree, and the private
 * constructor casts each slot to the type and position the base constructor expects. Slot 0 is the
 * root RelativeLayout. The constructor marks one binding pending and requests a rebind;
 * executeBindings() only clears dirtyFlags because no data variables are bound.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

public class VideoListBindingImpl extends VideoListBinding {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots start at 1 because the constructor reads the root from slot 0.
        sViewsWithIds.put(R.id.refreshLayout, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.statusLayout, 4);
        sViewsWithIds.put(R.id.videoContainer, 5);
        sViewsWithIds.put(R.id.back, 6);
        sViewsWithIds.put(R.id.commentContainer, 7);
        sViewsWithIds.put(R.id.videoInfoLayout, 8);
        sViewsWithIds.put(R.id.videoContent, 9);
        sViewsWithIds.put(R.id.divider, 10);
        sViewsWithIds.put(R.id.avatar, 11);
        sViewsWithIds.put(R.id.nickName, 12);
        sViewsWithIds.put(R.id.date, 13);
        sViewsWithIds.put(R.id.divider2, 14);
        sViewsWithIds.put(R.id.adLayout, 15);
        sViewsWithIds.put(R.id.adImage, 16);
        sViewsWithIds.put(R.id.adTitle, 17);
        sViewsWithIds.put(R.id.adContent, 18);
        sViewsWithIds.put(R.id.commentRefreshLayout, 19);
        sViewsWithIds.put(R.id.commentRecyclerView, 20);
        sViewsWithIds.put(R.id.noMoreData, 21);
        sViewsWithIds.put(R.id.loadingLayout, 22);
        sViewsWithIds.put(R.id.noDataLayout, 23);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public VideoListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 is the array length, the root plus 23 ids; an id not present in the tree leaves its
        // slot null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sViewsWithIds));
    }
    private VideoListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes mirror the table, e.g. R.id.loadingLayout was put at 22, so bindings[22] is the
        // loadingLayout argument and bindings[23] the noDataLayout one; changing a table entry
        // means changing its cast here.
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
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root so the library can find it from the view.
        setRootTag(root);
        synchronized(this) {
            // The dirtyFlags initializer sets all bits only after the base constructor returns;
            // this narrows it to one pending bit.
            dirtyFlags = 1L;
        }
        // Schedules the first rebind, which ends in executeBindings().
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
            // Any set bit means pending work, read under the lock that executeBindings() and the constructor
            // write under.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // pending rebind flags
    public long dirtyFlags = 0xffffffffffffffffL;
}
