/*
 * Holds one entry with two parallel sets of id, name and description, tagged by bGroup. It also
 * carries active and has-sensor state, a node device number and five boolean flags named light,
 * photocell, motion, daylight and switch. bGroup and the two ids are fixed by the constructor; the
 * other fields change only through setters. No value is validated, so callers decide what each id
 * or name holds.
 */
package net.jaldanix.wirelesslightingcontrol;

public class Item_Group {
    public static final String TAG = "Item_Group";
    /**
     * Package-private and without a setter, so only the constructor or code in this package can
     * change it.
     */
    boolean bGroup = false;

    /**
     * The constructor overwrites both ids with whatever the caller passes, including -1.
     */
    private long lId1 = -1;
    private String strName1;
    private boolean bGroupActive = false;
    /**
     * The constructor takes no first description, so this stays an empty string until setDesc1 is
     * called.
     */
    private String strDesc1 = "";

    private boolean bGroupHasSensor = false;
    private long lId2 = -1;
    private String strName2;
    /**
     * Stays -1 until setNodeDevNo, since the constructor does not set it.
     */
    private long lNodeDevNo = -1;
    private String strDesc2 = "";

    /**
     * All five flags start false and are not set by the constructor; the caller must set each one
     * after construction.
     */
    private boolean bLight = false;
    private boolean bPhotocell = false;
    private boolean bMotion = false;
    private boolean bDaylight = false;
    private boolean bSwitch = false;

    public Item_Group(long lId, long lId2, String strName, String strName2, String strDesc2, boolean bGroup) {
        this.lId1 = lId;
        this.lId2 = lId2;
        this.strName1 = strName;
        this.strName2 = strName2;

        this.strDesc2 = strDesc2;

        this.bGroup = bGroup;
    }

    public boolean getGroup() {
        return bGroup;
    }

    public boolean getGroupActive() {
        return bGroupActive;
    }

    public void setGroupActive(boolean bGroupActive) {
        this.bGroupActive = bGroupActive;
    }

    public boolean getGroupHasSensor() {
        return bGroupHasSensor;
    }

    public void setGroupHasSensor(boolean bGroupHasSensor) {
        this.bGroupHasSensor = bGroupHasSensor;
    }

    public long getId1() {
        return lId1;
    }

    public long getId2() {
        return lId2;
    }

    public String getName1() {
        return strName1;
    }

    public String getDesc1() {
        return strDesc1;
    }

    public String getName2() {
        return strName2;
    }

    public String getDesc2() {
        return strDesc2;
    }

    public long getNodeDevNo() {
        return lNodeDevNo;
    }

    public void setNodeDevNo(long lNodeDevNo) {
        this.lNodeDevNo = lNodeDevNo;
    }

    public void setName1(String strName) {
        this.strName1 = strName;
    }

    public void setDesc1(String strDesc) {
        this.strDesc1 = strDesc;
    }

    public void setName2(String strName) {
        this.strName2 = strName;
    }

    public void setDesc2(String strDesc) {
        this.strDesc2 = strDesc;
    }

    public void setLight(boolean bLight) {
        this.bLight = bLight;
    }

    public void setPhotocell(boolean bPhotocell) {
        this.bPhotocell = bPhotocell;
    }

    public void setMotion(boolean bMotion) {
        this.bMotion = bMotion;
    }

    public void setDaylight(boolean bDaylight) {
        this.bDaylight = bDaylight;
    }

    public void setSwitch(boolean bSwitch) {
        this.bSwitch = bSwitch;
    }

    public boolean getLight() {
        return this.bLight;
    }

    public boolean getPhotocell() {
        return this.bPhotocell;
    }

    public boolean getMotion() {
        return this.bMotion;
    }

    public boolean getDaylight() {
        return this.bDaylight;
    }

    public boolean getSwitch() {
        return this.bSwitch;
    }

}
