/*
 * Holds the data for one row of a schedule list, where nRowType says whether the row stands for a
 * schedule entry, a sensor group or a node. The constructor fixes the row type and the entry id
 * and fills time, weekday and event type. Every other field keeps its default until its setter
 * runs. Only the row type and the entry id have no setter, so they stay as constructed. No method
 * validates or converts a value, and each getter returns exactly what was last stored.
 */
package net.jaldanix.wirelesslightingcontrol;

/**
 * Schedule item
 */

public class Item_Schedule {

    public static final  String TAG  = "Item_Node";

    /**
     * Meant to hold one of the SCHEDULE_ROW_TYPE_ constants below. The -1 default equals
     * SCHEDULE_ROW_TYPE_NA, but the only constructor always overwrites it with whatever int it is
     * given, unchecked.
     */
    private int     nRowType        = -1;           // Schedule / SensorGroup / Node
    public  static final int SCHEDULE_ROW_TYPE_NA           = -1;
    public  static final int SCHEDULE_ROW_TYPE_SCHEDULE     = 1;
    public  static final int SCHEDULE_ROW_TYPE_SENSOR_GROUP = 2;
    public  static final int SCHEDULE_ROW_TYPE_NODE         = 3;

    /**
     * Set only by the constructor, so the -1 initializer is always replaced.
     */
    private long    lSGE_Id         = -1;
    private String  strTime;
    /**
     * getWeekday and setWeekday pass it through unchanged.
     */
    private int    nWeekday;
    /**
     * Overwritten by the constructor, so the -1 initializer is never seen; setEventType can change
     * it later.
     */
    private int     nEventType      = -1;
    /**
     * Starts false for every new row and changes only through setScheduleJustRan.
     */
    private boolean bScheduleJustRan= false;
    /**
     * Stays -1 until setDimLevel is called; no range is enforced.
     */
    private int     nDimLevel       = -1;

    private String  strSGName;                      // Sensor group name
    /**
     * Stays -1 unless setSensorGroupId is called.
     */
    private long    lSensorGroupId  = -1;

    private boolean bDetail     = false;
    private boolean bGroupEffective = false;

    /**
     * Node fields start at -1 or null and stay so unless their setters run, which a schedule or
     * sensor-group row may never do.
     */
    private long    lNodeId     = -1;
    private long    lNodeDevNo  = -1;               // Device number
    private String  strNodeName;                    // Node name

    /**
     * Capability flags, each false by default and set independently; nothing stops several from
     * being true at once.
     */
    private boolean bGateway    = false;
    private boolean bLight      = false;
    private boolean bPhotocell  = false;
    private boolean bMotion     = false;
    private boolean bDaylight   = false;
    private boolean bSwitch     = false;
    private String  strNodeDesc;

    private boolean bSwitch_Dimmer     = false;
    private boolean bHide   = false;

    /**
     * Stores the five arguments as given, so a null time stays null until setTime replaces it.
     */
    public Item_Schedule(int nRowType, long lSGE_Id, String strTime, int nWeekday, int nEventType) {
        this.nRowType   = nRowType;
        this.lSGE_Id    = lSGE_Id;
        this.strTime    = strTime;
        this.nWeekday = nWeekday;
        this.nEventType = nEventType;
    }

    public int getRowType() {
        return nRowType;
    }

    public long getSGE_Id() {
        return lSGE_Id;
    }

    public String getTime() {
        return strTime;
    }
    public void setTime(String strTime) {
        this.strTime = strTime;
    }

    public int getWeekday() {
        return nWeekday;
    }
    public void setWeekday(int nWeekday) {
        this.nWeekday = nWeekday;
    }

    public boolean getScheduleJustRan() {
        return bScheduleJustRan;
    }
    public void setScheduleJustRan(boolean bScheduleJustRan) {
        this.bScheduleJustRan = bScheduleJustRan;
    }

    public long getSensorGroupId(){
        return lSensorGroupId;
    }
    public void setSensorGroupId(long lSensorGroupId){
        this.lSensorGroupId = lSensorGroupId;
    }

    public String getSGName() {
        return strSGName;
    }
    public void setSGName(String strSGName) {
        this.strSGName = strSGName;
    }

    public void setDetail(boolean bDetail){
        this.bDetail = bDetail;
    }
    public boolean getDetail(){
        return bDetail;
    }

    public int getEventType() {
        return nEventType;
    }
    public void setEventType(int nEventType) {
        this.nEventType = nEventType;
    }

    public void setDimLevel(int nDimLevel) { this.nDimLevel = nDimLevel; }
    public int getDimLevel() { return nDimLevel; }

    public void setGroupEffective(boolean bGroupEffective) {
        this.bGroupEffective = bGroupEffective;
    }
    public boolean getGroupEffective() {
        return bGroupEffective;
    }

    public long getNodeId(){
        return lNodeId;
    }
    public void setNodeId(long lNodeId){
        this.lNodeId = lNodeId;
    }

    public long getNodeDevNo(){
        return lNodeDevNo;
    }
    public void setNodeDevNo(long lNodeDevNo){
        this.lNodeDevNo = lNodeDevNo;
    }

    public String getNodeName(){
        return strNodeName;
    }
    public void setNodeName(String strNodeName){
        this.strNodeName = strNodeName;
    }

    public void setGateway(boolean bGateway) { this.bGateway = bGateway; }
    public void setLight(boolean bLight)     { this.bLight = bLight; }
    public void setPhotocell(boolean bPhotocell) { this.bPhotocell = bPhotocell; }
    public void setMotion(boolean bMotion)   { this.bMotion = bMotion; }
    public void setDaylight(boolean bDaylight) { this.bDaylight = bDaylight; }
    public void setSwitch(boolean bSwitch) { this.bSwitch = bSwitch; }

    public boolean getGateway() { return bGateway; }
    public boolean getLight()   { return bLight; }
    public boolean getPhotocell() { return bPhotocell; }
    public boolean getMotion()  { return bMotion; }
    public boolean getDaylight() { return bDaylight; }
    public boolean getSwitch() { return bSwitch; }

    public String getNodeDesc() { return strNodeDesc; }
    public void setNodeDesc(String strNodeDesc) { this.strNodeDesc = strNodeDesc; }

    public void setSwitchDimmer(boolean bSwitch_Dimmer) { this.bSwitch_Dimmer = bSwitch_Dimmer; }
    public boolean getSwitchDimmer() { return bSwitch_Dimmer; }

    public void setHide(boolean bHide) { this.bHide = bHide; }
    public boolean getHide() { return bHide; }
}
