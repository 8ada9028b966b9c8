/*
 * Side-menu list. Its adapter is built once from the stored top-level menus, and row clicks are
 * handed to the adapter, which expands the row or runs its action.
 */
package com.bririzo.merp.ui.home.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.bririzo.merp.ui.home.MenuUtil;
import com.bririzo.merp.ui.home.adapters.DropdownRootMenuAdapter;

/**
 * Side menu with the server's menus.
 */
public class DropDownMenuRootFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new DropdownRootMenuAdapter(getActivity(), MenuUtil.getRootMenus()));
    }

    /**
     * The adapter keeps the expansion state, so the click only passes on the position.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((DropdownRootMenuAdapter) getListAdapter()).onItemClick(position);
    }
}
