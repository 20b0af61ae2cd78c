/*
 * Delays lazyLoad until the view exists and the fragment is marked visible to the user; whichever
 * of the two happens second triggers it. After the load runs, both flags are cleared, so it fires
 * once per created view.
 */
package com.syrerix.videobilibiliplayer.ui.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * 懒加载fragment
 */

public abstract class LazyFragment extends BaseFragment {
    public boolean isUIVisible;//UI 是否可见
    public boolean isViewCreated;//View 是否被创建

    //View 创建完成后，如果 UI 可见，启用懒加载
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        if (isUIVisible) {
            lazyLoad();
            isViewCreated = false;
            isUIVisible = false;
        }
    }


    //设置 UI 可见
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUIVisible = true;
            if (isViewCreated) {
                lazyLoad();
                isViewCreated = false;
                isUIVisible = false;
            }
        } else {
            // Hiding before the view is created cancels a pending load.
            isUIVisible = false;
        }
    }

    //懒加载，只有在 fragment 创建完成之后并且对用户可见才被调用
    public abstract void lazyLoad();
}
