package com.application.xeropan.fallback.fragments;

import android.support.v4.app.Fragment;

/**
 * The slot for a fallback level map in the fallback island's main container. The fallback host
 * shows the level map as LevelListFragment, so this fragment has no views; clear() is what the
 * host calls before it removes the container's fragment.
 */
public class FallbackMapFragment extends Fragment {

    public void clear() {
    }
}
