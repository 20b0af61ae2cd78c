/*
 * Adds nothing to TabLayout but the two-argument constructor that layout inflation calls, so the
 * widget can be named in XML.
 */
package com.syrerix.videobilibiliplayer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The main screen's tab row, a TabLayout; activity_new_main gives it no minimum tab width.
 */
public class MinSpacingTabLayout extends TabLayout {

    public MinSpacingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
