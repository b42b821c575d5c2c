/*
 * Defines and seeds the SQLite database of a wireless lighting controller: ten tables form a
 * hierarchy Site → Subsite → GatewayGroup → WirelessNode, plus sensor groups, schedule groups,
 * timed schedule events and links from each event to sensor groups. SQLiteOpenHelper calls
 * onCreate when the database file is new and onUpgrade when the constructor's version is higher
 * than the stored one; upgrade drops every table and rebuilds it, so stored rows are lost.
 * create_demo_data needs the tables to exist and inserts parents before children, because each
 * child row stores the row id that insert returned for its parent.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

public class Class_DBHelper extends SQLiteOpenHelper {
	/**
	 * Tag for the Log.i trace that each step writes.
	 */
	private static String TAG = "Class_DBHelper";
	/**
	 * The constructor takes its version as an argument, and SQLiteOpenHelper compares that
	 * argument, not this field, with the version stored in the file.
	 */
	public static final int VERSION = 1;

	/**
	 * The framework opens or creates the database only on the first getWritableDatabase or
	 * getReadableDatabase call, so onCreate and onUpgrade do not run here.
	 */
	public Class_DBHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(ctx, name, factory, version);
		Log.i(TAG, "Class_DBHelper()");
	}

	/**
	 * The framework runs this inside a transaction the first time the file is opened, so a failing
	 * CREATE rolls back the whole schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate()");
		create_db(db);
	}

	/**
	 * Both version numbers are ignored: any increase wipes all tables. The drop has to come first,
	 * because the CREATE TABLE statements have no IF NOT EXISTS and would fail on existing tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade()");
		drop_all_tables(db);
		create_db(db);
	}

	/**
	 * Parent links such as Parent_Site_ID are plain INTEGER columns with no foreign key, so the
	 * database does not check them and does not cascade deletes; keeping them consistent falls to
	 * the inserting code.
	 */
	private void create_db(SQLiteDatabase db) {
		Log.i(TAG, "create_db()");

		db.execSQL("CREATE TABLE Site (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , Name VARCHAR, Active INTEGER)");
		
		db.execSQL("CREATE TABLE Subsite (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , Name VARCHAR, Parent_Site_ID INTEGER, Active INTEGER)");

		db.execSQL("CREATE TABLE GatewayGroup (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , Name VARCHAR, Parent_Subsite_ID INTEGER, Active INTEGER)");

		// One table holds every device kind, and the *_Flag columns pick its roles.
		// Commission_Date is declared DATETIME, but the demo stores milliseconds since the epoch
		// as a long, which SQLite keeps as an integer.
		db.execSQL("CREATE TABLE WirelessNode (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , Active INTEGER," +
				"Name VARCHAR, Description VARCHAR, Device_Number INTEGER, IP_Address VARCHAR, GatewayGroup_ID INTEGER, Commission_Date DATETIME," +
				" Gateway_Flag INTEGER, Fixture_Flag INTEGER, Fixture_Max_Wattage INTEGER, Fixture_Highend_Trim_Percentage INTEGER, Fixture_Dimmable_Flag INTEGER," +
				" Fixture_Dimmable_Level INTEGER, Photocell_Flag INTEGER, Motion_Sensor_Flag INTEGER," +
				" Motion_Sensor_On_State_Hold_Time INTEGER, Motion_Sensor_Standby_Light_Level INTEGER," +
				" Daylight_Sensor_Flag INTEGER, Daylight_Zone INTEGER," +
				" Wall_Switch_Flag INTEGER, Wall_Switch_State INTEGER," +
				" Wall_Switch_Dimmer_Flag INTEGER, Wall_Switch_Dimming_Percentage INTEGER) ");
		
		// Schedule groups hang off a Subsite, while sensor groups hang off a GatewayGroup.
		db.execSQL("CREATE TABLE ScheduleGroup (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , Name VARCHAR, Subsite_ID INTEGER)");

		// A member row carries both a SensorGroup_ID and a WirelessNode_ID column, so one row can
		// point at a group, a single node or both.
		db.execSQL("CREATE TABLE ScheduleGroupMember (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , Name VARCHAR, ScheduleGroup_ID INTEGER, SensorGroup_ID INTEGER, WirelessNode_ID INTEGER)");

		db.execSQL("CREATE TABLE SensorGroup (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , Name VARCHAR, GatewayGroup_ID INTEGER)");

		// No uniqueness constraint on SensorGroup_ID plus WirelessNode_ID, so one node can belong
		// to several groups, as fixtures 31–33 do in the demo.
		db.execSQL("CREATE TABLE SensorGroupMember (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , SensorGroup_ID INTEGER, WirelessNode_ID INTEGER, Sensor_Status INTEGER)");

		// Event_Trigger_Time is text; the demo writes it as "HH:MM", for example "08:00".
		db.execSQL("CREATE TABLE ScheduleGroupEvent (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , ScheduleGroup_ID INTEGER," +
				" Time_Zone INTEGER, Event_Weekday INTEGER, Event_Trigger_Time VARCHAR, Event_Repeat_Flag INTEGER, Event_Status INTEGER," +
				" Event_Type INTEGER, Dim_Level INTEGER)");

		// Link table: one row per event and sensor group, with its own Event_Type and Dim_Level
		// that can differ from the parent event's values.
		db.execSQL("CREATE TABLE ScheduleGroupEventSensorGroupEvent (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , ScheduleGroupEvent_ID INTEGER," +
				" SensorGroup_ID INTEGER, Event_Type INTEGER, Dim_Level INTEGER)");		
	}
	
	/**
	 * IF EXISTS lets this run against a partial or empty schema without throwing.
	 */
	void drop_all_tables(SQLiteDatabase db) {
		Log.i(TAG, "drop_all_tables()");

		db.execSQL("DROP TABLE IF EXISTS Site ");		
		
		db.execSQL("DROP TABLE IF EXISTS Subsite ");
		
		db.execSQL("DROP TABLE IF EXISTS GatewayGroup ");
		
		db.execSQL("DROP TABLE IF EXISTS WirelessNode ");
		
		db.execSQL("DROP TABLE IF EXISTS ScheduleGroup ");
		
		db.execSQL("DROP TABLE IF EXISTS ScheduleGroupMember ");
		
		db.execSQL("DROP TABLE IF EXISTS SensorGroup ");
		
		db.execSQL("DROP TABLE IF EXISTS SensorGroupMember ");
		
		db.execSQL("DROP TABLE IF EXISTS ScheduleGroupEvent ");
		
		db.execSQL("DROP TABLE IF EXISTS ScheduleGroupEventSensorGroupEvent ");
	}
	
	/**
	 * Not wrapped in a transaction, so several rows of a failed run stay in place. insert returns
	 * -1 instead of throwing, and that -1 would then be stored as the parent id of later rows.
	 * Calling it twice duplicates every row, since no column is unique.
	 */
	public void create_demo_data(SQLiteDatabase db)
	{
		Log.i(TAG, "create_demo_data()");
		
		// One ContentValues is reused for the inline rows; clearing it before each row keeps keys
		// from the previous table out of the next insert.
		ContentValues cv = new ContentValues();
		
		long site_id;
		long subsite_id;
		long gateway_group_id;
		
		long w_sw_1_node_id;
		long w_sw_2_node_id;
		
		long dl_sns_3_node_id;
		long dl_sns_4_node_id;
		
		long fixture_11_node_id;
		long fixture_12_node_id;
		long fixture_13_node_id;
		
		long fixture_31_node_id;
		long fixture_32_node_id;
		long fixture_33_node_id;
		
		long fixture_41_node_id;
		long fixture_42_node_id;
		long fixture_43_node_id;
		
		long sensor_group_a1_id;
		long sensor_group_pz1_id;		
		long sensor_group_sz1_id;
		
		long schedule_group_wcs1_id;
		
		long schedule_group_event_a1_01_id;
		long schedule_group_event_a1_02_id;
		long schedule_group_event_a1_03_id;
				
		//site
		cv.put("Name", "Default Site");
		cv.put("Active", 1);
		// Row id of the new Site, used as Parent_Site_ID below.
		site_id = db.insert("Site", null, cv);
		
		//subsite
		cv.clear();
		cv.put("Name", "Default Subsite");
		cv.put("Parent_Site_ID", site_id);
		cv.put("Active", 1);
		subsite_id = db.insert("Subsite", null, cv);		

		//gateway group
		cv.clear();
		cv.put("Name", "Default Gateway");
		cv.put("Parent_Subsite_ID", subsite_id);
		cv.put("Active", 1);
		gateway_group_id = db.insert("GatewayGroup", null, cv);

		// Create a(n) GatewayNode
		cv.clear();
		cv.put("Active", 1);
		// Builds "Primary Gateway (0)". This node's row id is not kept, because no group or link
		// refers to the gateway.
		cv.put("Name", "Primary Gateway " + "(" + 0 + ")");
		cv.put("Description", "Node " + 0 + " desc");
		cv.put("Device_Number", 0);
		cv.put("IP_Address", "127.0.0.1");
		cv.put("GatewayGroup_ID", gateway_group_id);
		// Each row takes its own current time in milliseconds, so commission dates differ slightly
		// from row to row.
		cv.put("Commission_Date", new Date().getTime());
		cv.put("Gateway_Flag", 1);
		cv.put("Fixture_Flag", 0);
		cv.put("Fixture_Max_Wattage", 0);
		cv.put("Fixture_Highend_Trim_Percentage", 0);
		cv.put("Fixture_Dimmable_Flag", 0);
		cv.put("Fixture_Dimmable_Level", 0);
		cv.put("Photocell_Flag", 0);
		cv.put("Motion_Sensor_Flag", 0);
		cv.put("Motion_Sensor_On_State_Hold_Time", 0);
		cv.put("Motion_Sensor_Standby_Light_Level", 0);
		cv.put("Daylight_Sensor_Flag", 0);
		cv.put("Daylight_Zone", 0);
		cv.put("Wall_Switch_Flag", 0);
		cv.put("Wall_Switch_State", 0);
		cv.put("Wall_Switch_Dimmer_Flag", 0);
		cv.put("Wall_Switch_Dimming_Percentage", 0);		
		db.insert("WirelessNode", null, cv);
		
		//Motion / Wall Switch
		cv.clear();
		// No IP_Address is put for this or the later nodes, so only the gateway row has a value in
		// that column.
		cv.put("Active", 1);
		cv.put("Name", "Wall Switch 1 w/ Motion Sensor");
		cv.put("Description", "Node " + 1 + " desc");
		cv.put("Device_Number", 1);
		cv.put("GatewayGroup_ID", gateway_group_id);
		cv.put("Commission_Date", new Date().getTime());
		cv.put("Gateway_Flag", 0);
		cv.put("Fixture_Flag", 0);
		cv.put("Fixture_Max_Wattage", 0);
		cv.put("Fixture_Highend_Trim_Percentage", 0);
		cv.put("Fixture_Dimmable_Flag", 0);
		cv.put("Fixture_Dimmable_Level", 0);
		cv.put("Photocell_Flag", 0);
		cv.put("Motion_Sensor_Flag", 1);
		// Only this switch has Motion_Sensor_Flag 1 and a non-zero hold time.
		cv.put("Motion_Sensor_On_State_Hold_Time", 300);
		cv.put("Motion_Sensor_Standby_Light_Level", 0);
		cv.put("Daylight_Sensor_Flag", 0);
		cv.put("Daylight_Zone", 0);
		cv.put("Wall_Switch_Flag", 1);
		cv.put("Wall_Switch_State", 0);
		cv.put("Wall_Switch_Dimmer_Flag", 0);
		cv.put("Wall_Switch_Dimming_Percentage", 0);		
		// Kept so the switch can join sensor group A1 as its sensing member.
		w_sw_1_node_id = db.insert("WirelessNode", null, cv);		
		
		//Wall Switch 2
		cv.clear();
		cv.put("Active", 1);
		cv.put("Name", "Wall Switch 2");
		cv.put("Description", "Node " + 2 + " desc");
		cv.put("Device_Number", 2);
		cv.put("GatewayGroup_ID", gateway_group_id);
		cv.put("Commission_Date", new Date().getTime());
		cv.put("Gateway_Flag", 0);
		cv.put("Fixture_Flag", 0);
		cv.put("Fixture_Max_Wattage", 0);
		cv.put("Fixture_Highend_Trim_Percentage", 0);
		cv.put("Fixture_Dimmable_Flag", 0);
		cv.put("Fixture_Dimmable_Level", 0);
		cv.put("Photocell_Flag", 0);
		cv.put("Motion_Sensor_Flag", 0);
		cv.put("Motion_Sensor_On_State_Hold_Time", 0);
		cv.put("Motion_Sensor_Standby_Light_Level", 0);
		cv.put("Daylight_Sensor_Flag", 0);
		cv.put("Daylight_Zone", 0);
		cv.put("Wall_Switch_Flag", 1);
		cv.put("Wall_Switch_State", 0);
		cv.put("Wall_Switch_Dimmer_Flag", 0);
		cv.put("Wall_Switch_Dimming_Percentage", 0);		
		w_sw_2_node_id = db.insert("WirelessNode", null, cv);
		
		// daylight sensor (3)
		cv.clear();
		// Daylight sensors 3 and 4 differ only in name and device number; each heads its own
		// sensor group below.
		cv.put("Active", 1);
		cv.put("Name", "Day Light Sensor 3");
		cv.put("Description", "Node " + 3 + " desc");
		cv.put("Device_Number", 3);
		cv.put("GatewayGroup_ID", gateway_group_id);
		cv.put("Commission_Date", new Date().getTime());
		cv.put("Gateway_Flag", 0);
		cv.put("Fixture_Flag", 0);
		cv.put("Fixture_Max_Wattage", 0);
		cv.put("Fixture_Highend_Trim_Percentage", 0);
		cv.put("Fixture_Dimmable_Flag", 0);
		cv.put("Fixture_Dimmable_Level", 0);
		cv.put("Photocell_Flag", 0);
		cv.put("Motion_Sensor_Flag", 0);
		cv.put("Motion_Sensor_On_State_Hold_Time", 0);
		cv.put("Motion_Sensor_Standby_Light_Level", 0);
		cv.put("Daylight_Sensor_Flag", 1);
		cv.put("Daylight_Zone", 0);
		cv.put("Wall_Switch_Flag", 0);
		cv.put("Wall_Switch_State", 0);
		cv.put("Wall_Switch_Dimmer_Flag", 0);
		cv.put("Wall_Switch_Dimming_Percentage", 0);		
		dl_sns_3_node_id = db.insert("WirelessNode", null, cv);
		
		// daylight sensor (4)
		cv.clear();
		cv.put("Active", 1);
		cv.put("Name", "Day Light Sensor 4");
		cv.put("Description", "Node " + 4 + " desc");
		cv.put("Device_Number", 4);
		cv.put("GatewayGroup_ID", gateway_group_id);
		cv.put("Commission_Date", new Date().getTime());
		cv.put("Gateway_Flag", 0);
		cv.put("Fixture_Flag", 0);
		cv.put("Fixture_Max_Wattage", 0);
		cv.put("Fixture_Highend_Trim_Percentage", 0);
		cv.put("Fixture_Dimmable_Flag", 0);
		cv.put("Fixture_Dimmable_Level", 0);
		cv.put("Photocell_Flag", 0);
		cv.put("Motion_Sensor_Flag", 0);
		cv.put("Motion_Sensor_On_State_Hold_Time", 0);
		cv.put("Motion_Sensor_Standby_Light_Level", 0);
		cv.put("Daylight_Sensor_Flag", 1);
		cv.put("Daylight_Zone", 0);
		cv.put("Wall_Switch_Flag", 0);
		cv.put("Wall_Switch_State", 0);
		cv.put("Wall_Switch_Dimmer_Flag", 0);
		cv.put("Wall_Switch_Dimming_Percentage", 0);		
		dl_sns_4_node_id = db.insert("WirelessNode", null, cv);
		
		// Fixture 11
		fixture_11_node_id = _create_demo_data_fixture(db, gateway_group_id, 11, 0);
		// Fixture 12
		fixture_12_node_id = _create_demo_data_fixture(db, gateway_group_id, 12, 0);
		// Fixture 13
		fixture_13_node_id = _create_demo_data_fixture(db, gateway_group_id, 13, 0);
		// Fixture 31
		fixture_31_node_id = _create_demo_data_fixture(db, gateway_group_id, 31, 1);
		// Fixture 32
		fixture_32_node_id = _create_demo_data_fixture(db, gateway_group_id, 32, 1);
		// Fixture 33
		fixture_33_node_id = _create_demo_data_fixture(db, gateway_group_id, 33, 1);
		// Fixture 41
		fixture_41_node_id = _create_demo_data_fixture(db, gateway_group_id, 41, 1);
		// Fixture 42
		fixture_42_node_id = _create_demo_data_fixture(db, gateway_group_id, 42, 1);
		// Fixture 43
		fixture_43_node_id = _create_demo_data_fixture(db, gateway_group_id, 43, 1);
		
		//Sensor Group A1
		cv.clear();
		// Group A1 holds both wall switches with Sensor_Status 1 and all nine fixtures with 0. In
		// every group here, the sensing node gets 1 and the fixtures get 0.
		cv.put("Name", "Group A1");
		cv.put("GatewayGroup_ID", gateway_group_id);
		sensor_group_a1_id = db.insert("SensorGroup", null, cv);
		
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, w_sw_1_node_id, 1);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, w_sw_2_node_id, 1);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_11_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_12_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_13_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_31_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_32_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_33_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_41_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_42_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_a1_id, fixture_43_node_id, 0);
		
		//Sensor Group PZ1
		cv.clear();
		// PZ1 pairs daylight sensor 3 with fixtures 31–33, which also sit in A1.
		cv.put("Name", "Group PZ1");
		cv.put("GatewayGroup_ID", gateway_group_id);
		sensor_group_pz1_id = db.insert("SensorGroup", null, cv);
		
		_create_demo_data_sensorGroupMember(db, sensor_group_pz1_id, dl_sns_3_node_id, 1);
		_create_demo_data_sensorGroupMember(db, sensor_group_pz1_id, fixture_31_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_pz1_id, fixture_32_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_pz1_id, fixture_33_node_id, 0);

		//Sensor Group SZ1
		cv.clear();
		// SZ1 pairs daylight sensor 4 with fixtures 41–43, mirroring PZ1.
		cv.put("Name", "Group SZ1");
		cv.put("GatewayGroup_ID", gateway_group_id);
		sensor_group_sz1_id = db.insert("SensorGroup", null, cv);
		
		_create_demo_data_sensorGroupMember(db, sensor_group_sz1_id, dl_sns_4_node_id, 1);
		_create_demo_data_sensorGroupMember(db, sensor_group_sz1_id, fixture_41_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_sz1_id, fixture_42_node_id, 0);
		_create_demo_data_sensorGroupMember(db, sensor_group_sz1_id, fixture_43_node_id, 0);

		//Schedule Group WCS1
		cv.clear();
		cv.put("Name", "Schedule Group WCS1");
		// Linked to the subsite, not to the gateway group.
		cv.put("Subsite_ID", subsite_id);
		schedule_group_wcs1_id = db.insert("ScheduleGroup", null, cv);
		
		//Event A1 #1 (08:00)
		cv.clear();
		cv.put("ScheduleGroup_ID", schedule_group_wcs1_id);
		// All three events share these Time_Zone and Event_Weekday codes and differ only in
		// trigger time.
		cv.put("Time_Zone", 0x63);
		cv.put("Event_Weekday", 0x3E);
		cv.put("Event_Trigger_Time", "08:00");
		// Event_Type and Dim_Level stay 0 at event level; the per-group values come from the link
		// rows created after the third event.
		cv.put("Event_Repeat_Flag", 0);
		cv.put("Event_Status", 0);
		cv.put("Event_Type", 0);
		cv.put("Dim_Level", 0);
		schedule_group_event_a1_01_id = db.insert("ScheduleGroupEvent", null, cv);
		
		//Event A1 #2 (18:00)
		cv.clear();
		cv.put("ScheduleGroup_ID", schedule_group_wcs1_id);
		cv.put("Time_Zone", 0x63);
		cv.put("Event_Weekday", 0x3E);
		cv.put("Event_Trigger_Time", "18:00");
		cv.put("Event_Repeat_Flag", 0);
		cv.put("Event_Status", 0);
		cv.put("Event_Type", 0);
		cv.put("Dim_Level", 0);
		schedule_group_event_a1_02_id = db.insert("ScheduleGroupEvent", null, cv);
		
		//Event A1 #3 (23:00)
		cv.clear();
		cv.put("ScheduleGroup_ID", schedule_group_wcs1_id);
		cv.put("Time_Zone", 0x63);
		cv.put("Event_Weekday", 0x3E);
		cv.put("Event_Trigger_Time", "23:00");
		cv.put("Event_Repeat_Flag", 0);
		cv.put("Event_Status", 0);
		cv.put("Event_Type", 0);
		cv.put("Dim_Level", 0);
		// Events are inserted before any link row, because each link stores the event's row id.
		schedule_group_event_a1_03_id = db.insert("ScheduleGroupEvent", null, cv);
		
				
		//A1 #1 ---------------------------------------------------------------
		//Schedule Group Event Sensor Group Event for SGE A1 #1 SG A1
		_create_demo_data_SgeSge(db, schedule_group_event_a1_01_id,
				sensor_group_a1_id, 4);
		
		//Schedule Group Event Sensor Group Event for SGE A1 #1 SG PZ1
		_create_demo_data_SgeSge(db, schedule_group_event_a1_01_id,
				sensor_group_pz1_id, 4);
		
		//Schedule Group Event Sensor Group Event for SGE A1 #1 SG SZ1
		_create_demo_data_SgeSge(db, schedule_group_event_a1_01_id,
				sensor_group_sz1_id, 4);
		
		
		//A1 #2 ---------------------------------------------------------------
		//Schedule Group Event Sensor Group Event for SGE A1 #2 SG PZ1
		_create_demo_data_SgeSge(db, schedule_group_event_a1_02_id,
				sensor_group_pz1_id, 5);
		
		//Schedule Group Event Sensor Group Event for SGE A1 #2 SG SZ1
		_create_demo_data_SgeSge(db, schedule_group_event_a1_02_id,
				sensor_group_sz1_id, 5);
		
		
		//A1 #3 ---------------------------------------------------------------
		//Schedule Group Event Sensor Group Event for SGE A1 #3 SG A1
		_create_demo_data_SgeSge(db, schedule_group_event_a1_03_id,
				sensor_group_a1_id, 2);		
	}

	/**
	 * Inserts one fixture node and returns its row id, or -1 if the insert fails. For example,
	 * device 31 gives Name "Fixture 31" and Description "Node 31 desc". Wattage 100 and trim 80
	 * are fixed for every fixture. is_dimmable is stored unchecked; the demo passes 0 for 11–13
	 * and 1 for 31–43. Unlike the inline rows, it uses a fresh ContentValues, so it cannot disturb
	 * the caller's cv.
	 */
	long _create_demo_data_fixture(SQLiteDatabase db, long gateway_group_id, int device_number, int is_dimmable) {
		ContentValues cv = new ContentValues();
		cv.put("Active", 1);
		cv.put("Name", "Fixture " + device_number);
		cv.put("Description", "Node " + device_number + " desc");
		cv.put("Device_Number", device_number);
		cv.put("GatewayGroup_ID", gateway_group_id);
		cv.put("Commission_Date", new Date().getTime());
		cv.put("Gateway_Flag", 0);
		cv.put("Fixture_Flag", 1);
		cv.put("Fixture_Max_Wattage", 100);
		cv.put("Fixture_Highend_Trim_Percentage", 80);
		cv.put("Fixture_Dimmable_Flag", is_dimmable);
		cv.put("Fixture_Dimmable_Level", 0);
		cv.put("Photocell_Flag", 0);
		cv.put("Motion_Sensor_Flag", 0);
		cv.put("Motion_Sensor_On_State_Hold_Time", 0);
		cv.put("Motion_Sensor_Standby_Light_Level", 0);
		cv.put("Daylight_Sensor_Flag", 0);
		cv.put("Daylight_Zone", 0);
		cv.put("Wall_Switch_Flag", 0);
		cv.put("Wall_Switch_State", 0);
		cv.put("Wall_Switch_Dimmer_Flag", 0);
		cv.put("Wall_Switch_Dimming_Percentage", 0);		
		return db.insert("WirelessNode", null, cv);		
	}
	
	/**
	 * Adds a node to a sensor group and returns the new row id. Neither id is checked against its
	 * table, so an id of -1 from a failed earlier insert would be stored as given.
	 */
	long _create_demo_data_sensorGroupMember(SQLiteDatabase db, long sensor_group_id, long wireless_node_id, int sensor_status) {
		ContentValues cv = new ContentValues();
		cv.put("SensorGroup_ID", sensor_group_id);
		cv.put("WirelessNode_ID", wireless_node_id);
		cv.put("Sensor_Status", sensor_status);
		return db.insert("SensorGroupMember", null, cv);
	}
	
	/**
	 * Adds a schedule-group member that points at a sensor group and a node together; it inserts
	 * its arguments as given, with no lookup of either id.
	 */
	long _create_demo_data_scheduleGroupMember(SQLiteDatabase db, long schedule_group_id, long sensor_group_id, long wireless_node_id) {
		ContentValues cv = new ContentValues();
		cv.put("ScheduleGroup_ID", schedule_group_id);
		cv.put("SensorGroup_ID", sensor_group_id);
		cv.put("WirelessNode_ID", wireless_node_id);
		return db.insert("ScheduleGroupMember", null, cv);
	}
	
	/**
	 * Links one schedule event to one sensor group with a caller-chosen Event_Type, and always
	 * sets Dim_Level to 80. The demo makes six links: event 1 to A1, PZ1 and SZ1 with type 4;
	 * event 2 to PZ1 and SZ1 with type 5; event 3 to A1 with type 2.
	 */
	long _create_demo_data_SgeSge(SQLiteDatabase db, long sge_id, long sg_id, int eventType) {
		ContentValues cv = new ContentValues();		
		cv.put("ScheduleGroupEvent_ID", sge_id);
		cv.put("SensorGroup_ID", sg_id);
		cv.put("Event_Type", eventType);
		cv.put("Dim_Level", 80);
		
		return db.insert("ScheduleGroupEventSensorGroupEvent", null, cv);
	}
}
