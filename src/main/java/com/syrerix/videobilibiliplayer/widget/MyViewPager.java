/*
 * Lets the owner switch paging off through the public canScroll field, which is checked on every
 * touch event.
 */
package com.syrerix.videobilibiliplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager: while canScroll is false (comment mode) it refuses swipes.
 */
public class MyViewPager extends ViewPager {

    public boolean canScroll = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without asking ViewPager leaves the gesture to the child views, because
        // the pager neither intercepts nor consumes it.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
