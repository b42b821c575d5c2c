package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Start_Test {

    @Test
    public void first_start_prompts_for_a_gateway_search() {
        Activity_Main a = Robolectric.buildActivity(Activity_Main.class).setup().get();
        assertEquals("-", ((TextView) a.findViewById(R.id.lblGateway)).getText().toString());
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.Search_Gateway_msg), shadowOf(d).getMessage().toString());

        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Search.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(Activity_Search.class, intent).setup().pause().stop().destroy();
    }
}
