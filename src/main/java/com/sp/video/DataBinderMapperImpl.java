// The app's layout-to-binding map, which the data-binding runtime loads by the app's package name.
package com.sp.video;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.AppCardBindingImpl;
import app.binding.AppInfoBindingImpl;
import app.binding.ContentCardBindingImpl;
import app.binding.VideoDetailBindingImpl;
import app.binding.VideoListBindingImpl;
import app.binding.VideoPlayerBinding;
import app.binding.WebPageBindingImpl;

/**
 * Returns the binding class for an inflated layout id. The data-binding runtime calls
 * getDataBinder after inflating a layout that has binding tags.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each branch builds a new binding for the given view; nothing is cached between calls.
        if (layoutId == R.layout.fragment_landing) {
            return new AppCardBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_land) {
            return new AppInfoBindingImpl(component, view);
        } else if (layoutId == R.layout.dialog_inter) {
            return new ContentCardBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_gx) {
            return new VideoDetailBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_personal || layoutId == R.layout.fragment_personal_support) {
            return new VideoListBindingImpl(component, view);
        } else if (layoutId == R.layout.test_activity) {
            return new VideoPlayerBinding(component, view);
        } else if (layoutId == R.layout.activity_web) {
            return new WebPageBindingImpl(component, view);
        }
        // Any other layout id has no binding here, and the caller receives null.
        return null;
    }
}
