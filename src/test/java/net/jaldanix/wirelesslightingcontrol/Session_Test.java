/*
 * Tests a logged-in session against the loopback gateway. It covers answering keepalives, the back
 * key's two steps from the node-select panel to closing the app, and a login the gateway refuses.
 * A keepalive with a foreign MAC is injected through the activity's handler, and what the app sent
 * is checked through received().
 */
package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

/** Jobs 7 and 9, and a login the gateway refuses. */
public class Session_Test extends Gateway_Test {

    @Test
    public void the_gateways_keepalive_is_answered_and_another_macs_is_not() {
        Activity_Main a = connect();
        // The app's answer puts the MAC in Description text as SVRMAC=, unlike the XML tags of the
        // stub's own keepalive.
        waitReceived("<UniMSG><Description>KEEPALIVE|SVRMAC=02:00:00:00:80:10</Description></UniMSG>");
        // Injected as if it had been read from TCP. After 300 ms, no answer naming this MAC may
        // have been sent.
        Message.obtain(a.handler_general, Common.TCP_RECEIVED,
                "<UniMSG><MSGTYPE>KEEPALIVE</MSGTYPE><SVRMAC>02:00:00:00:00:09</SVRMAC></UniMSG>").sendToTarget();
        idle(300);
        assertFalse(received("SVRMAC=02:00:00:00:00:09"));
    }

    @Test
    public void back_closes_the_select_panel_then_the_app_which_saves_and_logs_out() {
        Activity_Main a = connect();
        a.findViewById(R.id.navigation_zone).performClick();
        row(a.lvGroup, 0).findViewById(R.id.btnSelect).performClick();
        idle(0);
        Group_Test.check(row(a.lvNode_Select, 6));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed (returns true): it only closes the select panel and
        // leaves the activity running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.VISIBLE, a.linearMain.getVisibility());
        assertEquals(View.INVISIBLE, a.linearSelectNode.getVisibility());
        assertEquals("[1, 3, 11, 12]", Group_Test.members(a, 1).toString());
        assertFalse(a.isFinishing());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
        // Pause runs on its own so the saved page can be read from preferences before stop and
        // destroy end the session.
        main.pause();
        assertEquals(Common.MAIN_PAGE_GROUP, a.getSharedPreferences(Common.SETTING_PREF, Context.MODE_PRIVATE).getInt("g_nMainPage", 0));
        main.stop().destroy();
        main = null;
        // The stub's session records a Logout line before it removes itself, so once the count is
        // 0 the Logout check needs no further wait.
        waitFor(() -> gateway.sessionCount() == 0);
        assertTrue(received("<UniMSG>Logout</UniMSG>"));
        assertNull(a.TCPClient);
    }

    @Test
    public void a_refused_login_loads_nothing() {
        // The stub compares the login's Password tag with its data's PASSWORD, and on a mismatch
        // answers Result FAIL and closes the session.
        Common.g_strServer_Password = "wrong";
        Activity_Main a = start_saved();
        waitFor(() -> received("<Password>wrong</Password>") && a.TCPClient == null);
        // The extra 300 ms give a QUERY the chance to appear, so its absence shows nothing was
        // requested after the refusal.
        idle(300);
        assertFalse(received("QUERY"));
        assertEquals("", Common.g_strServer_IP_connected);
        assertTrue(a.lstNode.isEmpty());
    }
}
