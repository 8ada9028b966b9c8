/*
 * Menu entry with child menus whose action is stored as a comma-separated string and exposed as an
 * ErpId.
 */
package com.bririzo.merp.remote.dto.response.v7.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpMenu;

import java.util.List;

public class Menu extends ErpMenu {
    private String action;
    private List<Menu> children;

    public String getAction() {
        return action;
    }

    @Override
    public ErpId getActionId() {
        long id = -1L;
        if (action == null) { return ErpId.erpIdWithData(id); }
        try {
            // Takes the second comma-separated part, so "type,42" gives 42. A string with no
            // comma, a non-numeric part or any other exception leaves -1.
            id = Long.parseLong(action.split(",")[1]);
        } catch (Exception ignore) {
        }

        return ErpId.erpIdWithData(id);
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public List<Menu> getChildren() {
        return children;
    }

    public void setChildren(List<Menu> children) {
        this.children = children;
    }
}
