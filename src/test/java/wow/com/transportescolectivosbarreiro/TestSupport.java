package wow.com.transportescolectivosbarreiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import wow.com.transportescolectivosbarreiro.app.Home;

/**
 * What the tests share: the stub server, the main looper idled until a reply has come, Home's
 * side menu, and the screens that implicit intents open.
 */
public final class TestSupport {
    /** One external storage for every test: FileProvider keeps the roots it first found. */
    private static Path storage;

    private TestSupport() {
    }

    /** Call in @Before by tests that take photos: the camera writes under external storage. */
    public static void useSharedStorage() throws Exception {
        storage = storage == null ? Files.createTempDirectory("storage") : storage;
        ShadowEnvironment.setExternalStorageDirectory(storage);
    }

    /** Takes a photo through the screen's picker (its button given), the camera writing a small image where it was asked. */
    public static void takePhoto(Activity activity, int button) throws Exception {
        shadowOf(activity).receiveResult(openCamera(activity, button), Activity.RESULT_OK, null);
        idle();
    }

    /** The camera opened through the screen's picker, its small image written where it was asked; no result yet. */
    public static Intent openCamera(Activity activity, int button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(button).performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(1);
        idle();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), ".tcb/Camera/" + output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return camera;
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
        // A copy: the activity's intent gets a component, and the started one must stay as it was
        // for a result to find its request.
        T activity = Robolectric.buildActivity(type, new Intent(intent)).setup().get();
        idle();
        return activity;
    }

    /** The message of the alert on screen, or null when none is showing. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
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
