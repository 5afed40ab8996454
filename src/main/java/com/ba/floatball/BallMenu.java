package com.ba.floatball;

/**
 * One entry of the "ballMenus" option: {"icon": ..., "tag": ...}.
 */
public class BallMenu {

    // 菜单项图标
    private String icon;
    // 点击时回传给JS的标记
    private String tag;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
