/*
 * Shows the shopping list layout and sets the action bar title to the shoppinglist string. The
 * host is cast to MainActivity, so the fragment only works inside that activity.
 */
package com.galrefen.recipes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShoppinglistFragment extends Fragment {

    /**
     * The system needs this public no-argument constructor to recreate the fragment.
     */
    public ShoppinglistFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoppinglist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.shoppinglist));
    }
}
