/*
 * Flattens the stored menu tree into list rows for a ListView. mRows and mDepths are rebuilt
 * together from the roots, adding a menu's children only while its id is in mExpanded. A click
 * toggles that set and rebuilds the rows, or, for a menu without children, opens its action
 * through LoadHelper. getView indents each row by its depth.
 */
package com.bririzo.merp.ui.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.LoadHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The menu tree as a list: a menu with sub menus drops them down below it on a click, a menu
 * without runs its action.
 */
public class DropdownRootMenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MenuEntity> mRoots;
    /**
     * Ids of expanded menus. An expanded child of a collapsed parent stays in the set, so it
     * reappears expanded when the parent opens again.
     */
    private final Set<Integer> mExpanded = new HashSet<>();
    /**
     * mRows and mDepths are parallel lists: index i holds a visible menu and its nesting depth.
     */
    private final List<MenuEntity> mRows = new ArrayList<>();
    private final List<Integer> mDepths = new ArrayList<>();

    public DropdownRootMenuAdapter(Context context, List<MenuEntity> roots) {
        mContext = context;
        mRoots = roots;
        buildRows();
    }

    private void buildRows() {
        mRows.clear();
        mDepths.clear();
        addRows(mRoots, 0);
    }

    /**
     * Depth first. Example: roots A (children A1, A2) and B, with A expanded, give rows A, A1, A2,
     * B with depths 0, 1, 1, 0.
     */
    private void addRows(Iterable<MenuEntity> menus, int depth) {
        for (MenuEntity menu : menus) {
            mRows.add(menu);
            mDepths.add(depth);
            if (mExpanded.contains(menu.getId()) && menu.getSubmenuList() != null) {
                addRows(menu.getSubmenuList(), depth + 1);
            }
        }
    }

    public void onItemClick(int position) {
        MenuEntity menu = getItem(position);
        if (menu.getSubmenuList() != null && !menu.getSubmenuList().isEmpty()) {
            // Toggle: remove returns false when the id was not expanded, so it is added instead.
            if (!mExpanded.remove(menu.getId())) {
                mExpanded.add(menu.getId());
            }
            buildRows();
            notifyDataSetChanged();
        } else {
            // The erp id is stored as text, so it is parsed back to a number here. Only a value
            // above zero opens an action.
            ErpId actionId = ErpId.erpIdWithData(Long.valueOf(menu.getErpId()));
            if (actionId.longValue() > 0) {
                LoadHelper.callMenuAction(mContext, actionId, null, null);
            }
        }
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public MenuEntity getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, which change whenever a menu is expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        text.setText(getItem(position).getName());
        // 16 dp per level, counting the root as level 1. Example: depth 1 at density 2.0 gives 16
        // × 2 × 2 = 64 px.
        int indent = Math.round(16 * (mDepths.get(position) + 1) * mContext.getResources().getDisplayMetrics().density);
        text.setPadding(indent, text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());
        return convertView;
    }
}
