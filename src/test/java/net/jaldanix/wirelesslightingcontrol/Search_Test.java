/*
 * Tests the gateway search screen under Robolectric. It opens Activity_Search and waits for a real
 * discovery answer over loopback. Further answers are fed straight into the activity's handler,
 * and the tests check the rows listed, the refresh, the preferences saved when a row is tapped,
 * the socket across pause and resume, and the two ways to close the screen. Every test ends its
 * activity through pause, stop and destroy.
 */
package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Job 2: the search screen. */
public class Search_Test extends Gateway_Test {

    /**
     * Robolectric's setup() runs create, start, postCreate, resume and visible, so the screen is
     * live and its views are laid out when it is returned.
     */
    ActivityController<Activity_Search> open_search() {
        return Robolectric.buildActivity(Activity_Search.class).setup();
    }

    /** A discovery answer as Class_UDP's listener hands it on. */
    static void answer(Activity_Search s, String text) {
        // Uses the activity's handler with the discovery message code, so each test checks the
        // activity's own parsing of the text.
        Message.obtain(s.handler_general, Class_UDP.MESSAGE_AUTO_DISCOVERY, text).sendToTarget();
        idle(0);
    }

    @Test
    public void lists_each_gateway_once_refreshes_and_saves_the_tapped_one() {
        ActivityController<Activity_Search> c = open_search();
        Activity_Search s = c.get();
        ListView lv = s.findViewById(R.id.lvServer);
        // The first row comes from a real answer over loopback, not from answer(). The row shows
        // name, IP and mask, but not the MAC or port.
        waitFor(() -> lv.getAdapter().getCount() > 0);
        assertEquals("[Lighting Gateway, 127.0.0.1, 255.255.255.0]", texts(row(lv, 0)).toString());
        answer(s, "JALDANIX_UDP_WLS|DISCOVERY_WLS=OK|Renamed|127.0.0.1|02:00:00:00:80:10|8022|255.255.255.0");
        assertEquals(1, lv.getAdapter().getCount());    // one row per ip:port, the first answer's
        // Same IP but port 8023, so it is a new ip:port key and is added as a second row after row
        // 0.
        answer(s, "JALDANIX_UDP_WLS|DISCOVERY_WLS=OK|Second|127.0.0.1|02:00:00:00:00:02|8023|255.0.0.0");
        assertEquals("[Second, 127.0.0.1, 255.0.0.0]", texts(row(lv, 1)).toString());

        s.findViewById(R.id.btnRefresh).performClick();
        // The list is empty right after the click, before any answer can arrive. "Second" was only
        // injected, so nothing brings it back.
        assertEquals(0, lv.getAdapter().getCount());    // only the gateway that answers again comes back
        waitFor(() -> lv.getAdapter().getCount() == 1);

        // Tapping the row saves it and finishes the screen. The saved name is "Lighting Gateway"
        // from the answer after the refresh, not the earlier "Renamed".
        lv.performItemClick(row(lv, 0), 0, 0);
        assertTrue(s.isFinishing());
        SharedPreferences pref = s.getSharedPreferences(Common.SETTING_PREF, Context.MODE_PRIVATE);
        // The MAC and port are not shown in the row, yet they are still saved, so the row keeps
        // the whole answer.
        assertEquals("02:00:00:00:80:10", pref.getString("g_strServer_Mac", ""));
        assertEquals("127.0.0.1", pref.getString("g_strServer_IP", ""));
        assertEquals("8022", pref.getString("g_strServer_Port", ""));
        assertEquals("Lighting Gateway", pref.getString("g_strServer_Name", ""));
        c.pause().stop().destroy();
    }

    @Test
    public void a_pause_closes_the_discovery_socket_that_the_resume_opened() throws Exception {
        ActivityController<Activity_Search> c = open_search();
        Class_UDP first = c.get().UDPServer;
        // The private socket field is read by reflection. It must be null after pause and set
        // again after resume.
        Field socket = Class_UDP.class.getDeclaredField("g_socketUDP_server");
        socket.setAccessible(true);
        c.pause();
        assertNull(socket.get(first));
        c.resume();
        // This reads the UDPServer present after resume rather than first, since resume may have
        // put a new Class_UDP in place.
        assertNotNull(socket.get(c.get().UDPServer));
        c.pause().stop().destroy();
    }

    @Test
    public void back_and_the_title_close_the_search() {
        ActivityController<Activity_Search> c1 = open_search();
        // Each way of closing is checked on its own activity, because the first one is already
        // finishing after its click.
        c1.get().findViewById(R.id.btnBack).performClick();
        assertTrue(c1.get().isFinishing());
        ActivityController<Activity_Search> c2 = open_search();
        c2.get().findViewById(R.id.lblTitle).performClick();
        assertTrue(c2.get().isFinishing());
        c1.pause().stop().destroy();
        c2.pause().stop().destroy();
    }

    @Test
    public void an_answer_without_ip_or_port_is_not_listed() {
        // With the gateway stopped, only the injected answers can reach the list, so a size of 0
        // shows that both were dropped.
        gateway.stop();
        ActivityController<Activity_Search> c = open_search();
        Activity_Search s = c.get();
        answer(s, "JALDANIX_UDP_WLS|DISCOVERY_WLS=OK|No IP");
        // This answer has an IP and a MAC, but the field after the MAC, the port, is empty.
        answer(s, "JALDANIX_UDP_WLS|DISCOVERY_WLS=OK|No Port|127.0.0.2|02:00:00:00:00:02|");
        assertEquals(0, s.lstServer.size());
        c.pause().stop().destroy();
    }
}
