package net.jaldanix.wirelesslightingcontrol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import gateway.Stub_Gateway;

/**
 * The start: Robolectric launches Activity_Main as Android would, with the stand-in gateway on
 * loopback, and takes the first-run path as a user does. It prints the rows each page shows and
 * writes a screenshot of each page into target/. Run it as the README says; `mvn test` leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start_App extends Gateway_Test {

    @Override
    String data_file() {
        return System.getProperty("gateway.data", Stub_Gateway.DEFAULT_DATA);
    }

    @Test
    public void start() throws Exception {
        Activity_Main a = launch();
        choose_gateway();
        BottomNavigationView bnv = a.findViewById(R.id.navigation);
        int[] pages = {R.id.navigation_node, R.id.navigation_zone, R.id.navigation_schedule};
        ListView[] lists = {a.lvNode, a.lvGroup, a.lvSchedule};
        String[] names = {"nodes", "groups", "schedules"};
        for (int p = 0; p < pages.length; p++) {
            bnv.setSelectedItemId(pages[p]);
            idle(0);
            System.out.println("== " + names[p] + " ==");
            for (int i = 0; i < lists[p].getAdapter().getCount(); i++) {
                List<String> row = texts(row(lists[p], i));
                row.removeIf(String::isEmpty);
                if (!row.isEmpty())
                    System.out.println("  " + String.join(" | ", row));
            }
            View decor = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream("target/page-" + names[p] + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: target/page-" + names[p] + ".png");
        }
    }
}
