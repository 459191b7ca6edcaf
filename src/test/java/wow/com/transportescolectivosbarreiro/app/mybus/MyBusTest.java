/*
 * Exercises the bus alerts screen reached from Home's menu row 6. The flow picks a stop on the
 * map, chooses a departure in MyBusDetails, sets a notice time, and checks that the alert is saved
 * to the stub MyBusAlerts store, listed and deleted. Map markers are found and clicked with
 * helpers borrowed from TempoRealTest. Each test begins signed in as USER with location
 * permissions granted. resetServer empties the static user list and alert map so alerts from one
 * test cannot reach the next.
 */
package wow.com.transportescolectivosbarreiro.app.mybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.BackOffice;
import stubserver.MyBusAlerts;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;

import static wow.com.transportescolectivosbarreiro.app.tempo_real.TempoRealTest.area;
import static wow.com.transportescolectivosbarreiro.app.tempo_real.TempoRealTest.click;
import static wow.com.transportescolectivosbarreiro.app.tempo_real.TempoRealTest.markers;
import static wow.com.transportescolectivosbarreiro.app.tempo_real.TempoRealTest.text;

@RunWith(RobolectricTestRunner.class)
public class MyBusTest {
    /**
     * This single id is used for the BackOffice user, the stored user_id and the MyBusAlerts key,
     * so all three must agree.
     */
    private static final int USER = 7;
    /** The request code of the stop's departures, opened for a result. */
    private int requestCode;

    /**
     * A signed-in user, as the account screens leave the preferences, who has let the app know
     * the location (a pending permission request would take the stop screen's result).
     */
    @Before
    public void signIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BackOffice.User user = new BackOffice.User();
        user.id = USER;
        user.email = "rita@example.com";
        user.appSecret = "secret-rita";
        BackOffice.users.add(user);
        // user_id must equal USER, because alerts are stored and listed under that key.
        RuntimeEnvironment.getApplication().getSharedPreferences("tcb", Context.MODE_PRIVATE).edit()
                .putInt("user_id", USER).putString("app_secret", "secret-rita").putString("login_email", "rita@example.com").apply();
    }

    @After
    public void resetServer() {
        BackOffice.users.clear();
        MyBusAlerts.alerts.clear();
    }

    private static Fragment openMyBus(Home home) throws Exception {
        // The row appears only after the menu loads, and the stop markers load after the fragment,
        // so both are waited for before returning.
        TestSupport.waitFor(() -> TestSupport.menuRow(home, 6) != null);
        TestSupport.clickMenu(home, 6);
        Fragment myBus = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        TestSupport.waitFor(() -> !markers(myBus, "busstop_345011").isEmpty());
        return myBus;
    }

    /** Picks the stop on the map (its marker, then its info window) and opens its departures. */
    private MyBusDetails pickStop(Home home, Fragment myBus) throws Exception {
        // Clicking the marker opens its info window, which is found in the map area by its tag and
        // clicked to start MyBusDetails for a result.
        click(myBus, markers(myBus, "busstop_345011").get(0));
        area(myBus).findViewWithTag("info_window").performClick();
        TestSupport.idle();
        // The request code is peeked, which leaves the intent in place for follow; it is needed
        // later to feed the result back to Home.
        requestCode = shadowOf(home).peekNextStartedActivityForResult().requestCode;
        MyBusDetails details = TestSupport.follow(home);
        assertEquals("Escola Secundária", text(details, R.id.toolbar_field_title));
        RecyclerView departures = details.findViewById(R.id.paragem_details_recycler_view);
        TestSupport.waitFor(() -> departures.getChildCount() > 0);
        // Tapping the first departure opens either the notice dialog or, when the user already has
        // the maximum number of alerts, a refusal; idle lets that dialog appear.
        departures.getChildAt(0).performClick();
        TestSupport.idle();
        return details;
    }

    @Test
    public void anAlertIsAddedListedAndRemoved() throws Exception {
        Home home = TestSupport.startHome();
        Fragment myBus = openMyBus(home);
        // With no stored alerts, the empty-schedules layout is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_bus_layout_no_schedules).getVisibility());

        MyBusDetails details = pickStop(home, myBus);
        RecyclerView departures = details.findViewById(R.id.paragem_details_recycler_view);
        // The departure's hour label is kept so the saved alert's hour can be checked against it
        // with seconds appended.
        String hour = ((android.widget.TextView) departures.getChildAt(0).findViewById(R.id.row_horario_field_hour)).getText().toString();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // radio10 selects a ten-minute notice, which comes back as time_alert 10 and in the row
        // label.
        dialog.findViewById(R.id.radio10).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(details::isFinishing);
        // The finished activity's result is passed to Home by hand, under the saved request code,
        // so Home can save the alert.
        shadowOf(home).callOnActivityResult(requestCode, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        TestSupport.idle();

        JSONObject alert = MyBusAlerts.alerts.get(USER).get(0);
        assertEquals(1, MyBusAlerts.alerts.get(USER).size());
        assertEquals(hour + ":00", alert.getString("hour"));
        assertEquals(10, alert.getInt("time_alert"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_bus_layout_schedules).getVisibility());
        assertEquals(alert.getString("n_carreira"), text(home, R.id.mybus_row0_field_number));
        assertEquals("Escola Secundária", text(home, R.id.mybus_row0_field_busstop));
        assertEquals(alert.getString("name_route"), text(home, R.id.mybus_row0_field_career));
        assertEquals(hour + " (aviso 10 min antes)", text(home, R.id.mybus_row0_field_time));
        // Only one row is filled, so the second row's delete button stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.mybus_row1_btn_delete).getVisibility());

        // Deleting asks for confirmation first; confirming removes the alert from the server and
        // brings back the empty layout.
        home.findViewById(R.id.mybus_row0_btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.remove_bus), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.my_bus_layout_no_schedules).getVisibility() == View.VISIBLE);
        assertEquals(0, MyBusAlerts.alerts.get(USER).size());
    }

    @Test
    public void aThirdAlertIsRefused() throws Exception {
        // Two alerts are seeded before Home starts so the screen lists both. The stored hour keeps
        // seconds that the label drops, so 18:38:00 shows as 18:38.
        MyBusAlerts.alerts.put(USER, new ArrayList<>(Arrays.asList(
                new JSONObject().put("id", 901).put("n_carreira", 1).put("name_route", "Terminal - Lavradio")
                        .put("name_stop", "Câmara Municipal").put("hour", "08:06:00").put("time_alert", 5),
                new JSONObject().put("id", 902).put("n_carreira", 2).put("name_route", "Terminal - Coina")
                        .put("name_stop", "Hospital").put("hour", "18:38:00").put("time_alert", 15))));
        Home home = TestSupport.startHome();
        Fragment myBus = openMyBus(home);
        TestSupport.waitFor(() -> home.findViewById(R.id.mybus_row1_btn_delete).getVisibility() == View.VISIBLE);
        assertEquals("18:38 (aviso 15 min antes)", text(home, R.id.mybus_row1_field_time));

        // With two alerts already saved, picking a departure is refused with the schedul_max
        // message, no dialogMyBus fragment is added, and the result stays cancelled.
        MyBusDetails details = pickStop(home, myBus);
        assertEquals(home.getString(R.string.schedul_max), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(details.getSupportFragmentManager().findFragmentByTag("dialogMyBus"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
    }
}
