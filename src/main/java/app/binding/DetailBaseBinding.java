/*
 * Abstract data-binding base for a screen with a refresh layout, a list, a status view, and video
 * and comment containers; its constructor hands the binding component, root and local field count
 * to ViewDataBinding.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class DetailBaseBinding extends ViewDataBinding {
    public DetailBaseBinding(Object bindingComponent, View root, int localFieldCount, androidx.constraintlayout.widget.ConstraintLayout commentContainer, android.widget.RelativeLayout container, androidx.recyclerview.widget.RecyclerView recyclerView, com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout, android.view.View statusLayout, android.widget.FrameLayout videoContainer) {
        super(bindingComponent, root, localFieldCount);
    }
}
