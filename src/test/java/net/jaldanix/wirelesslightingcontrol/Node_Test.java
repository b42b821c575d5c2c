/*
 * Checks the Nodes page rows against Stub_Gateway's default data, and the bottom navigation's page
 * switching. Node values change through gateway.setNodeValue, whose reports reach the app over its
 * connection, so each check waits until a row rebuilt from lstNode shows the new value. icon and
 * text read a fresh row view from the adapter on every call. The navigation test also restarts the
 * app to see that the chosen page is saved and read back.
 */
package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/** Jobs 3 and 4: the Nodes page, and the pages of the bottom navigation. */
public class Node_Test extends Gateway_Test {

    /**
     * The resource id the ImageView's drawable was created from, read through Robolectric's
     * drawable shadow.
     */
    static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rows_show_capabilities_and_power_and_follow_the_gateway_reports() {
        Activity_Main a = connect();
        // Row 0 is a switch: its switch and motion icons are in colour, the light, daylight and
        // photocell icons grey, and it shows no power box.
        View sw = row(a.lvNode, 0);
        assertEquals("Wall Switch 1", text(sw, R.id.txtText1));
        assertEquals(R.drawable.ic_power_settings_new_dred_24dp, icon(sw, R.id.imgSwitch));
        assertEquals(R.drawable.ic_directions_run_black_24dp, icon(sw, R.id.imgMotion));
        assertEquals(R.drawable.ic_wb_incandescent_grey_24dp, icon(sw, R.id.imgLight));
        assertEquals(R.drawable.ic_brightness_6_grey_24dp, icon(sw, R.id.imgDaylight));
        assertEquals(R.drawable.ic_timelapse_grey_24dp, icon(sw, R.id.imgPhotocell));
        assertEquals(View.GONE, sw.findViewById(R.id.layoutWatt).getVisibility());

        // Row 3 is a fixture with a current reading: 0.45 A × 220 V × 0.95 = 94.05, shown as 94W,
        // with the three inputs in brackets.
        View fixture = row(a.lvNode, 3);
        assertEquals(R.drawable.ic_wb_incandescent_dred_24dp, icon(fixture, R.id.imgLight));
        assertEquals(View.VISIBLE, fixture.findViewById(R.id.layoutWatt).getVisibility());
        assertEquals("94W", text(fixture, R.id.txtWatt));    // real power: 0.45 A x 220 V x 0.95
        assertEquals("(0.45A, 220V, 0.95)", text(fixture, R.id.txtWattDesc));
        assertEquals("323W", text(row(a.lvNode, 5), R.id.txtWatt));    // IV only

        // 900 gives 0.9 × 220 × 0.95 = 188.1, shown as 188W; a negative current shows "- W", while
        // the bracket still prints -0.10A.
        gateway.setNodeValue("4", "IVALUE", "900");
        waitFor(() -> text(row(a.lvNode, 3), R.id.txtWatt).equals("188W"));
        gateway.setNodeValue("4", "IVALUE", "-100");
        waitFor(() -> text(row(a.lvNode, 3), R.id.txtWatt).equals("- W"));
        assertEquals("(-0.10A, 220V, 0.95)", text(row(a.lvNode, 3), R.id.txtWattDesc));

        // Node ID 7 sits at list position 6; its LIGHT_STATE report of 1 turns its light state on.
        assertFalse(a.lstNode.get(6).getLightState());
        gateway.setNodeValue("7", "LIGHT_STATE", "1");
        waitFor(() -> a.lstNode.get(6).getLightState());

        assertTrue(a.lstNode.get(0).getSwitchDimFlag());    // SWITCH_DIMFLAG, then SWITCH_DIMLEVEL
        assertEquals(70, a.lstNode.get(0).getSwitchDimLevel());
        // A later SWITCH_DIMLEVEL report replaces the level, 70 becoming 30.
        gateway.setNodeValue("1", "SWITCH_DIMLEVEL", "30");
        waitFor(() -> a.lstNode.get(0).getSwitchDimLevel() == 30);

        // A DEVICE_STATUS for an ID not yet listed, posted straight to handler_general as
        // TCP_RECEIVED, adds an eighth node.
        Message.obtain(a.handler_general, Common.TCP_RECEIVED,
                "<UniMSG><MSGTYPE>DEVICE_STATUS</MSGTYPE><ID>8</ID><NAME>Fixture 23</NAME><DEVNO>23</DEVNO></UniMSG>").sendToTarget();
        idle(0);
        assertEquals(8, a.lvNode.getCount());    // a new node's row is laid out
    }

    @Test
    public void navigation_switches_pages_and_the_page_is_restored_on_the_next_start() {
        Activity_Main a = connect();
        // On the Nodes page btnAdd is GONE, while the group and schedule pages show it; the list
        // of a page left behind becomes INVISIBLE.
        assertEquals(View.VISIBLE, a.lvNode.getVisibility());
        assertEquals(View.GONE, a.btnAdd.getVisibility());
        BottomNavigationView bnv = a.findViewById(R.id.navigation);

        bnv.findViewById(R.id.navigation_zone).performClick();
        assertEquals(View.INVISIBLE, a.lvNode.getVisibility());
        assertEquals(View.VISIBLE, a.lvGroup.getVisibility());
        assertEquals(View.VISIBLE, a.btnAdd.getVisibility());

        bnv.findViewById(R.id.navigation_schedule).performClick();
        assertEquals(View.INVISIBLE, a.lvGroup.getVisibility());
        assertEquals(View.VISIBLE, a.lvSchedule.getVisibility());
        assertEquals(View.VISIBLE, a.btnAdd.getVisibility());

        bnv.findViewById(R.id.navigation_node).performClick();
        assertEquals(View.VISIBLE, a.lvNode.getVisibility());
        assertEquals(View.INVISIBLE, a.lvSchedule.getVisibility());
        assertEquals(View.GONE, a.btnAdd.getVisibility());

        // Zone is the last page chosen before the restart, and restart resets Common, so only the
        // saved setting can bring it back: the new activity opens on lvGroup with that item
        // selected.
        bnv.findViewById(R.id.navigation_zone).performClick();
        Activity_Main b = restart();
        assertEquals(View.VISIBLE, b.lvGroup.getVisibility());
        assertEquals(View.INVISIBLE, b.lvNode.getVisibility());
        assertEquals(R.id.navigation_zone, ((BottomNavigationView) b.findViewById(R.id.navigation)).getSelectedItemId());
    }
}
