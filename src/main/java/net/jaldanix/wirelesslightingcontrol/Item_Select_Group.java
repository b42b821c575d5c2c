/*
 * Pairs a fixed group id and a renamable name with a selection flag that starts false and changes
 * only through setSelected; nothing here keeps the flags of different items exclusive.
 */
package net.jaldanix.wirelesslightingcontrol;

/**
 * Selectable group item
 */
public class Item_Select_Group {

    public static final String TAG = "Item_Node";

    private long lId = -1;
    private String strName;
    private boolean bSelected = false;

    public Item_Select_Group(long lId, String strName){
        this.lId = lId;
        this.strName = strName;
    }

    public long getId() {
        return lId;
    }
    public String getName(){
        return strName;
    }
    public void setName(String strName){
        this.strName = strName;
    }
    public void setSelected(boolean b){
        bSelected = b;
    }
    public boolean getSelected(){
        return bSelected;
    }
}
