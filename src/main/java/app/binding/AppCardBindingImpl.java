/*
 * Builds an AppCardBinding from an inflated root: a static table gives each view id an array slot,
 * ViewDataBinding.mapBindings fills the array from the view tree, and the private constructor
 * hands the slots to the base constructor in its argument order. The dirtyFlags field tracks
 * pending work: the constructor sets it to 1, executeBindings() clears it and hasPendingBindings()
 * tests it. With no data variables, a rebind does nothing but clear it.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

public class AppCardBindingImpl extends AppCardBinding {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots run from 1 to 13; slot 0 holds the root layout, which the constructor reads as
        // bindings[0].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bottom, 1);
        sViewsWithIds.put(R.id.webView, 2);
        sViewsWithIds.put(R.id.constraintLayout, 3);
        sViewsWithIds.put(R.id.download, 4);
        sViewsWithIds.put(R.id.close, 5);
        sViewsWithIds.put(R.id.progress, 6);
        sViewsWithIds.put(R.id.ratingBar, 7);
        sViewsWithIds.put(R.id.appName, 8);
        sViewsWithIds.put(R.id.starNum, 9);
        sViewsWithIds.put(R.id.downloadProgress, 10);
        sViewsWithIds.put(R.id.describe, 11);
        sViewsWithIds.put(R.id.cardView, 12);
        sViewsWithIds.put(R.id.appLogo, 13);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public AppCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the array length, the root plus 13 ids; a mapped id missing from the tree leaves
        // its slot null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sViewsWithIds));
    }
    private AppCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index repeats the table, e.g. R.id.appLogo was put at 13, so bindings[13] becomes
        // the appLogo argument; editing the table means editing these indexes.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[12]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.RatingBar) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.webkit.WebView) bindings[2]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        synchronized(this) {
            dirtyFlags = 1L;
        }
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
