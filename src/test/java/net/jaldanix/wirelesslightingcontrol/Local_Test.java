/*
 * Exercises app code that runs without Stub_Gateway: Common's XML reading and saved settings, the
 * About dialog's developer mode and trace log, the SQLite helper's demo data and upgrade, the UDP
 * discovery server, the TCP client's line reading, and the two overlay pickers. Code under test
 * reports through the owner Handler on the main looper, which copies each Message into messages,
 * so tests idle the looper and then read that list in order. reset calls Gateway_Test.reset_common
 * before each test because Common's static fields outlive a test.
 */
package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parts that need no gateway: jobs 8, 10, 11 and 12, Common's rules and the TCP client's reading. */
@RunWith(RobolectricTestRunner.class)
public class Local_Test {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled only on the main thread, as the looper is idled; Message.obtain(m) copies each
     * message because the one passed to handleMessage is recycled once it returns.
     */
    List<Message> messages = new ArrayList<>();
    Handler owner = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            messages.add(Message.obtain(m));
        }
    };

    @Before
    public void reset() {
        Gateway_Test.reset_common();
    }

    @Test
    public void getXmlValue_takes_the_first_element_and_gives_empty_when_a_tag_is_missing_or_out_of_order() {
        // The first match wins, so two a elements give 5; the ID lookup is not thrown off by the
        // GID element after it; and a missing start tag, a missing end tag, or an end tag before
        // the start all give the empty string.
        assertEquals("5", Common.getXmlValue("<a>5</a><a>6</a>", "a"));
        assertEquals("1", Common.getXmlValue("<ID>1</ID><GID>2</GID>", "ID"));
        assertEquals("", Common.getXmlValue("<a>5</a>", "b"));
        assertEquals("", Common.getXmlValue("5</a>", "a"));
        assertEquals("", Common.getXmlValue("<a>5", "a"));
        assertEquals("", Common.getXmlValue("</a><a>5", "a"));
    }

    @Test
    public void save_conf_and_read_conf_round_trip_and_defaults() {
        // Reading before any save gives the node page and an empty MAC, the values a fresh install
        // starts with.
        Common.read_conf(context);
        assertEquals(Common.MAIN_PAGE_NODE, Common.g_nMainPage);
        assertEquals("", Common.g_strServer_Mac);
        Common.g_bDebugMode = true;
        Common.g_nMainPage = Common.MAIN_PAGE_SCHEDULE;
        Common.g_strServer_Name = "GW";
        Common.g_strServer_IP = "127.0.0.1";
        Common.g_strServer_Port = "8022";
        Common.g_strServer_Mac = "02:00:00:00:00:01";
        Common.save_conf(context);
        // reset_common clears the fields in between, so the assertions below can pass only if
        // read_conf loads the values back from storage.
        Gateway_Test.reset_common();
        Common.read_conf(context);
        assertTrue(Common.g_bDebugMode);
        assertEquals(Common.MAIN_PAGE_SCHEDULE, Common.g_nMainPage);
        assertEquals(Arrays.asList("GW", "127.0.0.1", "8022", "02:00:00:00:00:01"), Arrays.asList(
                Common.g_strServer_Name, Common.g_strServer_IP, Common.g_strServer_Port, Common.g_strServer_Mac));
    }

    @Test
    public void about_taps_toggle_developer_mode_which_shows_the_trace_log() {
        Activity_Main a = Robolectric.buildActivity(Activity_Main.class).setup().get();
        a.findViewById(R.id.btnSettings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // MENU_TRACELOG picks the item by position; the trace-log item stays hidden while
        // developer mode is off.
        assertFalse(menu.getMenu().getItem(Activity_Main.MENU_TRACELOG).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_about));
        TextView about = (TextView) shadowOf(Gateway_Test.dialog()).getView();
        assertTrue(about.getText().toString().contains(a.getString(R.string.lblVersion) + ": 1.0"));
        assertTrue(about.getText().toString().contains(a.getString(R.string.lblCopyright)));
        // The About text itself is the tap target: after two taps the mode is still off, and the
        // third turns it on and shows the toast.
        about.performClick();
        about.performClick();
        assertFalse(Common.g_bDebugMode);
        about.performClick();
        assertTrue(Common.g_bDebugMode);
        assertEquals("Developer Mode is on", ShadowToast.getTextOfLatestToast());
        Gateway_Test.click_dialog(AlertDialog.BUTTON_POSITIVE);

        a.findViewById(R.id.btnSettings).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // With developer mode on, the same menu now shows the trace-log item, and its dialog shows
        // Common.g_strTraceLog as the message.
        assertTrue(menu.getMenu().getItem(Activity_Main.MENU_TRACELOG).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_tracelog));
        assertEquals(Common.g_strTraceLog, shadowOf(Gateway_Test.dialog()).getMessage().toString());
        // The negative button clears the log to an empty string.
        Gateway_Test.click_dialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", Common.g_strTraceLog);
    }

    static long count(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void the_database_holds_the_demo_site_and_an_upgrade_recreates_it_empty() {
        // Opening at VERSION and then filling the demo data explicitly gives fixed row counts
        // across the six tables: 14, 3, 19, 1, 3 and 6.
        Class_DBHelper helper = new Class_DBHelper(context, Common.DB_NAME, null, Class_DBHelper.VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.create_demo_data(db);
        assertEquals(14, count(db, "WirelessNode"));
        assertEquals(3, count(db, "SensorGroup"));
        assertEquals(19, count(db, "SensorGroupMember"));
        assertEquals(1, count(db, "ScheduleGroup"));
        assertEquals(3, count(db, "ScheduleGroupEvent"));
        assertEquals(6, count(db, "ScheduleGroupEventSensorGroupEvent"));
        helper.close();

        // The same database opened at VERSION + 1 runs the helper's upgrade; afterwards the tables
        // exist again but hold no rows, demo data included.
        Class_DBHelper upgraded = new Class_DBHelper(context, Common.DB_NAME, null, Class_DBHelper.VERSION + 1);
        db = upgraded.getWritableDatabase();
        assertEquals(0, count(db, "WirelessNode"));
        assertEquals(0, count(db, "ScheduleGroupEvent"));
        upgraded.close();
    }

    @Test
    public void the_discovery_server_role_answers_a_request() throws Exception {
        Common.g_strServer_Name = "Test Gateway";
        // The true flag selects the server role; the socket is set up before the listener starts,
        // and the finally block tears them down in the reverse order.
        Class_UDP server = new Class_UDP(owner, true);
        server.init_udp_socket();
        server.start_udp_listener();
        try (DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The 50 ms receive timeout lets the loop below idle the main looper between tries,
            // and the 10 s deadline fails the test instead of hanging it.
            client.setSoTimeout(50);
            byte[] request = "JALDANIX_UDP_WLS|DISCOVERY_WLS".getBytes(StandardCharsets.UTF_8);
            client.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), Common.PORT_DISCOVERY));
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                assertTrue("no answer", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    client.receive(answer);
                    break;
                } catch (SocketTimeoutException e) {
                    // not yet
                }
            }
            String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
            // The answer carries Common.g_strServer_Name after the fixed prefix and ends with port
            // 8022; the fields in between are not checked.
            assertTrue(text, text.startsWith("UNISVR_UDP_WLS|DISCOVERY_WLS=|%|Test Gateway|"));
            assertTrue(text, text.endsWith("|8022"));
        } finally {
            server.end_udp_listener();
            server.destroy_udp_socket();
        }
        assertTrue(messages.isEmpty());    // a bare request is the server's own to answer
    }

    @Test
    public void the_tcp_client_hands_on_each_line_of_a_read_an_empty_one_too() throws Exception {
        // An ephemeral loopback port with a backlog of 1; startClient connects on its own, and
        // accept returns once it has.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Class_TCPClient("127.0.0.1", server.getLocalPort(), owner).startClient();
            try (Socket s = server.accept()) {
                // The leading newline makes an empty first line, which is handed on as an empty
                // TCP_RECEIVED message just like the two tagged lines.
                s.getOutputStream().write("\n<UniMSG>A</UniMSG>\n<UniMSG>B</UniMSG>\n".getBytes(StandardCharsets.UTF_8));
                // Four messages are awaited while the socket is still open: one with what 12 and
                // the three lines. Closing the socket at the end of try-with-resources then brings
                // a fifth, what 14.
                Gateway_Test.waitFor(() -> messages.size() == 4);
            }
            Gateway_Test.waitFor(() -> messages.size() == 5);
        }
        List<Object> got = new ArrayList<>();
        // TCP_RECEIVED messages become their text and all others their what code, so the list
        // string records both order and kind.
        for (Message m : messages)
            got.add(m.what == Common.TCP_RECEIVED ? m.obj : m.what);
        assertEquals("[12, , <UniMSG>A</UniMSG>, <UniMSG>B</UniMSG>, 14]", got.toString());
    }

    /** The overlays the pickers have added to the window manager and not yet removed. */
    List<View> overlays() {
        // Robolectric's window manager shadow lists the views that were added and not yet removed,
        // which is how the test sees the pickers' overlays.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Presses OK, then Cancel, on a picker that show opens. */
    void ok_then_cancel(Runnable show, int what) {
        // Exactly one overlay must be open, and it must use the application-overlay window type.
        show.run();
        assertEquals(1, overlays().size());
        // a toast-type window is refused on current platforms
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).type);
        overlays().get(0).findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlays().isEmpty());
        // OK removes the overlay and sends exactly one message with the given what; arg1 is 4
        // because each test called setPosition(4).
        assertEquals(1, messages.size());
        assertEquals(what, messages.get(0).what);
        assertEquals(4, messages.get(0).arg1);

        // Second round: Cancel also removes the overlay but sends nothing, so messages still holds
        // only the OK message.
        show.run();
        overlays().get(0).findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlays().isEmpty());
        assertEquals(1, messages.size());
    }

    @Test
    public void the_node_picker_overlay_sends_what_2_on_ok() {
        // Two nodes with the second one preselected; its row's checkbox must come up visible and
        // checked each time the picker is shown.
        x_Class_Select_Node picker = new x_Class_Select_Node(context, owner);
        List<Item_Node> nodes = new ArrayList<>(Arrays.asList(new Item_Node(1, "Fixture 11", ""), new Item_Node(2, "Fixture 12", "")));
        nodes.get(1).setSelected(true);
        picker.setLstNode(nodes);
        picker.setPosition(4);
        ok_then_cancel(() -> {
            picker.Show();
            CheckBox chk = picker.lvNode.getAdapter().getView(1, null, picker.lvNode).findViewById(R.id.chkSelect);
            assertEquals(View.VISIBLE, chk.getVisibility());
            assertTrue(chk.isChecked());
        }, Common.MESSAGE_SELECT_NODE_DONE);
        // After Cancel has closed the overlay, g_bShow reads false.
        assertFalse(picker.g_bShow);
    }

    @Test
    public void the_group_picker_overlay_sends_what_7_on_ok() {
        x_Class_Select_Group picker = new x_Class_Select_Group(context, owner);
        // A single group; its row shows only the name.
        picker.setList(new ArrayList<>(Arrays.asList(new Item_Select_Group(1, "Lobby"))));
        picker.setPosition(4);
        ok_then_cancel(() -> {
            picker.Show();
            assertEquals("[Lobby]", Gateway_Test.texts(picker.lv1.getAdapter().getView(0, null, picker.lv1)).toString());
        }, Common.MESSAGE_SELECT_GROUP_DONE);
        assertFalse(picker.g_bShow);
    }
}
