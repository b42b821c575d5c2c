/*
 * Runs the main screen of a lighting-control client: it finds a saved gateway on the local network
 * by UDP broadcast, connects and logs in over TCP, then fills node, group and schedule lists from
 * the server's replies. Every UI action, timer thread and network event arrives at handler_general
 * as a Message keyed by `what`, which sends text commands wrapped in UniMSG markers and parses
 * replies with Common.getXmlValue. Loading is a chain: a login OK triggers QUERY DEVICE LIST,
 * DEVICE_LIST triggers QUERY DEVICE GROUP, and DEVICE_GROUP triggers QUERY SCHEDULE DETAIL LIST.
 * Group parsing needs lstNode filled, and schedule parsing needs lstGroup filled. Page and
 * connection state live in static fields of Common, shared with the rest of the app.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Activity_Main extends AppCompatActivity {
    private final int PERMISSIONS_REQUEST_CODE__APPLICATION_OVERLAY = 0;
    private static String TAG = "Main";
    /**
     * Holds the three tab lists; show_ui makes it visible only on the node, group and schedule
     * pages and hides it while one of the two select panels is showing.
     */
    LinearLayout linearMain;
    Button btnAdd;
    LinearLayout linearSelectNode;
    LinearLayout linearSelectGroup;
    TextView lblGateway;
    /**
     * Shown when discovery ends with no matching gateway, or when the connect watchdog fires
     * before a login has succeeded; onResume hides it again before starting a new discovery.
     */
    FrameLayout flCanNotConnect;

    /**
     * Index positions of items in the R.menu.main popup, used with getItem(index), so they must
     * follow the item order in that menu resource.
     */
    final static public int MENU_RENEW_DB  = 0;
    final static public int MENU_TRACELOG  = 1;
    final static public int MENU_ABOUT     = 2;

    /**
     * ANDed with the debug flag when the settings menu opens, so while this is false the
     * renew-database item stays hidden even in developer mode.
     */
    final static public boolean USE_DEMO_DB = false;

    /**
     * Read by load_node, load_group and load_schedule, which query it directly and need it opened
     * before they run.
     */
    private SQLiteDatabase db;
    Class_DBHelper dbhelper;

    /**
     * One Item_Node per device, filled from DEVICE_LIST and DEVICE_STATUS replies; adapterNode
     * shows this same list, so every change must be followed by notifyDataSetChanged.
     */
    List<Item_Node> lstNode = new ArrayList<Item_Node>();
    ListView lvNode = null;
    Adapter_Node adapterNode;
    /**
     * Same adapter class as adapterNode, switched into select mode in onCreate and bound to
     * lstNode_Select for the node picker.
     */
    Adapter_Node adapterNode_Select;

    /**
     * Flat list in which each group header row (getGroup true, Id2 of -1) is followed by that
     * group's member rows (getGroup false, Id1 the group id, Id2 the node id); in_group,
     * insert_node_to_group and config_bGroupHasSensor rely on that contiguous order, and arg1
     * positions in group messages index into it.
     */
    List<Item_Group> lstGroup = new ArrayList<Item_Group>();
    ListView lvGroup = null;
    Adapter_Group adapterGroup;

    /**
     * Each schedule is one SCHEDULE row, then for each attached group a SENSOR_GROUP row followed
     * by hidden NODE rows; all rows of one schedule share its SGE id, which is how delete and run
     * find them.
     */
    List<Item_Schedule> lstSchedule = new ArrayList<Item_Schedule>();
    ListView lvSchedule = null;
    Adapter_Schedule adapterSchedule;

    /**
     * Filled with the very Item_Node objects of lstNode in the same order, so setSelected marks
     * objects shared with lstNode, and MESSAGE_SELECT_NODE_DONE can pair the two lists by index.
     */
    List<Item_Node>         lstNode_Select  = new ArrayList<Item_Node>();
    /**
     * Fresh Item_Select_Group objects, one per group header row, rebuilt each time the group
     * picker opens.
     */
    List<Item_Select_Group> lstGroup_Select = new ArrayList<Item_Select_Group>();
    /**
     * Set when a picker opens, because the OK buttons post their DONE messages with no arguments;
     * the DONE branches read the group or schedule id from these fields.
     */
    long lGroupId_in_select_mode = -1;
    long lScheduleId_in_select_mode = -1;

    /**
     * Deadline for the automatic finish started in onPause; -1 means none. onStart sets it back to
     * -1, so the pending thread's check fails and the activity stays open.
     */
    static long lFinishTime = -1;

    BottomNavigationView bnv;
    PopupMenu m_menu;
    ListView lvNode_Select;
    ListView lvGroup_Select;
    Adapter_Select_Group adapterGroup_Select;

    Class_TCPClient TCPClient = null;
    Class_UDP       UDPServer = null;
    /**
     * Makes the first discovery reply carrying the saved MAC win; later replies are ignored until
     * onResume clears it before the next broadcast.
     */
    boolean bUdpAlreadFound = false;
    /**
     * Page to return to when a select panel is left by OK, Cancel, the back key or onPause.
     */
    int nPreviousPage = Common.MAIN_PAGE_NODE;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Hides the list of the page being left, because Common.g_nMainPage still holds the old
        // page at this point, then shows the chosen tab's list; returning true lets the bar mark
        // the item selected, and an unknown id returns false.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (Common.g_nMainPage == Common.MAIN_PAGE_NODE)
                lvNode.setVisibility(View.INVISIBLE);
            else if (Common.g_nMainPage == Common.MAIN_PAGE_GROUP)
                lvGroup.setVisibility(View.INVISIBLE);
            else if (Common.g_nMainPage == Common.MAIN_PAGE_SCHEDULE)
                lvSchedule.setVisibility(View.INVISIBLE);

            switch (item.getItemId()) {
                case R.id.navigation_node:
                    Common.g_nMainPage = Common.MAIN_PAGE_NODE;
                    // The node tab has no add dialog, so the add button is hidden; the group and
                    // schedule tabs show it and btnAdd reads g_nMainPage to pick the dialog.
                    btnAdd.setVisibility(View.GONE);
                    lvNode.setVisibility(View.VISIBLE);
                    return true;
                case R.id.navigation_zone:
                    Common.g_nMainPage = Common.MAIN_PAGE_GROUP;
                    btnAdd.setVisibility(View.VISIBLE);
                    lvGroup.setVisibility(View.VISIBLE);
                    return true;
                case R.id.navigation_schedule:
                    Common.g_nMainPage = Common.MAIN_PAGE_SCHEDULE;
                    btnAdd.setVisibility(View.VISIBLE);
                    lvSchedule.setVisibility(View.VISIBLE);
                    return true;
            }
            return false;
        }
    };

    public Handler handler_general = new Handler() {
        // The handler is built with the no-argument constructor while the activity is constructed,
        // so it is bound to that thread's looper and all branches run there, including work posted
        // by the sleeping timer threads. obj is cast to String, so every sender must put a String
        // or null there.
        public void handleMessage(Message msg) {
            int what = msg.what;
            String obj = (String) msg.obj;
            // Mapping null to an empty string lets the contains, equals, split and parse calls
            // below run without null checks.
            if (obj == null)
                obj = "";

            // keep-alive traffic is not logged
            if (!(what==Common.TCP_RECEIVED && obj.contains("KEEPALIVE")))
                Log.i(TAG, "handler_general, received : what=" + what + ", obj=" + obj);

            // A discovery reply is split on '|' and fields 3, 4 and 5 are read as IP, MAC and
            // port; a reply with fewer fields throws inside the try, is only logged, and the MAC
            // test below then decides whether anything happens.
            if (what == Class_UDP.MESSAGE_AUTO_DISCOVERY) {
                Log.i(TAG, "MESSAGE_AUTO_DISCOVERY");
                if (bUdpAlreadFound) {
                    Log.i(TAG, "  -- already found, ignored");
                } else {
                    String[] items  = null;
                    String strMac   = "";
                    String strPort  = "";
                    String strIP    = "";

                    try {
                        // split takes a regular expression, where a bare pipe means alternation,
                        // so it has to be escaped to split on the literal character.
                        items = obj.split("\\|");
                        strIP = items[3];
                        strMac = items[4];
                        strPort = items[5];
                    } catch (Exception e) {
                        Log.e(TAG, "e=" + e.getMessage());
                    }
                    // Only the gateway whose MAC was stored in the configuration is accepted;
                    // replies from other gateways on the network are dropped.
                    if (strMac.equals(Common.g_strServer_Mac)) {
                        Log.i(TAG, "  -- found server at " + strIP + ":" + strPort);
                        bUdpAlreadFound = true;
                        Common.g_strServer_IP = strIP;
                        Common.g_strServer_Port = strPort;
                        // The connection itself is left to the UDP_SEARCH_FOUND branch, run in a
                        // later pass of this handler.
                        handler_general.sendEmptyMessage(Common.UDP_SEARCH_FOUND);
                    }
                }
            } else if (what == Common.UDP_SEARCH_FOUND) {
                // Any open connection is torn down first: a Logout is sent, the handler waits 500
                // ms so it can go out before stopClient, and the connected IP and port are cleared
                // so the next TCP reply is again treated as a login answer. The wait runs on the
                // handler's thread and blocks it for that half second.
                Log.i(TAG, "UDP_SEARCH_FOUND");
                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>Logout</UniMSG>\n");

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "sleep(), " + e.getMessage());
                    }

                    TCPClient.stopClient();
                    TCPClient = null;
                    Common.g_strServer_IP_connected = "";
                    Common.g_strServer_Port_connected = "";
                }

                // The port string was copied from the discovery reply just above and must parse as
                // a decimal integer here.
                TCPClient = new Class_TCPClient(Common.g_strServer_IP, Integer.parseInt(Common.g_strServer_Port), handler_general);
                TCPClient.startClient();

                // Watchdog: after eight seconds it always posts TCP_CONNECT_TIMEOUT, and that
                // branch only shows the error when no login has filled the connected IP by then.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(8000);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler_general.sendEmptyMessage(Common.TCP_CONNECT_TIMEOUT);
                    }
                }).start();
            } else if (what == Class_UDP.MESSAGE_AUTO_DISCOVERY_DONE) {
                Log.i(TAG, "MESSAGE_AUTO_DISCOVERY_DONE");
                if (bUdpAlreadFound == false)
                    flCanNotConnect.setVisibility(View.VISIBLE);

                if (UDPServer != null) {
                    UDPServer.end_udp_listener();
                    UDPServer.destroy_udp_socket();
                }

            } else if (what == Common.MESSAGE_SHOW_CLASS_SELECT_NODE) {
                // arg1 is the row position of the group in lstGroup. Each node is marked selected
                // if a member row for it already exists, so the picker opens showing the current
                // membership; for example, with nodes 1, 2 and 3 and group 4 holding node 2, only
                // node 2 starts checked.
                Log.i(TAG, "MESSAGE_SHOW_CLASS_SELECT_NODE");
                int _position = msg.arg1;
                long group_id = lstGroup.get(_position).getId1();
                Log.i(TAG, "  -- group id = " + group_id);

                lstNode_Select.clear();
                for (int pos=0; pos<lstNode.size(); pos++) {
                    Item_Node n = lstNode.get(pos);
                    n.setSelected(in_group(group_id, n.getId()));
                    lstNode_Select.add(n);
                }
                adapterNode_Select.notifyDataSetChanged();

                lGroupId_in_select_mode = lstGroup.get(_position).getId1();

                // Saving the current tab before switching lets Cancel, OK, back and onPause return
                // to it.
                nPreviousPage = Common.g_nMainPage;
                Common.g_nMainPage = Common.MAIN_PAGE_SELECT_NODE;
                show_ui();

            } else if (what == Common.MESSAGE_SELECT_NODE_DONE) {
                // Compares each picker row with the membership stored in lstGroup: a checked node
                // that is not yet a member is inserted, and an unchecked node that is a member is
                // removed. For example, if node 7 was checked and node 3 unchecked in group 2,
                // node 7 gets a new member row and node 3's row goes away. Rows are paired by
                // index, which holds because lstNode_Select was built from lstNode in the same
                // order.
                Log.i(TAG, "MESSAGE_SELECT_NODE_DONE");
                long group_id = lGroupId_in_select_mode;
                Log.i(TAG, "  -- group id = " + group_id);

                // Collects whether any edit happened, so the server receives one full member list
                // after the loop rather than one message per node.
                boolean bGroupChanged = false;
                for (int pos=0; pos<lstNode_Select.size(); pos++) {
                    Item_Node node1 = lstNode_Select.get(pos);
                    Item_Node node0 = lstNode.get(pos);

                    boolean bNodeInGroup = in_group(group_id, node1.getId());
                    Log.i(TAG, "     " + pos + ", node.id=" + node1.getId() + ", devno=" + node1.getDevNo()
                            + ", name=" + node1.getName() + ", selcted=" + node1.getSelected() + ", in group=" + bNodeInGroup);

                    if (node1.getSelected() && !bNodeInGroup) {
                        //add this node to this group...
                        Log.i(TAG, "     add this !!");
                        insert_node_to_group(group_id, node0);
                        bGroupChanged = true;
                    } else if (!node1.getSelected() && bNodeInGroup) {
                        //remove this node from this group...
                        Log.i(TAG, "     remove this !!");
                        delete_node_from_group(group_id, node0);
                        bGroupChanged = true;
                    }
                }

                //notify server ...
                if (bGroupChanged) {
                    // The server gets the whole new member list; the sensor flags are recomputed
                    // because membership decides them, and only then is the group list redrawn.
                    notify_change_group_member(group_id);
                    config_bGroupHasSensor();
                    adapterGroup.notifyDataSetChanged();
                }

            } else if (what == Common.MSG_ADD_GROUP) {
                // obj carries the new group name; no row is added here, because the group only
                // appears once ADD_GROUP_OK brings back the id assigned by the server.
                Log.i(TAG, "MSG_ADD_GROUP");
                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "ADD GROUP|NAME=" + obj +
                            "</Description>" +
                            "</UniMSG>\n");
                }

            } else if (what == Common.MSG_MODIFY_GROUP) {
                // arg1 is the position of the group header row in lstGroup and obj the new name.
                // The local name changes even when there is no connection to send it over.
                Log.i(TAG, "MSG_MODIFY_GROUP");

                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "MODIFY GROUP|ID=" +
                            lstGroup.get(msg.arg1).getId1() +
                            "|VALUE=" + obj +
                            "</Description>" +
                            "</UniMSG>\n");
                }

                // Only the row at arg1 is renamed; member rows carry their own copy of the group
                // name in name1, which this step leaves as it was.
                lstGroup.get(msg.arg1).setName1(obj);

            } else if (what == Common.MSG_DELETE_GROUP) {
                // Removes the group locally right after sending the request: first every schedule
                // row tied to it, then its header and member rows. Both loops run from the end so
                // that removing a row does not shift the rows still to be visited.
                Log.i(TAG, "MSG_DELETE_GROUP");

                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "DELETE GROUP|ID=" +
                            lstGroup.get(msg.arg1).getId1() +
                            "</Description>" +
                            "</UniMSG>\n");
                }

                // The id is read before any removal, because the arg1 position stops pointing at
                // this group once rows are deleted.
                long g_id = lstGroup.get(msg.arg1).getId1();

                for (int i=lstSchedule.size()-1; i>=0; i--) {
                    if (lstSchedule.get(i).getSensorGroupId() == g_id)
                        lstSchedule.remove(i);
                }
                adapterSchedule.notifyDataSetChanged();

                for (int i=lstGroup.size()-1; i>=0; i--) {
                    if (lstGroup.get(i).getId1() == g_id)
                        lstGroup.remove(i);
                }
                adapterGroup.notifyDataSetChanged();

            } else if (what == Common.MESSAGE_SHOW_CLASS_SELECT_GROUP) {
                // arg1 is a row position in lstSchedule. Only group header rows (Id2 of -1) are
                // offered, each checked when the schedule already has a SENSOR_GROUP row for that
                // group, as tested by has_this_schedule.
                int _position = msg.arg1;
                long schedule_id = lstSchedule.get(_position).getSGE_Id();
                Log.i(TAG, "  -- schedule id = " + schedule_id);

                lstGroup_Select.clear();
                for (int pos=0; pos<lstGroup.size(); pos++) {
                    if (lstGroup.get(pos).getId2() == -1) {
                        Item_Select_Group group = new Item_Select_Group(lstGroup.get(pos).getId1(), lstGroup.get(pos).getName1());
                        group.setSelected(has_this_schedule(schedule_id, lstGroup.get(pos).getId1()));
                        lstGroup_Select.add(group);
                    }
                }
                adapterGroup_Select.notifyDataSetChanged();

                lScheduleId_in_select_mode = lstSchedule.get(_position).getSGE_Id();

                nPreviousPage = Common.g_nMainPage;
                Common.g_nMainPage = Common.MAIN_PAGE_SELECT_GROUP;
                show_ui();

            } else if (what == Common.MESSAGE_SELECT_GROUP_DONE) {
                // Rebuilds the starting selection with the same filter and order used when the
                // picker opened, then compares it index by index with the user's choices. For
                // example, with groups A and B where only A was attached, checking B makes index 1
                // differ, and the full selection of A and B is sent. If nothing differs, no
                // message goes out.
                Log.i(TAG, "MESSAGE_SELECT_GROUP_DONE");
                long schedule_id = lScheduleId_in_select_mode;
                Log.i(TAG, "  -- schedule id = " + schedule_id);

                List<Item_Select_Group> list = new ArrayList<>();
                for (int pos=0; pos<lstGroup.size(); pos++) {
                    if (lstGroup.get(pos).getId2() == -1) {
                        Item_Select_Group group = new Item_Select_Group(lstGroup.get(pos).getId1(), lstGroup.get(pos).getName1());
                        group.setSelected(has_this_schedule(schedule_id, lstGroup.get(pos).getId1()));
                        list.add(group);
                    }
                }

                boolean bChanged = false;
                for (int pos=0; pos<list.size(); pos++) {
                    if (list.get(pos).getSelected() != lstGroup_Select.get(pos).getSelected()) {
                        bChanged = true;
                        break;
                    }
                }

                if (bChanged)
                    notify_change_schedule_member(schedule_id, lstGroup_Select);

            } else if (what == Common.MSG_ADD_SCHEDULE) {
                // obj holds the time typed as HH:MM and arg2 the day value summed from the
                // checkboxes. "7:05" parses to 7 and 5; text without a colon makes indexOf return
                // -1, substring throws, and both values stay -1.
                Log.i(TAG, "MSG_ADD_SCHEDULE");

                //obj => HH:MM
                //msg.arg2 = days
                int nHH = -1;
                int nMM = -1;
                try {
                    int position = obj.indexOf(":");
                    nHH = Integer.parseInt(obj.substring(0, position));
                    nMM = Integer.parseInt(obj.substring(position + 1));
                } catch (Exception e) {
                    Log.e(TAG, "  -- time format incorrect");
                }
                Log.i(TAG, "  -- nHH=" + nHH + ", nMM=" + nMM);

                // The -1 left by a failed parse also fails this range test, so one check rejects
                // bad text and out-of-range times such as "24:00" or "12:60" alike.
                if (!(nHH >= 0 && nHH <= 23 && nMM >= 0 && nMM <= 59)) {
                    Toast.makeText(Activity_Main.this, R.string.IncorrectTimeFormat, Toast.LENGTH_LONG).show();
                    // Nothing is sent for a rejected time; the schedule row itself is only added
                    // when ADD_SCHEDULE_OK comes back with the server's id.
                    return;
                }

                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "ADD SCHEDULE|HH=" + nHH + "|MM=" + nMM + "|DAYS=" + msg.arg2 +
                            "</Description>" +
                            "</UniMSG>\n");
                }

            } else if (what == Common.MSG_MODIFY_SCHEDULE) {
                // Parses obj as HH:MM the same way as for adding; arg1 is the position of a row in
                // lstSchedule whose SGE id names the schedule, and no local row is changed in this
                // branch.
                Log.i(TAG, "MSG_MODIFY_SCHEDULE");

                //obj => HH:MM
                //msg.arg2 = days
                int nHH = -1;
                int nMM = -1;
                try {
                    int position = obj.indexOf(":");
                    nHH = Integer.parseInt(obj.substring(0, position));
                    nMM = Integer.parseInt(obj.substring(position + 1));
                } catch (Exception e) {
                    Log.e(TAG, "  -- time format incorrect");
                }
                Log.i(TAG, "  -- nHH=" + nHH + ", nMM=" + nMM);

                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "MODIFY SCHEDULE|ID=" + lstSchedule.get(msg.arg1).getSGE_Id() + "|HH=" + nHH + "|MM=" + nMM + "|DAYS=" + msg.arg2 +
                            "</Description>" +
                            "</UniMSG>\n");
                }

            } else if (what == Common.MSG_DELETE_SCHEDULE) {
                // Every row sharing the SGE id is removed, which covers the schedule row and all
                // of its group and node rows; the loop runs from the end so removals do not skip
                // rows.
                Log.i(TAG, "MSG_DELETE_SCHEDULE");

                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "DELETE SCHEDULE|ID=" + lstSchedule.get(msg.arg1).getSGE_Id() +
                            "</Description>" +
                            "</UniMSG>\n");
                }

                long g_id = lstSchedule.get(msg.arg1).getSGE_Id();
                for (int i=lstSchedule.size()-1; i>=0; i--) {
                    if (lstSchedule.get(i).getSGE_Id() == g_id)
                        lstSchedule.remove(i);
                }
                adapterSchedule.notifyDataSetChanged();

            } else if (what == Common.MSG_MODIFY_SCHEDULE_GROUP_EVENT_TYPE) {
                // arg1 is the position of a schedule group row and arg2 the new event type; obj is
                // read as a dim level only for EVENT_TYPE_DIM. For any other type, or unreadable
                // text, dim_level stays -1, the stored level is kept, and DIM=-1 is what the
                // server receives.
                Log.i(TAG, "MSG_MODIFY_SCHEDULE_GROUP_EVENT_TYPE");
                int pos = msg.arg1;
                int eventtype = msg.arg2;

                lstSchedule.get(pos).setEventType(eventtype);
                int dim_level = -1;
                if (eventtype == Common.EVENT_TYPE_DIM) {
                    //dimming level ...
                    try {
                        dim_level = Integer.parseInt(obj);
                    } catch (Exception e) {
                        Log.e(TAG, "  -- can not convert _dim_level to int");
                    }
                }
                if (dim_level != -1)
                    lstSchedule.get(pos).setDimLevel(dim_level);
                adapterSchedule.notifyDataSetChanged();

                //notify server, the changed event type ...
                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG><Description>" +
                            "MODIFY_SCHEDULE_GROUP_EVENT_TYPE|" +
                            "SGE_ID=" + lstSchedule.get(pos).getSGE_Id() + "|" +
                            "GID=" + lstSchedule.get(pos).getSensorGroupId() + "|" +
                            "TYPE=" + eventtype + "|" +
                            "DIM=" + dim_level +
                            "</Description></UniMSG>\n");
                }

            //****************************** general ******************************
            } else if (what == Common.TCP_CONNECTED) {
                // Account and password are sent as the first message; until the reply is accepted,
                // the TCP_RECEIVED branch treats incoming text as login answers only.
                Log.i(TAG, "TCP_CONNECTED");

                //login first !
                String login_str = "<UniMSG>" +
                        "<Account>" + Common.g_strServer_Id + "</Account>" +
                        "<Password>" + Common.g_strServer_Password + "</Password>" +
                        "</UniMSG>\n";

                if (TCPClient != null)
                    TCPClient.sendMessage(login_str);

            } else if (what == Common.TCP_CONNECT_TIMEOUT) {
                // A login finished within the eight seconds has already filled the connected IP,
                // which turns this branch into a no-op.
                Log.i(TAG, "TCP_CONNECT_TIMEOUT");
                if (Common.g_strServer_IP_connected.equals(""))
                    flCanNotConnect.setVisibility(View.VISIBLE);

            } else if (what == Common.TCP_RECEIVED) {
                // Keep-alive traffic is skipped here as in the entry log, so the periodic echo
                // does not flood the log.
                if (!obj.contains("KEEPALIVE"))
                    Log.i(TAG, "TCP_RECEIVED");

                // An empty connected IP or port means the session is not logged in yet; only the
                // exact OK string counts, and any other reply is ignored, leaving the watchdog to
                // show the error.
                if (Common.g_strServer_IP_connected.equals("") || Common.g_strServer_Port_connected.equals("")) {
                    //handling login message ...
                    if (obj.equals("<UniMSG><Result>OK</Result></UniMSG>")) {
                        Log.i(TAG, "  -- login OK!");

                        // Recording the connected address also lets onResume skip a new discovery
                        // while this gateway is still connected.
                        Common.g_strServer_IP_connected = Common.g_strServer_IP;
                        Common.g_strServer_Port_connected = Common.g_strServer_Port;

                        // All three lists are emptied before the query chain starts, so a
                        // reconnect reloads them instead of appending duplicates.
                        lstNode.clear();
                        lstGroup.clear();
                        lstSchedule.clear();

                        query_device_list();
                    }
                } else {
                    // Once logged in, each message is routed by the text of its MSGTYPE element.
                    String msgtype = Common.getXmlValue(obj, "MSGTYPE");
                    // Keep-alives are echoed back only when their SVRMAC equals the saved gateway
                    // MAC.
                    if (msgtype.equals("KEEPALIVE")) {
                        String server_mac = Common.getXmlValue(obj, "SVRMAC");
                        if (server_mac.equals(Common.g_strServer_Mac)) {
                            if (TCPClient != null) {
                                TCPClient.sendMessage("<UniMSG><Description>" +
                                        "KEEPALIVE|" +
                                        "SVRMAC=" + server_mac +
                                        "</Description></UniMSG>\n");
                            }
                        }

                    } else if (msgtype.equals("DEVICE_LIST")) {
                        // Takes the first NODE body, parses it, then deletes that exact
                        // "<NODE>...</NODE>" text so the next lookup finds the following node. For
                        // example, with two NODE blocks the loop runs twice and stops once no NODE
                        // text is left. Because replace removes every identical copy, two
                        // byte-identical blocks produce a single node.
                        Log.i(TAG, "  -- DEVICE_LIST");
                        String strXML = obj;
                        strXML = Common.getXmlValue(strXML, "UniMSG");

                        String xml = Common.getXmlValue(strXML, "NODE");
                        while (!xml.equals("")) {
                            Item_Node node = parse_node(xml);
                            if (node != null)
                                lstNode.add(node);
                            strXML = strXML.replace("<NODE>" + xml + "</NODE>", "");
                            xml = Common.getXmlValue(strXML, "NODE");
                        }
                        adapterNode.notifyDataSetChanged();
                        debug_print_listNode();

                        // Groups are requested only now, because parse_group maps member device
                        // numbers to nodes through lstNode.
                        query_device_group();

                    } else if (msgtype.equals("DEVICE_STATUS")) {
                        // A single node's status: a known id has only its state and level fields
                        // copied onto the existing object, so its feature flags and name stay as
                        // first parsed, while an unknown id is appended as a new node.
                        Log.i(TAG, "  -- DEVICE_STATUS");
                        String strXML = obj;
                        strXML = Common.getXmlValue(strXML, "UniMSG");

                        Item_Node n1 = parse_node(strXML);
                        if (n1 == null)
                            return;
                        Item_Node n0 = getNode_by_id(n1.getId());
                        if (n0 == null) {
                            lstNode.add(n1);
                        } else {
                            n0.setLightDimLevel(n1.getLightDimLevel());
                            n0.setLightState(n1.getLightState());
                            n0.setSwitchState(n1.getSwitchState());
                            n0.setSwitchDimLevel(n1.getSwitchDimLevel());
                            n0.setPhotocelDimLevel(n1.getPhotocelDimLevel());
                            n0.setMotionState(n1.getMotionState());
                            n0.setDaylightState(n1.getDaylightState());
                        }
                        adapterNode.notifyDataSetChanged();

                    } else if (msgtype.equals("DEVICE_GROUP")) {
                        // Rebuilds lstGroup from scratch, then derives the sensor flags, and
                        // requests schedules last, because parse_schedule copies member rows out
                        // of lstGroup.
                        Log.i(TAG, "  -- DEVICE_GROUP");
                        lstGroup.clear();

                        String strXML = obj;
                        strXML = Common.getXmlValue(strXML, "UniMSG");

                        String xml = Common.getXmlValue(strXML, "GROUP");
                        while (!xml.equals("")) {
                            parse_group(xml);
                            strXML = strXML.replace("<GROUP>" + xml + "</GROUP>", "");
                            xml = Common.getXmlValue(strXML, "GROUP");
                        }

                        config_bGroupHasSensor();

                        adapterGroup.notifyDataSetChanged();
                        debug_print_listGroup();

                        query_schedule_detail_list();

                    } else if (msgtype.equals("SCHEDULE_DETAIL_LIST")) {
                        // Rebuilds lstSchedule from scratch with the same strip-and-repeat loop
                        // used for nodes and groups.
                        Log.i(TAG, "  -- SCHEDULE_DETAIL_LIST");
                        lstSchedule.clear();

                        String strXML = obj;
                        strXML = Common.getXmlValue(strXML, "UniMSG");

                        String xml = Common.getXmlValue(strXML, "SCHEDULE");
                        while (!xml.equals("")) {
                            Log.i(TAG, "_schedule=[" + xml + "]");
                            parse_schedule(xml);
                            strXML = strXML.replace("<SCHEDULE>" + xml + "</SCHEDULE>", "");
                            xml = Common.getXmlValue(strXML, "SCHEDULE");
                        }

                        Log.i(TAG, "lstSchedule.size() = " + lstSchedule.size());
                        adapterSchedule.notifyDataSetChanged();

                    } else if (msgtype.equals("RUN_SCHEDULE_OK")) {
                        // The server confirms that a schedule ran; the rows are marked the same
                        // way as the local marking in the MSG_RUN_SCHEDULE branch.
                        Log.i(TAG, "  -- RUN_SCHEDULE_OK (from server)");
                        String strXML = obj;

                        long _sid = -1;
                        try {
                            _sid = Long.parseLong(Common.getXmlValue(strXML, "ID"));
                        } catch (Exception e) {
                            Log.e(TAG, "  -- can not convert _sid to long");
                        }
                        // An ID that cannot be read leaves every flag and view untouched.
                        if (_sid == -1)
                            return;

                        //set justran flags and group effective flags
                        for (int i = 0; i < lstSchedule.size(); i++) {
                            // The schedule's own row gets the just-ran flag, and the SCHEDULE rows
                            // of all other schedules lose it (else branch), so at most one
                            // schedule shows as just run.
                            Item_Schedule it = lstSchedule.get(i);
                            if (it.getSGE_Id() == _sid) {
                                if (it.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SCHEDULE) {
                                    it.setScheduleJustRan(true);

                                } else if (it.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP) {
                                    // For each group row of this schedule, that group's effective
                                    // flag is cleared on the SENSOR_GROUP rows of every schedule
                                    // and then set on this row alone. For example, if group 5 sits
                                    // in schedules 10 and 12 and schedule 12 runs, only schedule
                                    // 12's row for group 5 stays effective.
                                    long _gid = it.getSensorGroupId();

                                    //clear all gid's effective flags
                                    for (int j = 0; j < lstSchedule.size(); j++) {
                                        Item_Schedule it1 = lstSchedule.get(j);
                                        if (it1.getSensorGroupId() == _gid && it1.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP)
                                            it1.setGroupEffective(false);
                                    }

                                    //set gid to current group
                                    it.setGroupEffective(true);

                                    //set group active
                                    if(it.getEventType() == Common.EVENT_TYPE_SENSOR_ON) {
                                        // A sensor-on event marks the group header active; all-on,
                                        // all-off, dim and sensor-off mark it inactive, and any
                                        // other event type leaves the flag as it was.
                                        for (int j = 0; j < lstGroup.size(); j++) {
                                            Item_Group it2 = lstGroup.get(j);
                                            if (it2.getGroup()==true && it2.getId1() == it.getSensorGroupId()) {
                                                it2.setGroupActive(true);
                                                break;
                                            }
                                        }

                                    } else if(it.getEventType() == Common.EVENT_TYPE_ALL_ON || it.getEventType() == Common.EVENT_TYPE_ALL_OFF || it.getEventType() == Common.EVENT_TYPE_DIM || it.getEventType() == Common.EVENT_TYPE_SENSOR_OFF) {
                                        for (int j = 0; j < lstGroup.size(); j++) {
                                            Item_Group it2 = lstGroup.get(j);
                                            if (it2.getGroup()==true && it2.getId1() == it.getSensorGroupId()){
                                                it2.setGroupActive(false);
                                                break;
                                            }
                                        }
                                    }
                                }

                            } else {
                                // SCHEDULE rows of other schedules lose the just-ran flag, while
                                // their group and node rows keep their flags.
                                if (it.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SCHEDULE) {
                                    it.setScheduleJustRan(false);
                                }
                            }
                        }
                        adapterSchedule.notifyDataSetChanged();
                        adapterGroup.notifyDataSetChanged();

                    } else if (msgtype.equals("ADD_GROUP_OK")) {
                        // Appends a header row with the id and name sent by the server, with no
                        // member rows yet; an unreadable ID gives the row an id of -1.
                        Log.i(TAG, "  -- ADD_GROUP_OK (from server)");

                        String strXML = obj;

                        long _l_group_id = -1;
                        try {
                            _l_group_id = Long.parseLong(Common.getXmlValue(strXML, "ID"));
                        } catch (Exception e) {
                            Log.e(TAG, "  -- can not convert _l_group_id to long");
                        }

                        String _g_name = Common.getXmlValue(strXML, "NAME");

                        Item_Group g = new Item_Group(_l_group_id, -1, _g_name, "", "", true);
                        lstGroup.add(g);
                        adapterGroup.notifyDataSetChanged();

                    } else if (msgtype.equals("ADD_SCHEDULE_OK")) {
                        // Inserts the new schedule row before the first row whose time is later.
                        // For example, with rows at 06:30 (390 minutes), 08:00 (480) and 18:00, a
                        // new 07:15 (435) stops at 08:00 and goes in at its index. The result
                        // stays in time order only if the list already was.
                        Log.i(TAG, "  -- ADD_SCHEDULE_OK (from server)");

                        String strXML = obj;

                        long _l_schedule_id = -1;
                        try {
                            _l_schedule_id = Long.parseLong(Common.getXmlValue(strXML, "ID"));
                        } catch (Exception e) {
                            Log.e(TAG, "  -- can not convert _l_schedule_id to long");
                        }

                        String _hh = Common.getXmlValue(strXML, "HH");
                        String _mm = Common.getXmlValue(strXML, "MM");
                        int nHH = -1;
                        int nMM = -1;
                        int nDays = 0;
                        try {
                            nHH = Integer.parseInt(_hh);
                            nMM = Integer.parseInt(_mm);
                            nDays = Integer.parseInt(Common.getXmlValue(strXML, "DAYS"));
                        } catch (Exception e) {
                            Log.e(TAG, "  -- can not convert hh/mm/nDays to int");
                        }

                        //get the correct position (before the first row with a later time)
                        int nPosition = lstSchedule.size();
                        // Group and node rows carry their schedule's time, so they take part in
                        // the scan too. A row whose time cannot be read compares as -61 minutes
                        // and is never treated as later.
                        for(int i=0; i<lstSchedule.size(); i++) {
                            String _chech_time_str = lstSchedule.get(i).getTime();
                            int _check_hh = -1;
                            int _check_mm = -1;
                            try {
                                int position = _chech_time_str.indexOf(":");
                                _check_hh = Integer.parseInt(_chech_time_str.substring(0, position));
                                _check_mm = Integer.parseInt(_chech_time_str.substring(position + 1));
                            } catch (Exception e) {
                                Log.e(TAG, "  -- time format incorrect");
                            }

                            if((_check_hh * 60 + _check_mm) > (nHH * 60 + nMM)) {
                                nPosition = i;
                                break;
                            }
                        }

                        // Pads hours and minutes to two digits, so 7 and 5 become "07:05",
                        // matching the HH:MM text of the other rows.
                        String _nHH = "";
                        if (nHH < 10)
                            _nHH += "0" + nHH;
                        else
                            _nHH += nHH;

                        String _nMM = "";
                        if (nMM < 10)
                            _nMM += "0" + nMM;
                        else
                            _nMM += nMM;

                        // A schedule just added has no groups yet, so only its SCHEDULE row is
                        // inserted, with the placeholder event type.
                        Item_Schedule s = new Item_Schedule(Item_Schedule.SCHEDULE_ROW_TYPE_SCHEDULE, _l_schedule_id, _nHH + ":" + _nMM, nDays, Common.EVENT_TYPE_NA);
                        lstSchedule.add(nPosition, s);

                        adapterSchedule.notifyDataSetChanged();

                    //****************************** turn on/off
                    } else if (msgtype.equals("MSG_TURN_ON_GROUP_OK")) {
                        // Marks the group header active once the server confirms; member rows
                        // share the id but are skipped by the getGroup test, and the loop stops at
                        // the first match.
                        Log.i(TAG, "MSG_TURN_ON_GROUP_OK");
                        String strXML = obj;

                        long _lGroupId = -1;
                        try {
                            _lGroupId = Long.parseLong(Common.getXmlValue(strXML, "ID"));
                        } catch (Exception e) {
                            Log.e(TAG, "  -- can not convert _l_group_id to long");
                        }
                        Log.i(TAG, "  -- group id=" + _lGroupId);

                        for (int i=0; i<lstGroup.size(); i++) {
                            Item_Group it = lstGroup.get(i);
                            if (it.getGroup()==true && it.getId1()==_lGroupId) {
                                it.setGroupActive(true);
                                break;
                            }
                        }
                        adapterGroup.notifyDataSetChanged();

                    } else if (msgtype.equals("MSG_TURN_OFF_GROUP_OK")) {
                        // Mirror of the turn-on confirmation, clearing the active flag on the
                        // matching header row.
                        Log.i(TAG, "MSG_TURN_OFF_GROUP_OK");
                        String strXML = obj;

                        long _lGroupId = -1;
                        try {
                            _lGroupId = Long.parseLong(Common.getXmlValue(strXML, "ID"));
                        } catch (Exception e) {
                            Log.e(TAG, "  -- can not convert _l_group_id to long");
                        }
                        Log.i(TAG, "  -- group id=" + _lGroupId);

                        for (int i=0; i<lstGroup.size(); i++) {
                            Item_Group it = lstGroup.get(i);
                            if (it.getGroup()==true && it.getId1()==_lGroupId) {
                                it.setGroupActive(false);
                                break;
                            }
                        }
                        adapterGroup.notifyDataSetChanged();

                    } else if (msgtype.equals("POWER_CONSUMPTION")) {
                        // Each NODE block carries current, voltage and power-factor values, and
                        // parse_power_consumption writes them onto the node with the same device
                        // number.
                        Log.i(TAG, "POWER_CONSUMPTION");
                        String strXML = obj;
                        strXML = Common.getXmlValue(strXML, "UniMSG");

                        String xml = Common.getXmlValue(strXML, "NODE");
                        while (!xml.equals("")) {
                            Log.i(TAG, "_node=[" + xml + "]");
                            parse_power_consumption(xml);
                            strXML = strXML.replace("<NODE>" + xml + "</NODE>", "");
                            xml = Common.getXmlValue(strXML, "NODE");
                        }
                        adapterNode.notifyDataSetChanged();

                    }

                }

            } else if (what == Common.TCP_SEND_FAILED) {
                // A failed send is only logged; no retry happens and no state changes.
                Log.i(TAG, "TCP_SEND_FAILED");

            } else if (what == Common.TCP_DISCONNECTED) {
                // The lists are kept as they are; clearing the connected address makes the next
                // onResume run a fresh discovery and reconnect.
                Log.i(TAG, "TCP_DISCONNECTED");

                if (TCPClient != null) {
                    TCPClient.stopClient();
                    TCPClient = null;
                }

                Common.g_strServer_IP_connected = "";
                Common.g_strServer_Port_connected = "";

            } else if (what == Common.MSG_TURN_ON_GROUP) {
                // The group's row position arrives as decimal text in obj, not in arg1; the active
                // flag changes only when MSG_TURN_ON_GROUP_OK comes back.
                Log.i(TAG, "MSG_TURN_ON_GROUP");

                int _position = -1;
                try {
                    _position = Integer.parseInt(obj);
                } catch (Exception e) {
                    Log.e(TAG, "  -- can not convert _position to int");
                }

                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "TURN ON GROUP|ID=" +
                            lstGroup.get(_position).getId1() +
                            "</Description>" +
                            "</UniMSG>\n");
                }

            } else if (what == Common.MSG_TURN_OFF_GROUP) {
                // Same as turning on, with the position as text in obj and the flag cleared only
                // after MSG_TURN_OFF_GROUP_OK.
                Log.i(TAG, "MSG_TURN_OFF_GROUP");

                int _position = -1;
                try {
                    _position = Integer.parseInt(obj);
                } catch (Exception e) {
                    Log.e(TAG, "  -- can not convert _position to int");
                }

                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "TURN OFF GROUP|ID=" +
                            lstGroup.get(_position).getId1() +
                            "</Description>" +
                            "</UniMSG>\n");
                }

            } else if (what == Common.MSG_RUN_SCHEDULE) {
                // obj holds the schedule row position as text; the request is sent, and the flags
                // are then applied locally at once instead of waiting for RUN_SCHEDULE_OK, which
                // repeats the same marking.
                Log.i(TAG, "MSG_RUN_SCHEDULE");

                int _position = -1;
                try {
                    _position = Integer.parseInt(obj);
                } catch (Exception e) {
                    Log.e(TAG, "  -- can not convert _position to int");
                }

                if (TCPClient != null) {
                    TCPClient.sendMessage("<UniMSG>" +
                            "<Description>" +
                            "RUN SCHEDULE|SGE_ID=" +
                            lstSchedule.get(_position).getSGE_Id() +
                            "</Description>" +
                            "</UniMSG>\n");
                }

                if (_position != -1) {
                    //set justran flags and group effective flags

                    long _sid = lstSchedule.get(_position).getSGE_Id();
                    // Same marking as in RUN_SCHEDULE_OK: this schedule's row is flagged as just
                    // run, its groups become the effective rows and get their active state from
                    // the event type, and other schedules lose the just-ran flag.
                    for (int i = 0; i < lstSchedule.size(); i++) {
                        Item_Schedule it = lstSchedule.get(i);
                        if (it.getSGE_Id() == _sid) {
                            if (it.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SCHEDULE) {
                                it.setScheduleJustRan(true);

                            } else if (it.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP) {
                                long _gid = it.getSensorGroupId();

                                //clear all gid's effective flags
                                for (int j = 0; j < lstSchedule.size(); j++) {
                                    Item_Schedule it1 = lstSchedule.get(j);
                                    if (it1.getSensorGroupId() == _gid && it1.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP)
                                        it1.setGroupEffective(false);
                                }

                                //set gid to current group
                                it.setGroupEffective(true);

                                //set group active
                                if(it.getEventType() == Common.EVENT_TYPE_SENSOR_ON) {
                                    for (int j = 0; j < lstGroup.size(); j++) {
                                        Item_Group it2 = lstGroup.get(j);
                                        if (it2.getGroup()==true && it2.getId1() == it.getSensorGroupId()) {
                                            it2.setGroupActive(true);
                                            break;
                                        }
                                    }
                                } else if(it.getEventType() == Common.EVENT_TYPE_ALL_ON || it.getEventType() == Common.EVENT_TYPE_ALL_OFF || it.getEventType() == Common.EVENT_TYPE_DIM || it.getEventType() == Common.EVENT_TYPE_SENSOR_OFF) {
                                    for (int j = 0; j < lstGroup.size(); j++) {
                                        Item_Group it2 = lstGroup.get(j);
                                        if (it2.getGroup()==true && it2.getId1() == it.getSensorGroupId()){
                                            it2.setGroupActive(false);
                                            break;
                                        }
                                    }
                                }
                            }

                        } else {
                            if (it.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SCHEDULE) {
                                it.setScheduleJustRan(false);
                            }
                        }
                    }
                    adapterSchedule.notifyDataSetChanged();
                    adapterGroup.notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * Binds the views, adapters and button listeners, then reads the configuration; all three
     * lists start invisible, and onResume later shows the current page and starts discovery.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Lets vector drawables be loaded from resources through the compat library on older
        // platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        linearMain = findViewById(R.id.linearMain);

        // Both select panels start hidden; show_ui swaps them with linearMain when a picker opens.
        linearSelectNode = findViewById(R.id.linearSelectNode);
        linearSelectNode.setVisibility(View.INVISIBLE);

        linearSelectGroup = findViewById(R.id.linearSelectGroup);
        linearSelectGroup.setVisibility(View.INVISIBLE);

        final Button btn_select_gateway = findViewById(R.id.btnSelectGateway);
        // The UDP listener and socket are closed before the search screen opens, so this screen is
        // not still listening while the search runs.
        btn_select_gateway.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (UDPServer != null) {
                    UDPServer.end_udp_listener();
                    UDPServer.destroy_udp_socket();
                }

                Intent intd = new Intent(Activity_Main.this, Activity_Search.class);
                startActivity(intd);
            }
        });

        lblGateway = findViewById(R.id.lblGateway);
        lblGateway.setText("LightingSvr_Test");
        // Tapping the gateway name does the same as the gateway button.
        lblGateway.setOnClickListener(new TextView.OnClickListener(){
            public void onClick(View v){
                if (UDPServer != null) {
                    UDPServer.end_udp_listener();
                    UDPServer.destroy_udp_socket();
                }

                Intent intd = new Intent(Activity_Main.this, Activity_Search.class);
                startActivity(intd);
            }
        });

        flCanNotConnect = findViewById(R.id.flCanNotConnect);
        flCanNotConnect.setVisibility(View.GONE);

        btnAdd = findViewById(R.id.btnAdd);
        // On the group page it offers a name for a new group; on the schedule page it asks for a
        // time and days. Both send their result to handler_general, which checks it and talks to
        // the server.
        btnAdd.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (Common.g_nMainPage == Common.MAIN_PAGE_GROUP) {
                    // The default name uses the highest group id plus one, so ids 1, 2 and 5
                    // suggest "Group 6"; member rows share their group's id and do not change the
                    // maximum.
                    long g_id = 0;
                    for (int i=0; i<lstGroup.size(); i++) {
                        if (lstGroup.get(i).getId1() > g_id)
                            g_id = lstGroup.get(i).getId1();
                    }

                    final EditText input = new EditText(Activity_Main.this);
                    input.setText("Group " + (g_id + 1));

                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_Main.this);
                    dialog.setTitle(getString(R.string.AddGroup))
                            .setMessage(R.string.Name)
                            .setView(input)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Message msg = new Message();
                                    msg.what = Common.MSG_ADD_GROUP;
                                    msg.obj = input.getText().toString();
                                    handler_general.sendMessage(msg);
                                }})
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }}).show();

                } else if (Common.g_nMainPage == Common.MAIN_PAGE_SCHEDULE) {
                    // The dialog starts at "00:00"; the text is checked for HH:MM and the 0-23 and
                    // 0-59 ranges in the MSG_ADD_SCHEDULE branch, not here.
                    View view = View.inflate(Activity_Main.this, R.layout.dialog_schedule, null);
                    final EditText textTime = view.findViewById(R.id.textTime);
                    textTime.setText("00:00");
                    final CheckBox chkSun = view.findViewById(R.id.chkSun);
                    final CheckBox chkMon = view.findViewById(R.id.chkMon);
                    final CheckBox chkTue = view.findViewById(R.id.chkTue);
                    final CheckBox chkWed = view.findViewById(R.id.chkWed);
                    final CheckBox chkThu = view.findViewById(R.id.chkThu);
                    final CheckBox chkFri = view.findViewById(R.id.chkFri);
                    final CheckBox chkSat = view.findViewById(R.id.chkSat);

                    String title = getString(R.string.AddSchedule);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_Main.this);
                    dialog.setTitle(title)
                            .setView(view)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The day value is the sum of the Common.DOW_ constants of the
                                    // checked boxes, and it travels in arg2.
                                    int days = 0;
                                    if (chkSun.isChecked())
                                        days += Common.DOW_SUN;
                                    if (chkMon.isChecked())
                                        days += Common.DOW_MON;
                                    if (chkTue.isChecked())
                                        days += Common.DOW_TUE;
                                    if (chkWed.isChecked())
                                        days += Common.DOW_WED;
                                    if (chkThu.isChecked())
                                        days += Common.DOW_THU;
                                    if (chkFri.isChecked())
                                        days += Common.DOW_FRI;
                                    if (chkSat.isChecked())
                                        days += Common.DOW_SAT;

                                    Message msg = new Message();
                                    msg.what = Common.MSG_ADD_SCHEDULE;
                                    msg.arg2 = days;
                                    msg.obj = textTime.getText().toString();
                                    handler_general.sendMessage(msg);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }})
                            .show();
                }
            }
        });

        // The popup menu is built anew on each click, so the visibility of its items always
        // follows the current debug flag.
        Button btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                m_menu = new PopupMenu(Activity_Main.this, v);
                m_menu.getMenuInflater().inflate(R.menu.main, m_menu.getMenu());

                // The renew-database item needs both developer mode and the demo database switch,
                // while the trace-log item needs developer mode alone.
                m_menu.getMenu().getItem(MENU_RENEW_DB).setVisible(Common.g_bDebugMode && USE_DEMO_DB);
                m_menu.getMenu().getItem(MENU_TRACELOG).setVisible(Common.g_bDebugMode);

                setForceShowIcon(m_menu);
                m_menu.setOnMenuItemClickListener(listener_menu);
                m_menu.show();
            }
        });

        // All three list adapters get handler_general together with their backing list; the lists
        // are filled later by the network branches.
        lvNode = findViewById(R.id.lvNode);
        adapterNode = new Adapter_Node(this, R.layout.item_node, lstNode, handler_general);
        lvNode.setAdapter(adapterNode);
        // The lists stay hidden until onResume shows the one for Common.g_nMainPage.
        lvNode.setVisibility(View.INVISIBLE);

        lvGroup = findViewById(R.id.lvZone);
        adapterGroup = new Adapter_Group(this, R.layout.item_group, lstGroup, handler_general);
        lvGroup.setAdapter(adapterGroup);
        lvGroup.setVisibility(View.INVISIBLE);

        lvSchedule = findViewById(R.id.lvSchedule);
        adapterSchedule = new Adapter_Schedule(this, R.layout.item_schedule, lstSchedule, handler_general);
        lvSchedule.setAdapter(adapterSchedule);
        lvSchedule.setVisibility(View.INVISIBLE);

        bnv = findViewById(R.id.navigation);
        bnv.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        //show select node UI...
        Button btnCancel_SelectNode = findViewById(R.id.btnCancel_SelectNode);
        // Cancel returns to the saved page without posting anything, so the picker's changes are
        // dropped.
        btnCancel_SelectNode.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Common.g_nMainPage = nPreviousPage;
                show_ui();
            }
        });
        Button btnOK_SelectNode = findViewById(R.id.btnOK_SelectNode);
        // The DONE message is only queued, so it runs after this click handler has switched the
        // page back; it reads the saved id and picker list, which the page switch leaves
        // unchanged.
        btnOK_SelectNode.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Common.MESSAGE_SELECT_NODE_DONE;
                handler_general.sendMessage(msg);

                Common.g_nMainPage = nPreviousPage;
                show_ui();
            }
        });

        // The node picker reuses Adapter_Node over lstNode_Select, switched into select mode just
        // below.
        lvNode_Select = findViewById(R.id.lvNode_Select);
        adapterNode_Select = new Adapter_Node(this, R.layout.item_node, lstNode_Select, handler_general);
        lvNode_Select.setAdapter(adapterNode_Select);
        adapterNode_Select.setSelectMode(true);

        //show select group UI...
        Button btnCancel_SelectGroup = findViewById(R.id.btnCancel_SelectGroup);
        btnCancel_SelectGroup.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Common.g_nMainPage = nPreviousPage;
                show_ui();
            }
        });
        Button btnOK_SelectGroup = findViewById(R.id.btnOK_SelectGroup);
        // Queues MESSAGE_SELECT_GROUP_DONE, which compares the selection with the starting state,
        // and then returns to the saved page.
        btnOK_SelectGroup.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Common.MESSAGE_SELECT_GROUP_DONE;
                handler_general.sendMessage(msg);

                Common.g_nMainPage = nPreviousPage;
                show_ui();
            }
        });

        // The group picker list shows lstGroup_Select, which is filled each time
        // MESSAGE_SHOW_CLASS_SELECT_GROUP opens it.
        lvGroup_Select = findViewById(R.id.lvGroup_Select);
        adapterGroup_Select = new Adapter_Select_Group(this, R.layout.item_select_group, lstGroup_Select, handler_general);
        lvGroup_Select.setAdapter(adapterGroup_Select);

        // Fills the Common server fields (MAC, name, IP, port, account) that discovery, login and
        // the checks below read.
        Common.read_conf(this);

        // With no gateway MAC saved there is nothing discovery could match, so the user is offered
        // the search screen; OK reuses the gateway button's click handler.
        if (Common.g_strServer_Mac.equals("")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.drawable.ic_help_black_24dp);
            dialog.setTitle(getString(R.string.Search_Gateway));
            dialog.setMessage(getString(R.string.Search_Gateway_msg));
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int whichButton) {
                    btn_select_gateway.performClick();
                }});
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.create().show();
        }

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        // Coming back to the foreground within the 30 seconds cancels the automatic finish set up
        // in onPause.
        lFinishTime = -1;
    }

    @Override
    public void onRestart(){
        Log.d(TAG, "onRestart()");
        super.onRestart();

    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // The configuration is read again because the search screen may have chosen a different
        // gateway in the meantime.
        Common.read_conf(this);

        Log.i(TAG, "network="+Common.network_type(Activity_Main.this) + ", ip=" + Common.getLocalIpV4Address());

        // Three cases: no gateway saved shows "-"; a gateway already connected at the saved IP and
        // port only shows its name; anything else starts a new UDP discovery.
        if (Common.g_strServer_Mac.equals(""))
            lblGateway.setText("-");

        else if (Common.g_strServer_IP.equals(Common.g_strServer_IP_connected) &&
                Common.g_strServer_Port.equals(Common.g_strServer_Port_connected)) {
            lblGateway.setText(Common.g_strServer_Name);

        } else {
            lblGateway.setText(Common.g_strServer_Name);
            flCanNotConnect.setVisibility(View.GONE);

            // Cleared so that the first matching reply of this new broadcast is accepted.
            bUdpAlreadFound = false;
            UDPServer = new Class_UDP(handler_general, false);
            UDPServer.init_udp_socket();
            UDPServer.start_udp_listener();
            UDPServer.send_udp_broadcast("JALDANIX_UDP_WLS|DISCOVERY_WLS", Common.PORT_DISCOVERY, 3);

            // Discovery window: after two seconds MESSAGE_AUTO_DISCOVERY_DONE shows the error if
            // nothing matched and closes the UDP socket.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    handler_general.sendEmptyMessage(Class_UDP.MESSAGE_AUTO_DISCOVERY_DONE);
                }
            }).start();
        }

        // Restores the tab that was open before the pause; the select pages need no case here
        // because onPause has already switched back from them.
        if (Common.g_nMainPage == Common.MAIN_PAGE_NODE) {
            btnAdd.setVisibility(View.GONE);
            lvNode.setVisibility(View.VISIBLE);
            bnv.setSelectedItemId(R.id.navigation_node);

        } else if (Common.g_nMainPage == Common.MAIN_PAGE_GROUP) {
            btnAdd.setVisibility(View.VISIBLE);
            lvGroup.setVisibility(View.VISIBLE);
            bnv.setSelectedItemId(R.id.navigation_zone);

        } else if (Common.g_nMainPage == Common.MAIN_PAGE_SCHEDULE) {
            btnAdd.setVisibility(View.VISIBLE);
            lvSchedule.setVisibility(View.VISIBLE);
            bnv.setSelectedItemId(R.id.navigation_schedule);
        }

    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();

        // The configuration is saved on every pause, so values changed on this screen survive a
        // finish.
        Common.save_conf(Activity_Main.this);

        // A picker left open is closed without applying its changes, since no DONE message is
        // posted here.
        if (Common.g_nMainPage == Common.MAIN_PAGE_SELECT_NODE || Common.g_nMainPage == Common.MAIN_PAGE_SELECT_GROUP) {
            Common.g_nMainPage = nPreviousPage;
            show_ui();
        }

        // Schedules a finish 30 seconds after going to the background. The thread checks at 30.5
        // seconds; for example, paused at t, the deadline is t+30000 and the check at t+30500
        // passes unless onStart reset it to -1. After a second pause at t2 later than t+500, the
        // first thread's check fails against the newer deadline.
        lFinishTime = System.currentTimeMillis() + 30000;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(30500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (lFinishTime != -1 && System.currentTimeMillis() > lFinishTime) {
                    Log.i(TAG, "*** automatically finish APP ***");
                    Activity_Main.this.finish();
                }
            }
        }).start();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy()");
        super.onDestroy();

        // Logout is sent and given 500 ms to go out before the client is stopped, in the same
        // order as the reconnect in UDP_SEARCH_FOUND.
        if (TCPClient != null) {
            TCPClient.sendMessage("<UniMSG>Logout</UniMSG>\n");

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(TAG, "sleep(), " + e.getMessage());
            }

            TCPClient.stopClient();
            TCPClient = null;
        }

        // The UDP listener may still be open if the activity is destroyed during the discovery
        // window.
        if (UDPServer != null) {
            UDPServer.end_udp_listener();
            UDPServer.destroy_udp_socket();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Button back key pressed ...
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "KEYCODE_BACK");

            // Back on a picker returns to the saved page without applying changes and consumes the
            // key; on any other page the activity finishes.
            if (Common.g_nMainPage == Common.MAIN_PAGE_SELECT_NODE || Common.g_nMainPage == Common.MAIN_PAGE_SELECT_GROUP) {
                Common.g_nMainPage = nPreviousPage;
                show_ui();

                return true;
            }

            finish(); // close this activity and return to preview activity (if there is any)
        }
        return false;
    }

    /**
     * Handles the trace-log and about items; any other item, including renew database, does
     * nothing but is still reported as handled.
     */
    private PopupMenu.OnMenuItemClickListener listener_menu = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (item.getItemId() == R.id.menu_tracelog) {
                show_tracelog();

            } else if (item.getItemId() == R.id.menu_about) {
                show_info();
            }

            return true;
        }
    };

    /**
     * Finds the PopupMenu field named mPopup by reflection and calls setForceShowIcon(true) on the
     * helper object it holds, so menu icons are drawn. If any step fails, for example a framework
     * version without that field or method, the Throwable is only logged and the menu shows
     * without icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "error=" + e.getMessage());
        }
    }

    /**
     * Picks which of the three panels is visible from Common.g_nMainPage; a page value outside the
     * five known ones leaves visibility unchanged.
     */
    private void show_ui() {
        if (Common.g_nMainPage == Common.MAIN_PAGE_NODE || Common.g_nMainPage == Common.MAIN_PAGE_GROUP ||
                Common.g_nMainPage == Common.MAIN_PAGE_SCHEDULE) {
            linearMain.setVisibility(View.VISIBLE);
            linearSelectNode.setVisibility(View.INVISIBLE);
            linearSelectGroup.setVisibility(View.INVISIBLE);

        } else if (Common.g_nMainPage == Common.MAIN_PAGE_SELECT_NODE) {
            linearMain.setVisibility(View.INVISIBLE);
            linearSelectNode.setVisibility(View.VISIBLE);
            linearSelectGroup.setVisibility(View.INVISIBLE);

        } else if (Common.g_nMainPage == Common.MAIN_PAGE_SELECT_GROUP) {
            linearMain.setVisibility(View.INVISIBLE);
            linearSelectNode.setVisibility(View.INVISIBLE);
            linearSelectGroup.setVisibility(View.VISIBLE);
        }
    }

    //*********************************** operation ************************************
    boolean in_group(long group_id, long node_id) {
        // Only member rows count, so a header row never makes a node appear to be in its own
        // group.
        for (int pos=0; pos<lstGroup.size(); pos++) {
            Item_Group n0 = lstGroup.get(pos);
            if (n0.getId1() == group_id && n0.getGroup()==false) {
                if (n0.getId2() == node_id)
                    return true;
            }
        }

        return false;
    }

    /**
     * Inserts a member row so that the group's members stay in ascending device-number order. For
     * example, group rows at 4 (header), 5 (devno 10) and 6 (devno 30): inserting devno 20 stops
     * at row 6 and inserts there; devno 40 scans to the end and inserts at 7, right after the last
     * member. A group not found in the list leaves nPosition at -1 and nothing is added.
     */
    void insert_node_to_group(long group_id, Item_Node node) {
        Log.i(TAG, "insert_node_to_group(), gid=" + group_id + ", devno=" + node.getDevNo());

        int nPosition = -1;
        boolean need_insert_in_middle = false;
        String group_name = "";
        int _pos = 0;
        while (_pos<lstGroup.size()) {
            Item_Group n0 = lstGroup.get(_pos);
            Log.i(TAG, "  -- " + _pos + ", g.name=" + n0.getName1() + ", n.name=" + n0.getName2() + ", n.devno=" + n0.getNodeDevNo());

            // Tracks the last row seen for the group, which is the insertion point when no later
            // member is found; this relies on the group's rows being contiguous.
            if (n0.getId1() == group_id) {
                //find last node in this group...
                nPosition = _pos;
            }

            if (n0.getId1() == group_id && n0.getGroup()==true) {
                //get the group name...
                group_name = n0.getName1();
            }

            if (n0.getId1() == group_id && n0.getGroup()==false) {
                if (n0.getNodeDevNo() > node.getDevNo()) {
                    //we have to insert this node in some the middle ...
                    need_insert_in_middle = true;
                    break;
                }
            }

            _pos++;
        }

        Log.i(TAG, "  _pos=" + nPosition + ", n.id=" + node.getId() + ", n.name=" + node.getName());
        if (nPosition != -1) {
            Item_Group n1 = new Item_Group(group_id, node.getId(), group_name, node.getName(), node.getDesc(), false);
            n1.setNodeDevNo(node.getDevNo());
            n1.setSwitch(node.getSwitch());
            n1.setLight(node.getLight());
            n1.setMotion(node.getMotion());
            n1.setPhotocell(node.getPhotocell());
            n1.setDaylight(node.getDaylight());

            // A larger device number found in the middle takes that row's position, pushing it
            // down; otherwise the new row goes right after the group's last row.
            lstGroup.add((need_insert_in_middle == true) ? nPosition : nPosition + 1, n1);
        }

    }

    /**
     * Removes the member row tying the node to the group; header rows are skipped by the getGroup
     * test.
     */
    void delete_node_from_group(long group_id, Item_Node node) {
        for (int _pos=0; _pos<lstGroup.size(); _pos++) {
            Item_Group n0 = lstGroup.get(_pos);
            if (n0.getId1() == group_id && n0.getGroup()==false) {
                if (n0.getId2() == node.getId())
                    lstGroup.remove(_pos);
            }
        }
    }

    //****************************** for change member =========
    void notify_change_group_member(long group_id) {
        // Builds the group id and name from the header row, then one NODE element per member
        // device number; for example, group 3 named Hall with devices 10 and 20 gives GROUP, ID 3,
        // NAME Hall, NODE 10, NODE 20.
        String xml_out = "<UniMSG><MSGTYPE>CHANGE_GROUP_MEMBER</MSGTYPE>";

        //get group name...
        for (int i=0; i<lstGroup.size(); i++) {
            Item_Group item = lstGroup.get(i);

            if (item.getId1() == group_id && item.getGroup()==true) {
                xml_out = "<UniMSG><MSGTYPE>CHANGE_GROUP_MEMBER</MSGTYPE>";
                xml_out+= "<GROUP><ID>" +
                            item.getId1() +
                            "</ID><NAME>" +
                            item.getName1() +
                            "</NAME>";
                break;
            }
        }

        //get nodes...
        for (int i=0; i<lstGroup.size(); i++) {
            Item_Group item = lstGroup.get(i);
            if (item.getId1() == group_id && item.getGroup()==false)
                xml_out+= "<NODE>" + item.getNodeDevNo() + "</NODE>";
        }
        xml_out+= "</GROUP></UniMSG>\n";

        Log.i(TAG, "  -- reply: [" + xml_out + "]");

        //notify server, the changed group member ...
        if (TCPClient != null) {
            TCPClient.sendMessage(xml_out);
            Log.i(TAG, "  -- sent.");
        }
    }

    /**
     * Sets the sensor flag on each group header whose members include a switch, daylight, motion
     * or photocell device; a light alone does not count. All flags are cleared first, so a group
     * that lost its last sensor member ends up unflagged.
     */
    private void config_bGroupHasSensor() {
        //clean flag
        for (int i = 0; i < lstGroup.size(); i++) {
            lstGroup.get(i).setGroupHasSensor(false);
        }

        //set flag
        int last_group_index = -1;
        // Remembers the most recent header while walking, which works only because each group's
        // members directly follow its header row.
        for (int i = 0; i < lstGroup.size(); i++) {
            Item_Group item = lstGroup.get(i);
            if (item.getGroup() == true) { //is group
                last_group_index = i;
                continue;
            }

            if (item.getSwitch() == true ||
                    item.getDaylight()==true ||
                    item.getMotion()==true ||
                    item.getPhotocell()==true)
                lstGroup.get(last_group_index).setGroupHasSensor(true);
        }
    }

    /**
     * Returns true when a SENSOR_GROUP row links the schedule to the group; SCHEDULE and NODE rows
     * are ignored.
     */
    boolean has_this_schedule(long schedule_id, long group_id) {
        for (int i=0; i<lstSchedule.size(); i++) {
            Item_Schedule sch = lstSchedule.get(i);
            if (sch.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP) {
                if (sch.getSGE_Id() == schedule_id && sch.getSensorGroupId() == group_id)
                    return true;
            }
        }

        return false;
    }

    //****************************** for change schedule member =========
    void notify_change_schedule_member(long schedule_id, List<Item_Select_Group> list) {
        // Lists the schedule id and only the checked groups; for example, schedule 8 with groups 2
        // and 5 checked sends SCHEDULE, ID 8, GROUP 2, GROUP 5, and unchecking all groups sends
        // only the id.
        String xml_out = "<UniMSG><MSGTYPE>CHANGE_SCHEDULE_MEMBER</MSGTYPE>";
        xml_out+= "<SCHEDULE><ID>" + schedule_id + "</ID>";
        for (int i=0; i<list.size(); i++) {
            if (list.get(i).getSelected() == true)
                xml_out += "<GROUP>" + list.get(i).getId() + "</GROUP>";
        }
        xml_out += "</SCHEDULE></UniMSG>\n";

        Log.i(TAG, "  -- send: [" + xml_out + "]");

        //notify server, the changed schedule member ...
        if (TCPClient != null) {
            TCPClient.sendMessage(xml_out);
            Log.i(TAG, "  -- sent.");
        }

    }

    /**
     * First link of the loading chain; the DEVICE_LIST reply triggers the group query. Like the
     * other senders below, it does nothing without a TCP client.
     */
    void query_device_list() {
        if (TCPClient != null) {
            TCPClient.sendMessage("<UniMSG><Description>" +
                    "QUERY DEVICE LIST" +
                    "</Description></UniMSG>\n");
         }
    }

    /**
     * Asks for one node's status by id; the answer comes back as a DEVICE_STATUS message.
     */
    void query_device_status(long node_id) {
        if (TCPClient != null) {
            TCPClient.sendMessage("<UniMSG><Description>" +
                    "QUERY DEVICE STATUS|ID=" + node_id +
                    "</Description></UniMSG>\n");
        }
    }

    /**
     * Sends a LIGHT CONTROL command with the node id and the level passed in.
     */
    void control_light(long node_id, int level) {
        if (TCPClient != null) {
            TCPClient.sendMessage("<UniMSG><Description>" +
                    "LIGHT CONTROL|ID=" + node_id + "|VALUE=" + level +
                    "</Description></UniMSG>\n");
        }
    }

    /**
     * Its DEVICE_GROUP reply rebuilds lstGroup and triggers the schedule query.
     */
    void query_device_group() {
        if (TCPClient != null) {
            TCPClient.sendMessage("<UniMSG><Description>" +
                    "QUERY DEVICE GROUP" +
                    "</Description></UniMSG>\n");
        }
    }

    /**
     * Last link of the loading chain; its reply rebuilds lstSchedule.
     */
    void query_schedule_detail_list() {
        if (TCPClient != null) {
            TCPClient.sendMessage("<UniMSG><Description>" +
                    "QUERY SCHEDULE DETAIL LIST" +
                    "</Description></UniMSG>\n");
        }
    }

    /**
     * Linear scan returning the first node with the id, or null when none matches.
     */
    Item_Node getNode_by_id(long id) {
        int pos = 0;
        for (pos=0; pos<lstNode.size(); pos++) {
            Item_Node n = lstNode.get(pos);
            if (n.getId() == id)
                return n;
        }

        return null;
    }

    /**
     * Same scan keyed on device number, which is what group and power messages use to name nodes.
     */
    Item_Node getNode_by_devno(long devno) {
        int pos = 0;
        for (pos=0; pos<lstNode.size(); pos++) {
            Item_Node n = lstNode.get(pos);
            if (n.getDevNo() == devno)
                return n;
        }

        return null;
    }

    //*********************************** parse ************************************
    Item_Node parse_node(String _node) {
        // Returns null when the ID is missing or not a number, so callers skip such blocks. An
        // unreadable DEVNO still yields a node, with device number -1.
        Log.i(TAG, "parse_node()");

        String _id = Common.getXmlValue(_node, "ID");
        if (_id.equals(""))
            return null;
        long l_node_id = -1;
        try {
            l_node_id = Long.parseLong(_id);
        } catch (Exception e) {
            Log.e(TAG, "  -- can not conver id to long");
        }
        if (l_node_id == -1)
            return null;

        String _name = Common.getXmlValue(_node, "NAME");
        String _desc = Common.getXmlValue(_node, "DESC");

        long l_device_no = -1;
        try {
            l_device_no = Long.parseLong(Common.getXmlValue(_node, "DEVNO"));
        } catch (Exception e) {
            Log.e(TAG, " -- failed to convert devno to long, error=" + e.getMessage());
        }

        Log.i(TAG, "  id=" + l_node_id + ", name=" + _name + ", desc=" + _desc);
        Item_Node n = new Item_Node(l_node_id, _name, _desc);
        n.setDevNo(l_device_no);

        //light sensor
        String light_flag = Common.getXmlValue(_node, "LIGHT");
        // A feature tag counts only when its text is exactly "1". A dimmable light takes its
        // level, and an on/off light takes its state; a level that fails to parse keeps the
        // object's default.
        if (light_flag.equals("1")) {
            String _dimflag = Common.getXmlValue(_node, "LIGHT_DIMFLAG");
            if (_dimflag.equals("1")) {
                String _light_dimlevel = Common.getXmlValue(_node, "LIGHT_DIMLEVEL");
                n.setLight(true);
                n.setLightDimFlag(true);

                try {
                    n.setLightDimLevel(Integer.parseInt(_light_dimlevel));
                } catch (Exception e) {
                }

            } else {
                String _light_state = Common.getXmlValue(_node, "LIGHT_STATE");

                n.setLight(true);
                n.setLightDimFlag(false);
                // Any state text other than "1", including a missing tag, reads as off.
                n.setLightState((_light_state.equals("1")) ? true : false);

            }
        }

        //photocell
        String photocell_flag = Common.getXmlValue(_node, "PHOTOCELL");
        if (photocell_flag.equals("1")) {
            String _photocell_dimlevel = Common.getXmlValue(_node, "PHOTOCELL_DIMLEVEL");
            n.setPhotocell(true);
            try {
                n.setPhotocelDimLevel(Integer.parseInt(_photocell_dimlevel));
            } catch (Exception e) {
            }
        }

        //motion sensor
        String motion_flag = Common.getXmlValue(_node, "MOTION");
        if (motion_flag.equals("1")) {
            String _motion_state = Common.getXmlValue(_node, "MOTION_STATE");
            n.setMotion(true);
            n.setMotionState((_motion_state.equals("1")) ? true : false);
        }

        //daylight
        String daylight_flag = Common.getXmlValue(_node, "DAYLIGHT");
        if (daylight_flag.equals("1")) {
            String _daylight_state = Common.getXmlValue(_node, "DAYLIGHT_STATE");
            n.setDaylight(true);
            n.setDaylightState((_daylight_state.equals("1")) ? true : false);
        }

        //wall switch
        String switch_flag = Common.getXmlValue(_node, "SWITCH");
        if (switch_flag.equals("1")) {
            String _switch_dimflag = Common.getXmlValue(_node, "SWITCH_DIMFLAG");
            if (_switch_dimflag.equals("1")) {
                String _switch_dimlevel = Common.getXmlValue(_node, "SWITCH_DIMLEVEL");
                n.setSwitch(true);
                n.setSwitchDimFlag(true);

                try {
                    n.setSwitchDimLevel(Integer.parseInt(_switch_dimlevel));
                } catch (Exception e) {
                }

            } else {
                String _switch_state = Common.getXmlValue(_node, "SWITCH_STATE");

                n.setSwitch(true);
                n.setSwitchDimFlag(false);
                n.setSwitchState((_switch_state.equals("1")) ? true : false);

            }
        }

        //AC & IV ?
        String ac = Common.getXmlValue(_node, "AC");
        if (ac.equals("1"))
            n.setAC(true);

        String iv = Common.getXmlValue(_node, "IV");
        if (iv.equals("1"))
            n.setIV(true);

        // The three electrical values are parsed in order inside one try, so a failure stops at
        // that value and leaves it and the rest at the object's defaults.
        if (ac.equals("1") || iv.equals("1")) {
            try {
                n.setI_value1000(Integer.parseInt(Common.getXmlValue(_node, "IVALUE")));
                n.setV_value100(Integer.parseInt(Common.getXmlValue(_node, "VVALUE")));
                n.setPF_value1000(Integer.parseInt(Common.getXmlValue(_node, "PFVALUE")));
            } catch (Exception e) {
            }
        }

        Log.i(TAG, "  parse_node()... end, n1 id=" + n.getId() + ", name=" + n.getName());

        return n;
    }

    /**
     * Adds a header row, then one member row per NODE device number that matches a node in
     * lstNode; numbers that are unreadable or unknown add nothing. A group without a name is
     * called "Group" plus its id, and ACTIVE must read exactly "true" to mark the group active.
     */
    void parse_group(String _group) {
        //parse group property
        String _id = Common.getXmlValue(_group, "ID");
        if (_id.equals(""))
            return;
        long _group_id = -1;
        try {
            _group_id = Long.parseLong(_id);
        } catch (Exception e) {
            Log.e(TAG, "  -- can not conver _group_id to long");
        }
        if (_group_id == -1)
            return;

        String _group_name = Common.getXmlValue(_group, "NAME");
        if (_group_name.equals(""))
            _group_name = "Group " + _group_id;

        String bActive = Common.getXmlValue(_group, "ACTIVE");
        boolean _active = bActive.equals("true");

        Item_Group g = new Item_Group(_group_id, -1, _group_name, "", "", true);
        g.setGroupActive(_active);
        lstGroup.add(g);

        //parse NODE list
        String xml = Common.getXmlValue(_group, "NODE");
        // Same strip-and-repeat loop as for DEVICE_LIST, applied to this group's text only.
        while (!xml.equals("")) {
            long devno = -1;
            try {
                devno = Long.parseLong(xml);
            } catch (Exception e) {
                Log.e(TAG, "  -- can not conver _node_devno to long");
            }

            if (devno != -1) {
                // Member rows copy the node's id, name, description and feature flags, so they do
                // not follow later changes to the node.
                Item_Node n0 = getNode_by_devno(devno);

                if (n0!=null) {
                    Item_Group g1 = new Item_Group(_group_id, n0.getId(), _group_name, n0.getName(), n0.getDesc(), false);
                    g1.setNodeDevNo(devno);
                    g1.setDaylight(n0.getDaylight());
                    g1.setLight(n0.getLight());
                    g1.setMotion(n0.getMotion());
                    g1.setPhotocell(n0.getPhotocell());
                    g1.setSwitch(n0.getSwitch());

                    lstGroup.add(g1);
                }
            }

            _group = _group.replace("<NODE>" + xml + "</NODE>", "");
            xml = Common.getXmlValue(_group, "NODE");
        }

    }

    /**
     * A schedule needs a numeric ID, a numeric DAY and a non-empty TIME; if any is missing,
     * nothing at all is added for it.
     */
    void parse_schedule(String _schedule) {
        Log.i(TAG, "parse_schedule()");

        long _sch_id = -1;
        try {
            _sch_id = Long.parseLong(Common.getXmlValue(_schedule, "ID"));
        } catch (Exception e) {
            Log.e(TAG, "  -- can not conver _sch_id to long");
        }
        if (_sch_id == -1)
            return;

        int _sch_day = -1;
        try {
            _sch_day = Integer.parseInt(Common.getXmlValue(_schedule, "DAY"));
        } catch (Exception e) {
            Log.e(TAG, "  -- can not conver DAY to int");
        }
        if (_sch_day == -1)
            return;

        String _sch_time = Common.getXmlValue(_schedule, "TIME");
        if (_sch_time.equals(""))
            return;

        String _schedule_justran = Common.getXmlValue(_schedule, "JUSTRAN");
        boolean _justran = _schedule_justran.equals("true");

        Log.i(TAG, "  -- id=" + _sch_id + ", day=" + _sch_day + ", time=" + _sch_time + ", justran=" + _justran);

        Item_Schedule s = new Item_Schedule(Item_Schedule.SCHEDULE_ROW_TYPE_SCHEDULE, _sch_id, _sch_time, _sch_day, Common.EVENT_TYPE_NA);
        s.setScheduleJustRan(_justran);

        lstSchedule.add(s);

        //parse GROUP list
        String xml = Common.getXmlValue(_schedule, "GROUP");
        // Each GROUP block needs a readable GID and TYPE to produce rows; DIMLEVEL defaults to 0
        // and the group name to "Group" plus the id.
        while (!xml.equals("")) {
            long _gid = -1;
            try {
                _gid = Long.parseLong(Common.getXmlValue(xml, "GID"));
            } catch (Exception e) {
                Log.e(TAG, "  -- can not conver GID to long");
            }

            if (_gid != -1) {
                int _dim_level = 0;
                try {
                    _dim_level = Integer.parseInt(Common.getXmlValue(xml, "DIMLEVEL"));
                } catch (Exception e) {
                    Log.e(TAG, "  -- can not conver DIMLEVEL to int");
                }

                int _type = -1;
                try {
                    _type = Integer.parseInt(Common.getXmlValue(xml, "TYPE"));
                } catch (Exception e) {
                    Log.e(TAG, "  -- can not conver TYPE to int");
                }

                String _gname = Common.getXmlValue(xml, "GNAME");
                if (_gname.equals(""))
                    _gname = "Group " + _gid;

                // read from the remaining schedule text, whose first group is the current one
                String _effective = Common.getXmlValue(_schedule, "EFFECTIVE");
                boolean gid_effective = _effective.equals("true");

                // Adds the visible SENSOR_GROUP row, then one NODE row for each lstGroup row
                // carrying this group id, which is why schedules must be parsed after groups.
                if (_type != -1) {
                    Item_Schedule s1 = new Item_Schedule(Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP, _sch_id, _sch_time, _sch_day, _type);
                    s1.setSensorGroupId(_gid);
                    s1.setSGName(_gname);
                    s1.setDimLevel(_dim_level);
                    s1.setDetail(false);
                    s1.setGroupEffective(gid_effective);
                    lstSchedule.add(s1);

                    for (int i = 0; i < lstGroup.size(); i++) {
                        Item_Group g = lstGroup.get(i);
                        if (g.getId1() == _gid) {
                            Item_Schedule s2 = new Item_Schedule(Item_Schedule.SCHEDULE_ROW_TYPE_NODE, _sch_id, _sch_time, _sch_day, _type);
                            s2.setSensorGroupId(_gid);
                            s2.setSGName(_gname);

                            s2.setNodeId(g.getId2());
                            s2.setNodeName(g.getName2());
                            s2.setLight(g.getLight());
                            s2.setPhotocell(g.getPhotocell());
                            s2.setMotion(g.getMotion());
                            s2.setDaylight(g.getDaylight());
                            s2.setSwitch(g.getSwitch());
                            s2.setNodeDesc(g.getDesc2());
                            // Node rows start hidden; they are part of the list but not shown by
                            // default.
                            s2.setHide(true);

                            lstSchedule.add(s2);
                        }
                    }
                }
            }

            _schedule = _schedule.replace("<GROUP>" + xml + "</GROUP>", "");
            xml = Common.getXmlValue(_schedule, "GROUP");
        }

    }

    /**
     * Updates only the electrical values of the first node whose device number matches; the ID
     * must be present and numeric, but it is not used for matching.
     */
    void parse_power_consumption(String _node) {
        Log.i(TAG, "parse_power_consumption()");

        String _id = Common.getXmlValue(_node, "ID");
        if (_id.equals(""))
            return;
        long l_node_id = -1;
        try {
            l_node_id = Long.parseLong(_id);
        } catch (Exception e) {
            Log.e(TAG, "  -- can not conver id to long");
        }
        if (l_node_id == -1)
            return;

        long l_device_no = -1;
        try {
            l_device_no = Long.parseLong(Common.getXmlValue(_node, "DEVNO"));
        } catch (Exception e) {
            Log.e(TAG, " -- failed to convert devno to long, error=" + e.getMessage());
        }

        Log.i(TAG, "  id=" + l_node_id);

        String ac = Common.getXmlValue(_node, "AC");
        boolean bAC = ac.equals("1");
        String iv = Common.getXmlValue(_node, "IV");
        boolean bIV = iv.equals("1");

        int i_value = -1;
        int v_value = -1;
        int pf_value = -1;
        // Without the AC or IV tag all three values stay -1; a parse failure leaves the failed
        // value and those after it at -1.
        if (bAC || bIV) {
            try {
                i_value = Integer.parseInt(Common.getXmlValue(_node, "IVALUE"));
                v_value = Integer.parseInt(Common.getXmlValue(_node, "VVALUE"));
                pf_value = Integer.parseInt(Common.getXmlValue(_node, "PFVALUE"));
            } catch (Exception e) {
            }
        }

        for (int i = 0; i < lstNode.size(); i++) {
            Item_Node n = lstNode.get(i);
            if (n.getDevNo() == l_device_no) {
                n.setI_value1000(i_value);
                n.setV_value100(v_value);
                n.setPF_value1000(pf_value);
                break;
            }
        }

        Log.i(TAG, "  parse_power_consumption()... end, n1 id=" + l_node_id + ", _devno=" + l_device_no +
                ", I=" + i_value + ", V=" + v_value + ", PF=" + pf_value);
    }

    /**
     * Log-only dump of the node list, called after each DEVICE_LIST.
     */
    void debug_print_listNode() {
        Log.i(TAG, "debug_print_listNode()");
        for (int i=0; i<lstNode.size(); i++)
            Log.i(TAG, "  " + i + ", id=" + lstNode.get(i).getId() + ", devno=" + lstNode.get(i).getDevNo() +
                    ", name=" + lstNode.get(i).getName());
    }

    /**
     * Log-only dump of every group row, called after each DEVICE_GROUP.
     */
    void debug_print_listGroup() {
        Log.i(TAG, "debug_print_listGroup()");
        for (int i=0; i<lstGroup.size(); i++)
            Log.i(TAG, "  " + i + ", id=" + lstGroup.get(i).getId1() +
                    ", name=" + lstGroup.get(i).getName1() + ", node.id=" + lstGroup.get(i).getId2() +
                    ", devno=" + lstGroup.get(i).getNodeDevNo() + ", name=" + lstGroup.get(i).getName2());
    }

    /**
     * Reads every column of the WirelessNode table and takes values by position: 0 id, 2 name, 3
     * description, 8 gateway flag, and 9, 14, 15, 18 and 20 for light, photocell, motion, daylight
     * and switch. Rows with a non-zero gateway flag are skipped.
     */
    void load_node() {
        Cursor cursor = db.query("WirelessNode", null, null, null, null, null,
                null, null);
        while (cursor.moveToNext()) {
            Log.i(TAG, "ID=" + cursor.getInt(0) +
                    ", Active=" + cursor.getInt(1) +
                    ", Name=" + cursor.getString(2) +
                    ", Description=" + cursor.getString(3) +
                    ", Commission_Date=" + cursor.getString(7) +
                    ", Gateway_Flag=" + cursor.getInt(8) +
                    ", Fixture_Flag=" + cursor.getInt(9) +
                    ", Photocell_Flag=" + cursor.getInt(14) +
                    ", Motion_Sensor_Flag=" + cursor.getInt(15) +
                    ", Daylight_Sensor_Flag=" + cursor.getInt(18) +
                    ", Wall_Switch_Flag=" + cursor.getInt(20) +
                    "\n");
            if (cursor.getInt(8) == 0) {
                Item_Node n = new Item_Node(cursor.getInt(0), cursor.getString(2), cursor.getString(3));
                if (cursor.getInt(9) == 1)
                    n.setLight(true);
                if (cursor.getInt(14) == 1)
                    n.setPhotocell(true);
                if (cursor.getInt(15) == 1)
                    n.setMotion(true);
                if (cursor.getInt(18) == 1)
                    n.setDaylight(true);
                if (cursor.getInt(20) == 1)
                    n.setSwitch(true);

                lstNode.add(n);
            } else {
                Log.i(TAG, "  -- gateway bypass");
            }
        }
    }

    void load_group() {
        String[] columns = {"SensorGroup.ID",
                "SensorGroup.Name",
                "WirelessNode.ID",
                "WirelessNode.Name",
                "WirelessNode.Gateway_Flag",
                "WirelessNode.Fixture_Flag",
                "WirelessNode.Photocell_Flag",
                "WirelessNode.Motion_Sensor_Flag",
                "WirelessNode.Daylight_Sensor_Flag",
                "WirelessNode.Wall_Switch_Flag",
                "WirelessNode.Description"
        };

        // Joins groups, memberships and nodes, ordered by group id and then node id, so each
        // group's rows arrive together.
        Cursor cursor = db.query("SensorGroup, SensorGroupMember, WirelessNode",
                columns,
                "SensorGroup.ID = SensorGroupMember.SensorGroup_ID AND SensorGroupMember.WirelessNode_ID = WirelessNode.ID",
                null, null, null,
                "SensorGroup.ID ASC, SensorGroupMember.WirelessNode_ID ASC",
                null
        );

        boolean first = true;
        int g_id = -1;
        while (cursor.moveToNext()) {
            Log.i(TAG, "S.ID=" + cursor.getInt(0) +
                    ", S.Name" + cursor.getString(1) +
                    ", W.ID=" + cursor.getInt(2) +
                    ", W.Name=" + cursor.getString(3) +
                    ", W.Gateway_Flag=" + cursor.getInt(4) +
                    ", W.Fixture_Flag=" + cursor.getInt(5) +
                    ", W.Photocell_Flag=" + cursor.getInt(6) +
                    ", W.Motion_Sensor_Flag=" + cursor.getInt(7) +
                    ", W.Daylight_Sensor_Flag=" + cursor.getInt(8) +
                    ", W.Wall_Switch_Flag=" + cursor.getInt(9) +
                    "\n");
            // A header row is added for the first row and whenever the group id changes; for
            // example, rows for groups 1, 1, 2 give header 1, two members, header 2, one member.
            if (first) {
                Item_Group g = new Item_Group(cursor.getInt(0), -1, cursor.getString(1), "", "", true);
                lstGroup.add(g);

                g_id = cursor.getInt(0);
                first = false;
            } else {
                if (g_id != cursor.getInt(0)) {
                    Item_Group g = new Item_Group(cursor.getInt(0), -1, cursor.getString(1), "", "", true);
                    lstGroup.add(g);

                    g_id = cursor.getInt(0);
                }
            }

            // Gateway nodes add no member row, but their group header has already been created
            // above.
            if (cursor.getInt(4) == 0) {
                Item_Group n = new Item_Group(cursor.getInt(0), cursor.getInt(2), cursor.getString(1), cursor.getString(3), cursor.getString(10), false);
                if (cursor.getInt(5) == 1)
                    n.setLight(true);
                if (cursor.getInt(6) == 1)
                    n.setPhotocell(true);
                if (cursor.getInt(7) == 1)
                    n.setMotion(true);
                if (cursor.getInt(8) == 1)
                    n.setDaylight(true);
                if (cursor.getInt(9) == 1)
                    n.setSwitch(true);

                lstGroup.add(n);
            } else {
                Log.i(TAG, "  -- gateway bypass");
            }
        }
    }

    void load_schedule() {
        String[] columns = {
                "ScheduleGroupEvent.ID",
                "ScheduleGroupEvent.Event_Trigger_Time",
                "ScheduleGroupEvent.Event_Weekday",
                "ScheduleGroupEventSensorGroupEvent.Event_Type",
                "SensorGroup.ID",
                "SensorGroup.Name",
                "WirelessNode.ID",
                "WirelessNode.Name",
                "WirelessNode.Gateway_Flag",
                "WirelessNode.Fixture_Flag",
                "WirelessNode.Photocell_Flag",
                "WirelessNode.Motion_Sensor_Flag",
                "WirelessNode.Daylight_Sensor_Flag",
                "WirelessNode.Wall_Switch_Flag",
                "WirelessNode.Description",
                "ScheduleGroupEventSensorGroupEvent.Dim_Level"
        };

        // Joins schedules down to nodes, ordered by schedule, group and node, so the rows nest as
        // schedule, then group, then node.
        Cursor cursor = db.query("ScheduleGroupEvent, ScheduleGroupEventSensorGroupEvent, SensorGroup, SensorGroupMember, WirelessNode",
                columns,
                "ScheduleGroupEvent.ID = ScheduleGroupEventSensorGroupEvent.ScheduleGroupEvent_ID AND ScheduleGroupEventSensorGroupEvent.SensorGroup_ID = SensorGroup.ID AND SensorGroup.ID = SensorGroupMember.SensorGroup_ID AND SensorGroupMember.WirelessNode_ID = WirelessNode.ID",
                null, null, null,
                "ScheduleGroupEvent.ID ASC, SensorGroup.ID ASC, SensorGroupMember.WirelessNode_ID ASC",
                null
        );

        long sch_id = -1;
        long g_id = -1;
        while (cursor.moveToNext()) {
            Log.i(TAG, "Sch.Id=" + cursor.getInt(0) +
                    ", Sch.Time=" + cursor.getString(1) +
                    ", Sch.Weekday=" + cursor.getInt(2) +
                    ", Sch.Type=" + cursor.getInt(3) +
                    ", SG.ID=" + cursor.getInt(4) +
                    ", SG.Name" + cursor.getString(5) +
                    ", W.ID=" + cursor.getInt(6) +
                    ", W.Name=" + cursor.getString(7) +
                    ", W.Gateway_Flag=" + cursor.getInt(8) +
                    ", W.Fixture_Flag=" + cursor.getInt(9) +
                    ", W.Photocell_Flag=" + cursor.getInt(10) +
                    ", W.Motion_Sensor_Flag=" + cursor.getInt(11) +
                    ", W.Daylight_Sensor_Flag=" + cursor.getInt(12) +
                    ", W.Wall_Switch_Flag=" + cursor.getInt(13) +
                    ", Sch.Dim_Level=" + cursor.getInt(15) +
                    "\n");

            if (cursor.getInt(8) == 0) {
                boolean bSch = false;
                // A new schedule id adds the SCHEDULE row and its first SENSOR_GROUP row together;
                // within the same schedule, a group row is added only when the group id changes.
                if (sch_id == -1 || sch_id != cursor.getInt(0))
                    bSch = true;

                if (bSch) {
                    Item_Schedule s = new Item_Schedule(Item_Schedule.SCHEDULE_ROW_TYPE_SCHEDULE, cursor.getInt(0), cursor.getString(1), cursor.getInt(2), Common.EVENT_TYPE_NA);
                    lstSchedule.add(s);
                    sch_id = cursor.getInt(0);

                    //g
                    Item_Schedule s1 = new Item_Schedule(Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP, cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
                    s1.setSensorGroupId(cursor.getInt(4));
                    s1.setSGName(cursor.getString(5));
                    s1.setDimLevel(cursor.getInt(15));
                    s1.setDetail(false);
                    lstSchedule.add(s1);
                    g_id = cursor.getInt(4);

                } else {
                    if (g_id != cursor.getInt(4)) {
                        Item_Schedule s1 = new Item_Schedule(Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP, cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
                        s1.setSensorGroupId(cursor.getInt(4));
                        s1.setSGName(cursor.getString(5));
                        s1.setDimLevel(cursor.getInt(15));
                        s1.setDetail(false);
                        lstSchedule.add(s1);
                        g_id = cursor.getInt(4);
                    }
                }

                //n
                Item_Schedule s2 = new Item_Schedule(Item_Schedule.SCHEDULE_ROW_TYPE_NODE, cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
                s2.setSensorGroupId(cursor.getInt(4));
                s2.setSGName(cursor.getString(5));

                s2.setNodeId(cursor.getInt(6));
                s2.setNodeName(cursor.getString(7));
                if (cursor.getInt(9) == 1)
                    s2.setLight(true);
                if (cursor.getInt(10) == 1)
                    s2.setPhotocell(true);
                if (cursor.getInt(11) == 1)
                    s2.setMotion(true);
                if (cursor.getInt(12) == 1)
                    s2.setDaylight(true);
                if (cursor.getInt(13) == 1)
                    s2.setSwitch(true);
                s2.setNodeDesc(cursor.getString(14));

                // Every node row is added hidden, as in parse_schedule.
                s2.setHide(true);
                lstSchedule.add(s2);
            } else {
                Log.i(TAG, "  -- gateway bypass");
            }

        }
    }

    private void show_info() {
        String title = "";
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pkgInfo.versionName;
            title = "\n" + getString(R.string.lblVersion) + ": " + version + "\n\n" + getString(R.string.lblCopyright);
        } catch (Exception e) {
            title = getString(R.string.lblCopyright);
        }

        TextView tv = new TextView(this);
        tv.setText(title);
        // getDimension returns pixels; dividing by the screen density gives the value used as sp,
        // so 48 px at density 3 becomes 16.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(getResources().getDimension(R.dimen.AboutFontSize) / getResources().getDisplayMetrics().density));

        // three clicks within 2 seconds toggle the developer mode
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the times of the last three taps. With taps at 0, 800 and 1500 ms, 1500
                // minus 0 is under 2000 and the mode toggles; a fourth tap at 1900 compares
                // against 800 and toggles again.
                m_lClick1 = m_lClick2;
                m_lClick2 = m_lClick3;
                m_lClick3 = System.currentTimeMillis();

                if (m_lClick3 - m_lClick1 < 2000) {
                    if (Common.g_bDebugMode) {
                        Common.g_bDebugMode = false;
                        Toast.makeText(Activity_Main.this, "Developer Mode is off", Toast.LENGTH_LONG).show();

                    } else {
                        Common.g_bDebugMode = true;
                        Toast.makeText(Activity_Main.this, "Developer Mode is on", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setView(tv);
        dialog.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int whichButton) {
                di.dismiss();
            }
        });
        // The margins are set after show() because the TextView has layout parameters only once
        // the dialog has placed it in its layout.
        dialog.show();

        ((ViewGroup.MarginLayoutParams)tv.getLayoutParams()).setMargins(
                Common.convert_dp_to_pixel(this,15),
                Common.convert_dp_to_pixel(this,0),
                Common.convert_dp_to_pixel(this,15),
                Common.convert_dp_to_pixel(this,10));
    }

    private void show_tracelog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.ic_insert_comment_black_24dp);
        dialog.setTitle("Trace Log");
        dialog.setMessage(Common.g_strTraceLog);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int whichButton) {
            }});
        // "Clean & Exit" empties the shared trace log; OK closes the dialog and keeps it.
        dialog.setNegativeButton("Clean & Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int whichButton) {
                Common.g_strTraceLog = "";
            }});
        dialog.show();
    }

    /**
     * Tap times start at 0, so the first two taps compare against 0 and cannot toggle the mode.
     */
    private long m_lClick1 = 0;
    private long m_lClick2 = 0;
    private long m_lClick3 = 0;

}
