/*
 * Drives the Groups page of a connected app against Stub_Gateway and checks three things together:
 * the rows in lstGroup and lvGroup, the request lines the gateway received, and which of the main
 * and select panels is visible. Each test reaches the page through groups_page, whose connect
 * waits until the lists are loaded, so every count below starts from the gateway's default data.
 * lstGroup mixes group rows with member rows, and members tells them apart by getGroup.
 */
package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 5: the Groups page. */
public class Group_Test extends Gateway_Test {

    /**
     * The zone navigation item is the one that brings up lvGroup, as Node_Test's navigation test
     * asserts.
     */
    Activity_Main groups_page() {
        Activity_Main a = connect();
        a.findViewById(R.id.navigation_zone).performClick();
        return a;
    }

    /**
     * Collects the device numbers of one group's member rows in list order, so the string form
     * also checks the order the app keeps them in.
     */
    static List<Long> members(Activity_Main a, long group_id) {
        List<Long> devnos = new ArrayList<>();
        for (Item_Group g : a.lstGroup)
            if (g.getId1() == group_id && !g.getGroup())
                devnos.add(g.getNodeDevNo());
        return devnos;
    }

    /**
     * Clicks the checkbox itself, not the row, which toggles its current state; a second call
     * would uncheck it again.
     */
    static void check(View row) {
        row.findViewById(R.id.chkSelect).performClick();
    }

    @Test
    public void add_rename_and_delete_groups() {
        Activity_Main a = groups_page();
        a.btnAdd.performClick();
        EditText input = (EditText) shadowOf(dialog()).getView();
        assertEquals("Group 3", input.getText().toString());
        input.setText("Garden");
        click_dialog(AlertDialog.BUTTON_POSITIVE);
        // Ten rows after the add: the nine rows of the default data plus the new group's single
        // row, which has no members and lands last, at position 9.
        waitFor(() -> a.lstGroup.size() == 10);
        assertTrue(received("ADD GROUP|NAME=Garden"));
        assertEquals("[Garden]", texts(row(a.lvGroup, 9)).toString());

        // This view is read again after OK, so the new name must reach this same view and not only
        // a freshly built row.
        View lobby = row(a.lvGroup, 0);
        lobby.findViewById(R.id.btnEdit).performClick();
        EditText name = (EditText) shadowOf(dialog()).getView();
        assertEquals("Lobby", name.getText().toString());
        name.setText("Front Hall");
        click_dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Front Hall]", texts(lobby).toString());
        waitReceived("MODIFY GROUP|ID=1|VALUE=Front Hall");

        // Row 5 is the header of group ID 2; it and its member rows leave the list, taking it from
        // 10 rows to 6, and no schedule row refers to group 2 afterwards.
        row(a.lvGroup, 5).findViewById(R.id.btnDelete).performClick();
        // The confirmation text is the DeleteGroupDesc format filled with the platform's OK label.
        assertEquals(String.format(a.getString(R.string.DeleteGroupDesc), a.getString(android.R.string.ok)),
                shadowOf(dialog()).getMessage().toString());
        click_dialog(AlertDialog.BUTTON_POSITIVE);
        waitReceived("DELETE GROUP|ID=2");
        assertEquals(6, a.lstGroup.size());
        for (Item_Group g : a.lstGroup)
            assertTrue(g.getId1() != 2);
        for (Item_Schedule s : a.lstSchedule)
            assertTrue(s.getSensorGroupId() != 2);
    }

    @Test
    public void ok_on_the_select_panel_adds_and_removes_members_in_device_number_order() {
        Activity_Main a = groups_page();
        // idle(0) runs whatever the click posted to the main looper before the panels are read.
        row(a.lvGroup, 0).findViewById(R.id.btnSelect).performClick();
        idle(0);
        assertEquals(View.VISIBLE, a.linearSelectNode.getVisibility());
        assertEquals(View.INVISIBLE, a.linearMain.getVisibility());
        // Seven node rows; the checked ones, positions 0, 1, 3 and 4, are the Lobby's current
        // members, devices 1, 3, 11 and 12, as the cancel test confirms.
        boolean[] checked = new boolean[7];
        for (int i = 0; i < 7; i++)
            checked[i] = ((CheckBox) row(a.lvNode_Select, i).findViewById(R.id.chkSelect)).isChecked();
        assertEquals("[true, true, false, true, true, false, false]", java.util.Arrays.toString(checked));

        check(row(a.lvNode_Select, 0));    // Wall Switch 1, device 1: out
        check(row(a.lvNode_Select, 2));    // Photocell 5: in, between 3 and 11
        check(row(a.lvNode_Select, 6));    // Fixture 22: in, last
        a.findViewById(R.id.btnOK_SelectNode).performClick();
        idle(0);
        assertEquals(View.VISIBLE, a.linearMain.getVisibility());
        // Worked through: 1, 3, 11, 12 minus 1 plus 5 and 22 gives 3, 11, 12, 5, 22, which ends up
        // sorted as 3, 5, 11, 12, 22 both in lstGroup and in the message sent.
        assertEquals("[3, 5, 11, 12, 22]", members(a, 1).toString());
        // Reads the first three rows of lvGroup and joins their text lists into one by turning
        // each "][" seam into a comma.
        assertEquals("[Lobby, Daylight Sensor 3, Lobby window, Photocell 5, Parking pole]",
                (texts(row(a.lvGroup, 0)).toString() + texts(row(a.lvGroup, 1)) + texts(row(a.lvGroup, 2))).replace("][", ", "));
        waitReceived("<MSGTYPE>CHANGE_GROUP_MEMBER</MSGTYPE><GROUP><ID>1</ID><NAME>Lobby</NAME>"
                + "<NODE>3</NODE><NODE>5</NODE><NODE>11</NODE><NODE>12</NODE><NODE>22</NODE></GROUP>");
    }

    @Test
    public void cancel_on_the_select_panel_leaves_the_members() {
        Activity_Main a = groups_page();
        row(a.lvGroup, 0).findViewById(R.id.btnSelect).performClick();
        idle(0);
        check(row(a.lvNode_Select, 6));
        a.findViewById(R.id.btnCancel_SelectNode).performClick();
        // Fixture 22 was checked before Cancel, so the members must still be 1, 3, 11 and 12; the
        // 300 ms gives any request time to reach the gateway, which makes the absence check
        // meaningful.
        idle(300);
        assertEquals(View.VISIBLE, a.linearMain.getVisibility());
        assertEquals(View.INVISIBLE, a.linearSelectNode.getVisibility());
        assertEquals("[1, 3, 11, 12]", members(a, 1).toString());
        assertFalse(received("CHANGE_GROUP_MEMBER"));
    }

    @Test
    public void go_turns_a_group_on_and_off() {
        Activity_Main a = groups_page();
        View lobby = row(a.lvGroup, 0);
        // btnGo starts GONE for an inactive group, yet performClick still runs its listener, since
        // it does not look at visibility. Its background starts as the go drawable.
        assertEquals(View.GONE, lobby.findViewById(R.id.btnGo).getVisibility());
        assertEquals(R.drawable.btn_go_dgrey, shadowOf(lobby.findViewById(R.id.btnGo).getBackground()).getCreatedFromResId());
        lobby.findViewById(R.id.btnGo).performClick();
        // The active flag follows the gateway's answer, so the test waits for it, then builds a
        // new row to see the stop drawable.
        waitFor(() -> a.lstGroup.get(0).getGroupActive());
        assertTrue(received("TURN ON GROUP|ID=1"));
        View active = row(a.lvGroup, 0);
        assertEquals(R.drawable.btn_stop_dgrey, shadowOf(active.findViewById(R.id.btnGo).getBackground()).getCreatedFromResId());

        // The same button on the active row sends TURN OFF, and the flag falls back once the
        // gateway answers.
        active.findViewById(R.id.btnGo).performClick();
        waitFor(() -> !a.lstGroup.get(0).getGroupActive());
        assertTrue(received("TURN OFF GROUP|ID=1"));
    }
}
