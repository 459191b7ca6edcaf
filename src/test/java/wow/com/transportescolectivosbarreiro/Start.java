/*
 * Drives the app in a JVM test for looking at one screen. startHome brings up Home with the stub
 * server, the "menu" system property chooses what to show, and then the looper is idled. Finally
 * the visible view tree is printed and drawn to a PNG.
 */
package wow.com.transportescolectivosbarreiro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import wow.com.transportescolectivosbarreiro.app.Home;

/**
 * The app's start (README): the stub server, then Home under Robolectric; with -Dmenu=N the side
 * menu's row N is clicked, else the menu is opened. Prints the screen's views and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Home home = TestSupport.startHome();
        // With the property absent, the value is empty and the side menu is opened.
        String menu = System.getProperty("menu", "");
        if (menu.isEmpty()) {
            ((DrawerLayout) home.findViewById(R.id.home_drawer)).openDrawer(GravityCompat.START, false);
        } else if (!menu.equals("0")) {
            // 0, real time, is the screen Home opens: its row is the selected one, with no id.
            TestSupport.clickMenu(home, Integer.parseInt(menu));
        }
        // Each TestSupport.idle call advances the looper 25 times by 20 ms; four calls give about
        // two seconds for replies and screen changes to settle.
        for (int i = 0; i < 4; i++) {
            TestSupport.idle();
        }
        print(home.getWindow().getDecorView(), "");
        screenshot(home, "target/screen.png");
    }

    /**
     * Skips invisible and gone views together with their whole subtree.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id report View.NO_ID (-1), which has no resource name to look up.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory; the stream is
        // closed even if compression fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + path);
    }
}
