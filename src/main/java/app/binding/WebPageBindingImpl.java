/*
 * Builds a WebPageBinding from an inflated root: a table maps three ids to slots 1 to 3,
 * ViewDataBinding.mapBindings fills a 4-slot array with slot 0 as the root RelativeLayout, and the
 * constructor passes the slots to the base class. dirtyFlags marks pending work until
 * executeBindings() clears it.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.sp.video.R;

public class WebPageBindingImpl extends WebPageBinding {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.web_view, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.title_tv, 3);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public WebPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sViewsWithIds));
    }
    private WebPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Layout ids differ from field names, e.g. R.id.title_tv was put at 3, so bindings[3]
        // becomes the title field, and R.id.web_view's slot 1 becomes webView.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.webkit.WebView) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        synchronized(this) {
            // Replaces the all-ones initializer value with one pending bit.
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
