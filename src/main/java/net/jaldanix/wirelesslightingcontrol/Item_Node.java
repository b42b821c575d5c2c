/*
 * Holds one node's id, device number, name and description, five boolean flags, its states, dim
 * flags and levels, three integer readings and a selected mark. Each setter stores its argument
 * unchanged and each getter returns it, with no range checks, so a dim level or reading can take
 * any int. Only id, name and description come from the constructor; everything else keeps its
 * field default until a setter runs. The state and reading fields are package-private, so
 * same-package code can read or write them directly without the accessors.
 */
package net.jaldanix.wirelesslightingcontrol;

public class Item_Node {
    public static final String TAG = "Item_Node";

    /**
     * setId and setDevNo accept any long, including -1 again.
     */
    private long lId = -1;
    private long lDevNo = -1;
    private String strName;
    private String strDesc;

    /**
     * Private, so unlike the state fields below, these change only through their setters; all
     * start false.
     */
    private boolean bLight = false;
    private boolean bPhotocell = false;
    private boolean bMotion = false;
    private boolean bDaylight = false;
    private boolean bSwitch = false;

    /**
     * Changed only through setSelected, and false for every new node.
     */
    private boolean bSelected = false;

    /**
     * Package-private like the rest of this block, so assignments from elsewhere in the package
     * skip the setters. Dim levels start at 0 and states at false.
     */
    boolean bLightDimFlag = false;
    int nLightDimLevel = 0;
    boolean bLightState = false;

    boolean bSwitchState = false;
    boolean bSwitchDimFlag = false;
    int nSwitchDimLevel = 0;
    int nPhotocelDimLevel = 0;
    boolean bDaylightState = false;
    boolean bMotionState = false;

    /**
     * bAC and bIV are private and false until set.
     */
    private boolean bAC = false;
    private boolean bIV = false;
    /**
     * The three readings start at -1, which lets code tell an unset value from a real zero. The
     * accessors store and return the int as given, so any scaling the suffixes suggest is applied
     * outside this class.
     */
    int nI_value1000 = -1;
    int nV_value100 = -1;
    int nPF_value1000 = -1;

    /**
     * lDevNo stays -1 and every flag stays false after construction; setDevNo and the flag setters
     * fill them in.
     */
    public Item_Node(long lId, String strName, String strDesc) {
        this.lId = lId;
        this.strName = strName;
        this.strDesc = strDesc;
    }

    public long getId() {
        return lId;
    }

    public void setId(long lId) {
        this.lId = lId;
    }

    public long getDevNo() {
        return lDevNo;
    }

    public void setDevNo(long lDevNo) {
        this.lDevNo = lDevNo;
    }

    public String getName() {
        return strName;
    }

    public String getDesc() {
        return strDesc;
    }

    public void setName(String strName) {
        this.strName = strName;
    }

    public void setDesc(String strDesc) {
        this.strDesc = strDesc;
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

    public void setLightDimFlag(boolean bLightDimFlag) {
        this.bLightDimFlag = bLightDimFlag;
    }

    public void setLightDimLevel(int nLightDimLevel) {
        this.nLightDimLevel = nLightDimLevel;
    }

    public void setLightState(boolean bLightState) {
        this.bLightState = bLightState;
    }

    public boolean getLightDimFlag() {
        return this.bLightDimFlag;
    }

    public int getLightDimLevel() {
        return this.nLightDimLevel;
    }

    public boolean getLightState() {
        return this.bLightState;
    }

    public void setSwitchState(boolean bSwitchState) {
        this.bSwitchState = bSwitchState;
    }

    public void setSwitchDimFlag(boolean bSwitchDimFlag) {
        this.bSwitchDimFlag = bSwitchDimFlag;
    }
    public void setSwitchDimLevel(int nSwitchDimLevel) {
        this.nSwitchDimLevel = nSwitchDimLevel;
    }


    public boolean getSwitchState() {
        return this.bSwitchState;
    }

    public boolean getSwitchDimFlag() {
        return this.bSwitchDimFlag;
    }

    public int getSwitchDimLevel() {
        return this.nSwitchDimLevel;
    }

    public void setPhotocelDimLevel(int nPhotocelDimLevel) {
        this.nPhotocelDimLevel = nPhotocelDimLevel;
    }

    public int getPhotocelDimLevel() {
        return this.nPhotocelDimLevel;
    }

    public void setMotionState(boolean bMotionState) {
        this.bMotionState = bMotionState;
    }

    public boolean getMotionState() {
        return this.bMotionState;
    }


    public void setDaylightState(boolean bDaylightState) {
        this.bDaylightState = bDaylightState;
    }

    public boolean getDaylightState() {
        return this.bDaylightState;
    }


    public void setAC(boolean bAC) {
        this.bAC = bAC;
    }

    public boolean getAC() {
        return this.bAC;
    }

    public void setIV(boolean bIV) {
        this.bIV = bIV;
    }

    public boolean getIV() {
        return this.bIV;
    }

    public void setI_value1000(int nI_value1000) {
        this.nI_value1000 = nI_value1000;
    }

    public int getI_value1000() {
        return this.nI_value1000;
    }


    public void setV_value100(int nV_value100) {
        this.nV_value100 = nV_value100;
    }

    public int getV_value100() {
        return this.nV_value100;
    }

    public void setPF_value1000(int nPF_value1000) {
        this.nPF_value1000 = nPF_value1000;
    }

    public int getPF_value1000() {
        return this.nPF_value1000;
    }




    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }

    public boolean getSelected() {
        return this.bSelected;
    }

}
