/*
 * Builds an AppInfoBinding from an inflated root: a static table assigns each of 14 view ids a
 * slot from 1 to 14, ViewDataBinding.mapBindings fills a 15-slot array from the view tree, and the
 * private constructor casts each slot to the type the base constructor expects. Slot 0 is the root
 * ConstraintLayout. The constructor marks a binding pending and requests a rebind;
 * executeBindings() only clears the flag, since no data variables are bound.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

public class AppInfoBindingImpl extends AppInfoBinding {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.webView, 1);
        sViewsWithIds.put(R.id.coverImage, 2);
        sViewsWithIds.put(R.id.view, 3);
        sViewsWithIds.put(R.id.appLogo, 4);
        sViewsWithIds.put(R.id.appName, 5);
        sViewsWithIds.put(R.id.describe, 6);
        sViewsWithIds.put(R.id.guideline, 7);
        sViewsWithIds.put(R.id.tvScore, 8);
        sViewsWithIds.put(R.id.ratingBar, 9);
        sViewsWithIds.put(R.id.starNum, 10);
        sViewsWithIds.put(R.id.download, 11);
        sViewsWithIds.put(R.id.progress, 12);
        sViewsWithIds.put(R.id.downloadProgress, 13);
        sViewsWithIds.put(R.id.close, 14);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public AppInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the array length, the root plus 14 ids; an id not found in the tree leaves its
        // slot null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sViewsWithIds));
    }
    private AppInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes follow the table, e.g. R.id.close was put at 14, so bindings[14] is the close
        // argument and bindings[7] the guideline; reordering the table means changing these casts.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.RatingBar) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[3]
            , (android.webkit.WebView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so the library can look it up from the view.
        setRootTag(root);
        synchronized(this) {
            // The dirtyFlags initializer runs only after the base constructor returns; this
            // replaces its all-ones value with a single bit.
            dirtyFlags = 1L;
        }
        // Runs after dirtyFlags is 1, so hasPendingBindings() reports pending work from here on.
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
            // Any set bit counts as pending, read under the same lock executeBindings() and the constructor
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
