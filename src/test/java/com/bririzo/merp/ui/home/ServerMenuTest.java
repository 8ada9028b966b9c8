package com.bririzo.merp.ui.home;

import static org.junit.Assert.assertEquals;

import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.orm.dao.MenuDao;
import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.ui.home.adapters.DropdownRootMenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's menu tree in the side menu opens level by level down to the menu that runs an action. */
@RunWith(RobolectricTestRunner.class)
public class ServerMenuTest {

    @Test
    public void aSectionOfAnAppOpensItsMenus() throws Exception {
        MenuDao dao = DatabaseTools.getHelper().getMenuDao();
        MenuEntity app = new MenuEntity(null, "Inventory", 1, "-1", null, null, null);
        dao.create(app);
        MenuEntity section = new MenuEntity(app, "Operations", 1, "-1", null, null, null);
        dao.create(section);
        dao.create(new MenuEntity(section, "Transfers", 1, "12", null, null, null));

        DropdownRootMenuAdapter menu = new DropdownRootMenuAdapter(RuntimeEnvironment.getApplication(), MenuUtil.getRootMenus());
        menu.onItemClick(0);
        assertEquals("Operations", menu.getItem(1).getName());
        menu.onItemClick(1);
        assertEquals(3, menu.getCount());
        assertEquals("Transfers", menu.getItem(2).getName());
    }
}
