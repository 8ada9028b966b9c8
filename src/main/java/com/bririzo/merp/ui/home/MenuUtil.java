/*
 * Keeps the server's menu tree in the local database. importMenu fetches the menu, then wipes the
 * stored rows and writes the new tree depth first, with each parent saved before its children.
 * getRootMenus reads back the top level for the side menu. Child menus are reached through each
 * entity's submenu list.
 */
package com.bririzo.merp.ui.home;

import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.orm.dao.MenuDao;
import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpMenu;
import com.bririzo.merp.util.AnalyticsUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The server's menu tree, kept in the database for the side menu.
 */
public class MenuUtil {

    /**
     * Loads the menu of the signed-in user and replaces the stored one. Runs the request in the
     * calling thread, so it must not be called on the main thread.
     *
     * @return true when the menu was loaded and stored
     */
    public static boolean importMenu() {
        // The callback cannot assign a local variable, so the result goes through this holder. It
        // stays false when onSuccess is never called.
        final AtomicBoolean imported = new AtomicBoolean(false);
        ErpService.getInstance().getMenuService().loadMenu(new JsonResponseHandler<ErpGenericResponse<ErpMenu>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpMenu> response) {
                imported.set(storeMenu(response.result));
            }
        }, false);
        // Correct only because loadMenu has already run its callback by the time it returns, as
        // the javadoc requires.
        return imported.get();
    }

    private static boolean storeMenu(ErpMenu root) {
        MenuDao dao = DatabaseTools.getHelper().getMenuDao();
        try {
            // Every stored menu row is deleted before any new row is written, so the table always
            // holds one import only.
            dao.deleteBuilder().delete();
            // A null root or a root without children still counts as success and leaves an empty
            // menu.
            if (root != null && root.getChildren() != null) {
                for (ErpMenu menu : root.getChildren()) {
                    storeItem(dao, null, menu);
                }
            }
            return true;
        } catch (SQLException e) {
            // An SQL error in any delete or insert ends the whole import with false.
            AnalyticsUtil.shared().logError("Unable to store the menu.", e);
            return false;
        }
    }

    private static void storeItem(MenuDao dao, MenuEntity parent, ErpMenu menu) throws SQLException {
        // the action id is kept as the menu's erp id, -1 for menus that only group others
        MenuEntity entity = new MenuEntity(parent, menu.getName(), menu.getSequence(),
                String.valueOf(menu.getActionId().getData()), menu.getWebIconUrl(), menu.getIconModule(), null);
        // The parent is created before its children, so it already has its database id when the
        // children reference it.
        dao.create(entity);
        if (menu.getChildren() != null) {
            for (ErpMenu child : menu.getChildren()) {
                storeItem(dao, entity, child);
            }
        }
    }

    /**
     * @return the top menus, in the server's order
     */
    public static List<MenuEntity> getRootMenus() {
        try {
            // Only rows without a parent are returned, sorted by ascending sequence. A read error
            // gives an empty list, so the drawer shows no menus instead of failing.
            return DatabaseTools.getHelper().getMenuDao().queryBuilder()
                    .orderBy(MenuEntity.ORDER, true)
                    .where().isNull(MenuEntity.PARENT)
                    .query();
        } catch (SQLException e) {
            AnalyticsUtil.shared().logError("Unable to read the menu.", e);
            return new ArrayList<>();
        }
    }
}
