/*
 * Builds a VideoDetailBinding from an inflated root: a static table gives 22 view ids slots 1 to
 * 22, ViewDataBinding.mapBindings fills a 23-slot array from the view tree, and the private
 * constructor casts each slot into the base constructor's argument order. Slot 1 differs from the
 * rest because it is wrapped in a ShimmerLayoutBinding rather than cast. Slot 0 is the root
 * RelativeLayout. The dirtyFlags field records pending work; with no data variables, a rebind only
 * clears it.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

public class VideoDetailBindingImpl extends VideoDetailBinding {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The shimmer include takes slot 1; every other id below maps to a plain view.
        sViewsWithIds.put(R.id.layoutShimmer, 1);
        sViewsWithIds.put(R.id.refreshLayout, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.container, 4);
        sViewsWithIds.put(R.id.statusLayout, 5);
        sViewsWithIds.put(R.id.videoContainer, 6);
        sViewsWithIds.put(R.id.back, 7);
        sViewsWithIds.put(R.id.commentContainer, 8);
        sViewsWithIds.put(R.id.videoInfoLayout, 9);
        sViewsWithIds.put(R.id.videoContent, 10);
        sViewsWithIds.put(R.id.divider, 11);
        sViewsWithIds.put(R.id.avatar, 12);
        sViewsWithIds.put(R.id.nickName, 13);
        sViewsWithIds.put(R.id.date, 14);
        sViewsWithIds.put(R.id.divider2, 15);
        sViewsWithIds.put(R.id.adLayout, 16);
        sViewsWithIds.put(R.id.adImage, 17);
        sViewsWithIds.put(R.id.adTitle, 18);
        sViewsWithIds.put(R.id.adContent, 19);
        sViewsWithIds.put(R.id.commentRefreshLayout, 20);
        sViewsWithIds.put(R.id.commentRecyclerView, 21);
        sViewsWithIds.put(R.id.noMoreData, 22);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public VideoDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the array length, the root plus 22 ids; any id absent from the tree leaves its
        // slot null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sViewsWithIds));
    }
    private VideoDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes come from the table, e.g. R.id.adContent was put at 19, so bindings[19] is the
        // first view argument; the shimmer slot becomes ShimmerLayoutBinding.bind(view) when found
        // and null otherwise, which is why that field is nullable.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[19]
            , (android.widget.ImageView) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[15]
            , bindings[1] != null ? ShimmerLayoutBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[22]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[2]
            , (android.view.View) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root so the library can find it from the view.
        setRootTag(root);
        synchronized(this) {
            // Replaces the all-ones initializer value, which is set only after the base
            // constructor returns, with a single pending bit.
            dirtyFlags = 1L;
        }
        // Schedules the first rebind, which ends in executeBindings() clearing the flag.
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
            // Any nonzero flag means pending work, read under the same lock executeBindings() writes under.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // pending rebind flags
    public long dirtyFlags = 0xffffffffffffffffL;
}
