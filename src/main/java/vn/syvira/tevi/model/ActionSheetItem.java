/*
 * One action sheet entry: an icon resource id, 0 when unset, and a title.
 */
package vn.syvira.tevi.model;

public class ActionSheetItem {

    public int iconResId = 0;
    public String title = "";
}
