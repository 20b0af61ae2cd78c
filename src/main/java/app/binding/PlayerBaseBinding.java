/*
 * Abstract data-binding base for a player layout with a shimmer placeholder and a SurfaceView; the
 * common arguments go to ViewDataBinding.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PlayerBaseBinding extends ViewDataBinding {
    public PlayerBaseBinding(Object bindingComponent, View root, int localFieldCount, ShimmerLayoutBinding layoutShimmer, android.view.SurfaceView surfaceView) {
        super(bindingComponent, root, localFieldCount);
    }
}
