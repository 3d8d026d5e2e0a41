/*
 * A selectable option holding a numeric type, its display title and whether it is chosen.
 */
package com.weltevel.tv.main.bean;

public class CommSwitchBean {
    public int type;
    public String title;
    public boolean isSelect;

    public CommSwitchBean(int type, String title, boolean isSelect) {
        this.type = type;
        this.title = title;
        this.isSelect = isSelect;
    }
}
