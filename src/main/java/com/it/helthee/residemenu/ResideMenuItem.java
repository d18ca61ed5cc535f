package com.it.helthee.residemenu;

/**
 * One row of the side menu: a section header (menu type 1) or an entry with an icon (type 2).
 */
public class ResideMenuItem {

    private String title;
    private int icon;
    private int id;
    private int menuType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }
}
