package wow.com.transportescolectivosbarreiro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import wow.com.transportescolectivosbarreiro.app.Home;

/**
 * What the tests share: the stub server, the main looper idled until a reply has come, Home's
 * side menu, and the screens that implicit intents open.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static Home startHome() throws Exception {
        Home home = homeController().get();
        idle();
        return home;
    }

    /** Home started, as a user who has allowed the location, so the first map screen asks nothing. */
    public static ActivityController<Home> homeController() throws Exception {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(Home.class).setup();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Idles the main looper for a moment, so replies that are on their way arrive. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The side menu's row that opens the screen with that id, or null when it is not shown. */
    public static View menuRow(Home home, int id) {
        RecyclerView menu = home.findViewById(R.id.home_menu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 5000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            Object tag = menu.getChildAt(i).getTag();
            if (tag != null && (int) tag == id) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    public static void clickMenu(Home home, int id) throws InterruptedException {
        View row = menuRow(home, id);
        assertNotNull("menu row " + id, row);
        row.performClick();
        idle();
    }

    /** Builds and starts the activity that the last intent started from the given one opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent.getAction(), info);
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The first view under the root whose text is the given one, or null. */
    public static View findByText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
