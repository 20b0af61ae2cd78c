package com.syrerix.videobilibiliplayer.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * The app's base fragment, which LazyFragment extends.
 */
public abstract class BaseFragment extends Fragment {
}
