/*
 * Tests Activity_Main's start. On a first launch with no saved gateway, it shows "-" and the
 * search prompt. Once a gateway is chosen, the app loads nodes, groups and schedules through three
 * QUERY requests. With a saved gateway that does not answer, the cannot-connect frame appears only
 * later.
 */
package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** Job 1: the start, with and without a saved gateway. */
public class Start_Test extends Gateway_Test {

    @Test
    public void first_start_prompts_then_connects_to_the_gateway_chosen_in_search() {
        Activity_Main a = launch();
        assertEquals("-", ((TextView) a.findViewById(R.id.lblGateway)).getText().toString());
        assertEquals(a.getString(R.string.Search_Gateway_msg), shadowOf(dialog()).getMessage().toString());

        choose_gateway();
        assertEquals("Lighting Gateway", ((TextView) a.findViewById(R.id.lblGateway)).getText().toString());
        // The stub answers these queries from its data file, so the counts and first names follow
        // that file.
        assertEquals(7, a.lstNode.size());
        assertEquals(9, a.lstGroup.size());
        assertEquals("Lobby", a.lstGroup.get(0).getName1());
        // "07:30" comes first because the stub sorts schedules by their TIME text before sending
        // the list.
        assertEquals("07:30", a.lstSchedule.get(0).getTime());
        assertTrue(received("QUERY DEVICE LIST") && received("QUERY DEVICE GROUP") && received("QUERY SCHEDULE DETAIL LIST"));
        assertEquals(View.GONE, a.flCanNotConnect.getVisibility());
    }

    @Test
    public void a_saved_gateway_that_does_not_answer_shows_cannot_connect() {
        gateway.stop();
        Activity_Main a = start_saved();
        assertEquals("Lighting Gateway", ((TextView) a.findViewById(R.id.lblGateway)).getText().toString());
        // Right after start the frame is still hidden. It appears only once the connection attempt
        // fails, hence the waitFor.
        assertEquals(View.GONE, a.flCanNotConnect.getVisibility());
        waitFor(() -> a.flCanNotConnect.getVisibility() == View.VISIBLE);
        assertTrue(a.lstNode.isEmpty());
    }
}
