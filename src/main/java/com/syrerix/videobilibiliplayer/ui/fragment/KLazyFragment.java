/*
 * Defers a subclass's data loading until its view exists and it is marked visible, in either
 * order, and calls lazyLoad at that moment. onViewCreated and setUserVisibleHint each set their
 * own flag and fire when the other is already set, then clear both. A later visible hint then
 * triggers no further load until onViewCreated runs again while the visible flag is set. Lifecycle
 * and visibility changes are also forwarded to the analytics tracker.
 */
package com.syrerix.videobilibiliplayer.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

public abstract class KLazyFragment extends Fragment {
    private HashMap viewCache;
    private boolean isUIVisible;
    private boolean isViewCreated;

    // Runs once both the view exists and the fragment is visible to the user.
    public abstract void lazyLoad();

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        this.isViewCreated = true;
        // Visible-first case: setUserVisibleHint(true) arrived before the view existed, so the
        // load happens now.
        if (this.isUIVisible) {
            lazyLoad();
            // Both flags are cleared so that the load runs once per view creation.
            this.isViewCreated = false;
            this.isUIVisible = false;
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.isUIVisible = true;
            if (this.isViewCreated) {
                lazyLoad();
                this.isViewCreated = false;
                this.isUIVisible = false;
            }
        } else {
            // A hide cancels a pending visible-first load; the view flag is kept, so a later
            // visible hint still loads into the existing view.
            this.isUIVisible = false;
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that is gone can no longer be loaded into until it is created again.
        this.isViewCreated = false;
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override // androidx.fragment.app.Fragment
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }
}
