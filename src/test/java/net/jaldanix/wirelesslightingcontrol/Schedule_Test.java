/*
 * Drives the Schedules page of a connected app against Stub_Gateway. lstSchedule is one flat list:
 * a header row per schedule (row type 1), an event row per group in it (row type 2), and further
 * hidden rows for the groups' nodes, with schedules kept in time-of-day order. find locates rows
 * by schedule and group ID, so most checks do not depend on positions. With the default data,
 * schedule 1 at 07:30 fills rows 0 to 11 and schedule 2 at 18:00 fills rows 12 to 23; add and edit
 * go through the time dialog.
 */
package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the Schedules page. */
public class Schedule_Test extends Gateway_Test {

    Activity_Main schedules_page() {
        Activity_Main a = connect();
        a.findViewById(R.id.navigation_schedule).performClick();
        return a;
    }

    /** The position of a schedule's row (gid -1) or of its event row for a group. */
    static int find(Activity_Main a, long sid, long gid) {
        // A gid of -1 matches the header; any other gid matches that group's event row. The method
        // returns -1 when no row matches, as after a delete.
        for (int i = 0; i < a.lstSchedule.size(); i++) {
            Item_Schedule s = a.lstSchedule.get(i);
            if (s.getSGE_Id() == sid && (gid == -1 ? s.getRowType() == 1 : s.getRowType() == 2 && s.getSensorGroupId() == gid))
                return i;
        }
        return -1;
    }

    /**
     * The event type icon is the background of ivEventType, read by its resource id.
     */
    static int event_icon(View row) {
        return shadowOf(row.findViewById(R.id.ivEventType).getBackground()).getCreatedFromResId();
    }

    static boolean checked(int id) {
        return ((CheckBox) dialog().findViewById(id)).isChecked();
    }

    /**
     * Opens the add dialog, types the time and clicks each given weekday checkbox once; with no
     * days given, none is checked.
     */
    static void add(Activity_Main a, String time, int... days) {
        a.btnAdd.performClick();
        ((EditText) dialog().findViewById(R.id.textTime)).setText(time);
        for (int day : days)
            dialog().findViewById(day).performClick();
        click_dialog(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void rows_show_the_time_its_weekdays_and_the_group_events() {
        Activity_Main a = schedules_page();
        // Bold marks a checked weekday, so schedule 1 runs Monday to Friday.
        assertEquals("[07:30, Sun, *Mon*, *Tue*, *Wed*, *Thu*, *Fri*, Sat]", texts(row(a.lvSchedule, 0)).toString());
        View lobby = row(a.lvSchedule, find(a, 1, 1));
        assertEquals("[Lobby]", texts(lobby).toString());
        assertEquals(R.drawable.ic_disc_full_green_24dp, event_icon(lobby));
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.ivGroupEffective).getVisibility());
        assertEquals(R.drawable.ic_power_settings_new_dgrey_24dp, event_icon(row(a.lvSchedule, find(a, 1, 2))));
        assertTrue(texts(row(a.lvSchedule, find(a, 1, 1) + 1)).isEmpty());    // its nodes' rows stay hidden
        // Group 2's event in schedule 2 is a dim level, so its row shows the percent after the
        // name.
        View dim = row(a.lvSchedule, find(a, 2, 2));
        assertEquals("[Parking, 60%]", texts(dim).toString());
        assertEquals(R.drawable.ic_timelapse_green_24dp, event_icon(dim));
        assertEquals("[18:00, *Sun*, *Mon*, *Tue*, *Wed*, *Thu*, *Fri*, *Sat*]", texts(row(a.lvSchedule, find(a, 2, -1))).toString());
    }

    @Test
    public void add_puts_the_new_schedule_in_time_order() {
        Activity_Main a = schedules_page();
        add(a, "12:05", R.id.chkSun, R.id.chkSat);
        // The minute is sent without padding, 05 as 5.
        waitReceived("ADD SCHEDULE|HH=12|MM=5|DAYS=65");
        // 24 rows become 25: the new 12:05 schedule has only its header, which goes to position
        // 12, after schedule 1's rows 0 to 11, and pushes schedule 2 to 13.
        waitFor(() -> a.lstSchedule.size() == 25);
        assertEquals(12, find(a, 3, -1));
        assertEquals(13, find(a, 2, -1));
        assertEquals("[12:05, *Sun*, Mon, Tue, Wed, Thu, Fri, *Sat*]", texts(row(a.lvSchedule, 12)).toString());

        add(a, "23:59");
        waitReceived("ADD SCHEDULE|HH=23|MM=59|DAYS=0");
        waitFor(() -> a.lstSchedule.size() == 26);
        // 23:59 sorts after schedule 2, whose 12 rows now fill positions 13 to 24, so it lands at
        // 25.
        assertEquals(25, find(a, 4, -1));
    }

    @Test
    public void a_bad_time_shows_the_toast_and_sends_nothing() {
        Activity_Main a = schedules_page();
        // 24:00 fails the time check and brings the toast; the edit path rejects 7:60 the same
        // way.
        add(a, "24:00");
        assertEquals(a.getString(R.string.IncorrectTimeFormat), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        row(a.lvSchedule, 0).findViewById(R.id.btnEdit).performClick();
        ((EditText) dialog().findViewById(R.id.textTime)).setText("7:60");
        click_dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.IncorrectTimeFormat), ShadowToast.getTextOfLatestToast());
        // 300 ms for any request to reach the gateway before the absence check.
        idle(300);
        assertFalse(received("ADD SCHEDULE") || received("MODIFY SCHEDULE"));
    }

    @Test
    public void edit_changes_the_time_and_weekdays() {
        Activity_Main a = schedules_page();
        row(a.lvSchedule, 0).findViewById(R.id.btnEdit).performClick();
        assertEquals("07:30", ((EditText) dialog().findViewById(R.id.textTime)).getText().toString());
        // Schedule 1's dialog opens with 07:30 and Monday to Friday checked.
        assertFalse(checked(R.id.chkSun) || checked(R.id.chkSat));
        assertTrue(checked(R.id.chkMon) && checked(R.id.chkTue) && checked(R.id.chkWed) && checked(R.id.chkThu) && checked(R.id.chkFri));
        ((EditText) dialog().findViewById(R.id.textTime)).setText("19:45");
        // Clicking Mon unchecks it and clicking Sat checks it, which leaves Tuesday to Saturday.
        dialog().findViewById(R.id.chkMon).performClick();
        dialog().findViewById(R.id.chkSat).performClick();
        click_dialog(AlertDialog.BUTTON_POSITIVE);
        waitReceived("MODIFY SCHEDULE|ID=1|HH=19|MM=45|DAYS=31");
        // At 19:45, schedule 1 now sorts after schedule 2 at 18:00, so the list is reordered and
        // row 0 becomes schedule 2's header.
        waitFor(() -> a.lstSchedule.get(0).getSGE_Id() == 2);
        assertEquals("[19:45, Sun, Mon, *Tue*, *Wed*, *Thu*, *Fri*, *Sat*]", texts(row(a.lvSchedule, find(a, 1, -1))).toString());
    }

    @Test
    public void delete_removes_the_schedule_and_its_events() {
        Activity_Main a = schedules_page();
        row(a.lvSchedule, find(a, 2, -1)).findViewById(R.id.btnDelete).performClick();
        assertEquals(String.format(a.getString(R.string.DeleteScheduleDesc), a.getString(android.R.string.ok)),
                shadowOf(dialog()).getMessage().toString());
        click_dialog(AlertDialog.BUTTON_POSITIVE);
        waitReceived("DELETE SCHEDULE|ID=2");
        // Schedule 2's 12 rows go, leaving schedule 1's 12.
        assertEquals(12, a.lstSchedule.size());
        assertEquals(-1, find(a, 2, -1));
    }

    @Test
    public void the_select_panel_changes_the_groups_of_a_schedule() {
        Activity_Main a = schedules_page();
        View header = row(a.lvSchedule, find(a, 2, -1));
        // The header view held above is reused for the second opening below.
        header.findViewById(R.id.btnSelect).performClick();
        idle(0);
        assertEquals(View.VISIBLE, a.linearSelectGroup.getVisibility());
        // Schedule 2 starts with both groups checked, so OK with nothing changed must send no
        // CHANGE_SCHEDULE_MEMBER.
        assertEquals("[Lobby]", texts(row(a.lvGroup_Select, 0)).toString());
        assertTrue(((CheckBox) row(a.lvGroup_Select, 0).findViewById(R.id.chkSelect)).isChecked());
        assertTrue(((CheckBox) row(a.lvGroup_Select, 1).findViewById(R.id.chkSelect)).isChecked());
        a.findViewById(R.id.btnOK_SelectGroup).performClick();
        idle(300);
        assertFalse(received("CHANGE_SCHEDULE_MEMBER"));    // nothing changed

        header.findViewById(R.id.btnSelect).performClick();
        idle(0);
        // Unchecking Lobby leaves group 2 as the only member, which the message lists; Lobby's
        // event row then drops out of schedule 2 while group 2's row stays.
        row(a.lvGroup_Select, 0).findViewById(R.id.chkSelect).performClick();
        a.findViewById(R.id.btnOK_SelectGroup).performClick();
        idle(0);
        assertEquals(View.VISIBLE, a.linearMain.getVisibility());
        waitReceived("<MSGTYPE>CHANGE_SCHEDULE_MEMBER</MSGTYPE><SCHEDULE><ID>2</ID><GROUP>2</GROUP></SCHEDULE>");
        waitFor(() -> find(a, 2, 1) == -1);
        assertTrue(find(a, 2, 2) != -1);
    }

    @Test
    public void the_event_dialog_changes_a_groups_event_type() {
        Activity_Main a = schedules_page();
        // Row 1 is Lobby's event in schedule 1, a sensor-on event.
        row(a.lvSchedule, 1).findViewById(R.id.btnEditEvent).performClick();
        RadioButton sensor_on = dialog().findViewById(R.id.rbSensorOn);
        assertTrue(sensor_on.isChecked());
        // The radio buttons exclude each other: choosing dim level unchecks sensor on.
        dialog().findViewById(R.id.rbDimLevel).performClick();
        assertFalse(sensor_on.isChecked());
        ((EditText) dialog().findViewById(R.id.txtPercent)).setText("45");
        click_dialog(AlertDialog.BUTTON_POSITIVE);
        // The row and its icon change as soon as OK is pressed, before the gateway request is even
        // awaited.
        View lobby = row(a.lvSchedule, 1);
        assertEquals("[Lobby, 45%]", texts(lobby).toString());
        assertEquals(R.drawable.ic_timelapse_green_24dp, event_icon(lobby));
        waitReceived("MODIFY_SCHEDULE_GROUP_EVENT_TYPE|SGE_ID=1|GID=1|TYPE=3|DIM=45");
    }

    @Test
    public void run_now_and_the_gateways_run_set_the_just_ran_and_effective_flags() {
        Activity_Main a = schedules_page();
        // Run now on schedule 2 flags only that schedule as just ran and marks its Lobby event
        // effective, not schedule 1's; group 2, at lstGroup position 5, is not set active.
        row(a.lvSchedule, find(a, 2, -1)).findViewById(R.id.btnGo).performClick();
        idle(0);
        assertTrue(a.lstSchedule.get(find(a, 2, -1)).getScheduleJustRan());
        assertFalse(a.lstSchedule.get(find(a, 1, -1)).getScheduleJustRan());
        assertTrue(a.lstSchedule.get(find(a, 2, 1)).getGroupEffective());
        assertFalse(a.lstSchedule.get(find(a, 1, 1)).getGroupEffective());
        assertFalse(a.lstGroup.get(5).getGroupActive());    // Parking: dim level
        waitReceived("RUN SCHEDULE|SGE_ID=2");
        idle(300);    // the gateway's RUN_SCHEDULE_OK for it

        // the gateway ran schedule 1 by itself: its Lobby event is sensor on
        Message.obtain(a.handler_general, Common.TCP_RECEIVED, "<UniMSG><MSGTYPE>RUN_SCHEDULE_OK</MSGTYPE><ID>1</ID></UniMSG>").sendToTarget();
        idle(0);
        // A RUN_SCHEDULE_OK for ID 1 moves both flags from schedule 2 to schedule 1, and Lobby,
        // whose event there is sensor on, becomes active.
        assertTrue(a.lstSchedule.get(find(a, 1, -1)).getScheduleJustRan());
        assertFalse(a.lstSchedule.get(find(a, 2, -1)).getScheduleJustRan());
        assertTrue(a.lstSchedule.get(find(a, 1, 1)).getGroupEffective());
        assertFalse(a.lstSchedule.get(find(a, 2, 1)).getGroupEffective());
        assertTrue(a.lstGroup.get(0).getGroupActive());
    }
}
