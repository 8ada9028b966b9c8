/*
 * Stores a menu item in a tree. Each row points to its parent row, and its children come through a
 * foreign collection that the ORM fills from rows whose parent column refers to it. Items carry a
 * display name, a sort order, an ERP identifier and icon data. removeSubItem changes both the
 * in-memory child collection and the database.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririzo.merp.orm.DatabaseTools;

import java.util.Collection;

@DatabaseTable(tableName = "menu_entity")
public class MenuEntity extends BaseEntity {
    /**
     * Public column names let queries elsewhere use the same columns these fields map to.
     */
    public static final String PARENT = "parent";
    public static final String NAME = "name";
    public static final String ORDER = "order";
    public static final String ERP_ID = "erp_id";
    public static final String SUBMENU_ITEMS_LIST = "submenu_list";
    public static final String ICON_ID = "id_icon";
    public static final String ICON_MODULE = "icon_module";

    /**
     * Null for a top-level item. Only the parent's key is stored, so the parent's other fields
     * stay unset unless it is refreshed.
     */
    @DatabaseField(foreign = true, columnName = PARENT)
    private MenuEntity parent;

    /**
     * Not eager, so children are read from the database when the collection is iterated, not when
     * this row is loaded.
     */
    @ForeignCollectionField(eager = false, columnName = SUBMENU_ITEMS_LIST)
    Collection<MenuEntity> submenuList;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = ORDER)
    private int order;

    @DatabaseField(columnName = ERP_ID)
    private String erpId;

    @DatabaseField(columnName =  ICON_ID)
    private String iconId;

    @DatabaseField(columnName = ICON_MODULE)
    private String iconModule;

    public MenuEntity() {
    }

    public MenuEntity(MenuEntity parent, String name, int order, String erpId, String iconId, String iconModule,
                      Collection<MenuEntity> submenuItemsList) {
        this.parent = parent;
        this.name = name;
        this.order = order;
        this.erpId = erpId;
        this.iconId = iconId;
        this.iconModule = iconModule;
        this.submenuList = submenuItemsList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getErpId() {
        return erpId;
    }

    public void setErpId(String erpId) {
        this.erpId = erpId;
    }

    public Collection<MenuEntity> getSubmenuList() {
        return submenuList;
    }

    public void setSubmenuItemsList(Collection<MenuEntity> submenuItemsList) {
        this.submenuList = submenuItemsList;
    }

    public MenuEntity getParent() {
        return parent;
    }

    public void setParent(MenuEntity parent) {
        this.parent = parent;
    }

    public String getIconModule() {
        return iconModule;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconModule(String iconModule) {
        this.iconModule = iconModule;
    }

    /**
     * Remove sub item from the list and from the database
     */
    public void removeSubItem(MenuEntity item) {
        // Needs the child collection to be set, either by the ORM on load or by the constructor.
        // After the no-arg constructor alone it is null and this line throws NullPointerException.
        getSubmenuList().remove(item);
        DatabaseTools.getHelper().getMenuDao().removeMenuItem(item);
    }
}
