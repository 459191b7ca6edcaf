/*
 * Robolectric tests for the Smart Barreiro screen, menu entry 7, where tapping the smart stop
 * decides whether a diversion can be requested. Location permission is granted before each test,
 * and locate sets or clears the last known GPS location that the screen reads. tapSmartStop waits
 * for the stop's marker "busstop_345011" on the fragment in home_content and clicks it through
 * TempoRealTest's helpers. The assertions check the message, the stop name and the diversion
 * button, and what the button answers with and without a card number stored in the "tcb"
 * preferences.
 */
package wow.com.transportescolectivosbarreiro.app.smartbarreiro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static wow.com.transportescolectivosbarreiro.app.tempo_real.TempoRealTest.click;
import static wow.com.transportescolectivosbarreiro.app.tempo_real.TempoRealTest.markers;
import static wow.com.transportescolectivosbarreiro.app.tempo_real.TempoRealTest.text;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;

@RunWith(RobolectricTestRunner.class)
public class SmartBarreiroTest {

    /**
     * Permission is granted for every test; only the location itself varies.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's last known place, or none. */
    private static void locate(Double latitude, Double longitude) {
        Location location = null;
        // A null latitude leaves the location null, which clears the last known GPS location;
        // longitude is ignored then.
        if (latitude != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
        }
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Taps the smart stop on the Smart Barreiro screen shown. */
    private static void tapSmartStop(Home home) throws Exception {
        TestSupport.idle();
        // The fragment is fetched on each call because reopening menu entry 7 replaces it.
        Fragment smart = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        // The stop's marker appears only once the map has loaded, so it is polled for.
        TestSupport.waitFor(() -> !markers(smart, "busstop_345011").isEmpty());
        click(smart, markers(smart, "busstop_345011").get(0));
    }

    @Test
    public void nearTheSmartStopTheDiversionAnswersByCard() throws Exception {
        locate(38.6625, -9.0580);
        Home home = TestSupport.startHome();
        // Menu row 7 may not exist right after start, so the test waits for it before clicking.
        TestSupport.waitFor(() -> TestSupport.menuRow(home, 7) != null);
        TestSupport.clickMenu(home, 7);
        assertEquals(home.getString(R.string.smartbarreiro_desc), text(home, R.id.smart_field_message));
        tapSmartStop(home);
        assertEquals("Escola Secundária", text(home, R.id.smart_field_paragem));
        // Once a stop is tapped, the description message gives way to the stop's details.
        assertEquals(View.GONE, home.findViewById(R.id.smart_field_message).getVisibility());
        View diversion = home.findViewById(R.id.smart_btn_request_diversion);
        assertEquals(View.VISIBLE, diversion.getVisibility());

        diversion.performClick();
        // With no card number stored, the diversion answers with the no_card alert.
        assertEquals(home.getString(R.string.no_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Storing a card number under "card_nr" gets past the card check, and the next answer is
        // the no_smart toast.
        home.getSharedPreferences("tcb", Context.MODE_PRIVATE).edit().putString("card_nr", "123456").apply();
        diversion.performClick();
        assertEquals(home.getString(R.string.no_smart), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFarOrWithNoLocationThereIsNoDiversion() throws Exception {
        locate(38.6476, -9.0870);
        Home home = TestSupport.startHome();
        home.simulateItemMenuClick(7);
        tapSmartStop(home);
        // Far from the stop, the stop name still shows but the button is hidden and the too_far
        // message shown.
        assertEquals(home.getString(R.string.too_far), text(home, R.id.smart_field_message));
        assertEquals(View.VISIBLE, home.findViewById(R.id.smart_field_paragem).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.smart_btn_request_diversion).getVisibility());

        locate(null, null);
        // Reopening the menu entry rebuilds the screen, so it reads the cleared location.
        home.simulateItemMenuClick(7);
        tapSmartStop(home);
        assertEquals(home.getString(R.string.no_user_location), text(home, R.id.smart_field_message));
        assertEquals(View.GONE, home.findViewById(R.id.smart_btn_request_diversion).getVisibility());
    }
}
