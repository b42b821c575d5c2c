package net.jaldanix.wirelesslightingcontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.Stub_Gateway;

/** Runs the app against the stand-in gateway from stubs/ on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class Gateway_Test {
    Stub_Gateway gateway;
    ActivityController<Activity_Main> main;

    @Before
    public void start_gateway() throws Exception {
        reset_common();
        gateway = new Stub_Gateway(data_file(), 500);
        gateway.start();
    }

    @After
    public void stop_gateway() {
        try {
            if (main != null) {
                main.pause().stop().destroy();
                waitFor(() -> gateway.sessionCount() == 0);
                idle(200);    // the app's TCP thread reports its end before the next test starts
            }
        } finally {
            gateway.stop();
        }
    }

    String data_file() {
        return Stub_Gateway.DEFAULT_DATA;
    }

    /** Common's fields outlive a test; the app starts each test as on a fresh install. */
    static void reset_common() {
        Common.g_strBroadcast_IP = "127.0.0.1";
        Common.g_strServer_Name = Common.g_strServer_IP = Common.g_strServer_Port = Common.g_strServer_Mac = "";
        Common.g_strServer_IP_connected = Common.g_strServer_Port_connected = "";
        Common.g_strServer_Password = "12345";
        Common.g_nMainPage = Common.MAIN_PAGE_NODE;
        Common.g_bDebugMode = false;
    }

    /** Starts the app with the stand-in saved as its gateway, as a search would have saved it. */
    Activity_Main start_saved() {
        Common.g_strServer_Name = gateway.getName();
        Common.g_strServer_Mac = gateway.getMac();
        Common.g_strServer_IP = "127.0.0.1";
        Common.g_strServer_Port = "" + gateway.getPort();
        Common.save_conf(RuntimeEnvironment.getApplication());
        return launch();
    }

    /** start_saved, then waits until the lists are loaded. */
    Activity_Main connect() {
        final Activity_Main a = start_saved();
        waitFor(() -> a.lstSchedule.size() > 0);
        return a;
    }

    /** Closes the app as Android does on leaving it, then starts it in a new process and waits for its lists. */
    Activity_Main restart() {
        main.pause().stop().destroy();
        waitFor(() -> gateway.sessionCount() == 0);
        idle(200);
        reset_common();
        main = Robolectric.buildActivity(Activity_Main.class).setup();
        final Activity_Main a = main.get();
        waitFor(() -> a.lstSchedule.size() > 0);
        return a;
    }

    /** Launches the app as Android does. */
    Activity_Main launch() {
        main = Robolectric.buildActivity(Activity_Main.class).setup();
        return main.get();
    }

    /** The first-run path: the "Search gateway" prompt's OK, then the gateway's row on the search screen. */
    void choose_gateway() {
        final Activity_Main a = main.get();
        click_dialog(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(a).getNextStartedActivity();
        main.pause().stop();
        ActivityController<Activity_Search> search = Robolectric.buildActivity(Activity_Search.class, intent).setup();
        ListView lv = search.get().findViewById(R.id.lvServer);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        lv.performItemClick(row(lv, 0), 0, 0);
        search.pause().stop().destroy();
        main.restart().resume();
        waitFor(() -> a.lstSchedule.size() > 0);
    }

    /** Idles the main looper, where the app's threads post, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the gateway has received a line that holds this text. */
    void waitReceived(String text) {
        waitFor(() -> received(text));
    }

    boolean received(String text) {
        synchronized (gateway.received) {
            for (String line : gateway.received)
                if (line.contains(text))
                    return true;
        }
        return false;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click_dialog(int which) {
        dialog().getButton(which).performClick();
        idle(0);
    }

    /** The row a list shows at a position, as the list itself gets it from its adapter. */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The texts a row shows, a bold one between asterisks. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof TextView && !(v instanceof Button)) {
            TextView t = (TextView) v;
            boolean bold = t.getTypeface() != null && (t.getTypeface().getStyle() & Typeface.BOLD) != 0;
            out.add(bold ? "*" + t.getText() + "*" : t.getText().toString());
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }
}
