/*
 * Robolectric tests for the bike-sharing screens against stubserver.BikeSharing, whose static
 * bikes, users, trips and reports the tests set and read directly and which is reset before each
 * test. They cover registration, listing and unlocking a station's bikes, unlocking from the
 * user's own bikes, malfunction reports and trip statistics. State is also shared through the
 * app's "tcb" preferences: the card number, the bike key, the last unlocked bike and the token.
 * The helpers register, ride and trip seed the server and preferences directly so a test can begin
 * past registration. The remaining helpers locate the device, click map markers and list rows, and
 * read dialogs.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;

import stubserver.BikeSharing;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.app.data.Station;

@RunWith(RobolectricTestRunner.class)
public class TCBikesTest {
    /**
     * The app's "tcb" preferences file, which the tests seed and check.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("tcb", Context.MODE_PRIVATE);

    @Before
    public void resetServer() {
        // Resetting keeps bike statuses, users, trips and reports from one test out of the next.
        BikeSharing.reset();
    }

    @Test
    public void stationOpensRegistrationThenItsBikesAndUnlocksTheOneNearby() throws Exception {
        locate(38.6623, -9.0581);
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 8);
        // With no bike key stored yet, opening a station leads to registration instead of its
        // bikes.
        clickStation(home, "Escola Secundária");
        RegisterBewegen register = TestSupport.follow(home);

        fill(register, "Ana Silva", "Rua do Mar 1, Barreiro", "123456789", "600100");
        TestSupport.findByText(register.getWindow().getDecorView(), "Registar").performClick();
        // Registration has succeeded once it starts the next activity.
        TestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        // Calling registerCard again with the same card and NIF is expected to give the same key
        // that the app stored.
        assertEquals(BikeSharing.registerCard("600100", "123456789").getString("chavebike1"), preferences.getString("chaveBike", ""));
        assertEquals("600100", preferences.getString("tcbikesCardNumber", ""));

        // The first request goes without a token: 401, then authentication and the same request again.
        Bikes bikes = TestSupport.follow(register);
        RecyclerView list = bikes.findViewById(R.id.bikes_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The station used here lists two bikes.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, "1006").performClick();
        assertEquals("Desbloquear a bicicleta 1006?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unlocking completes asynchronously, so the test polls until the success message shows.
        TestSupport.waitFor(() -> "A bicicleta 1006 foi desbloqueada.".equals(dialogMessage()));
        assertEquals("1006", preferences.getString("lastBikeSerialNumber", ""));
        assertEquals("cycle-1006", preferences.getString("lastBikeId", ""));
        // The server side sees the unlock: bike 1006 is now in use.
        assertEquals("InUse", BikeSharing.bike("1006").status);

        // With a bike key stored, a station opens its bikes.
        clickStation(home, "Lavradio");
        // getNextStartedActivity consumes the intent; it carries the Station under "paragem"
        // inside the EXTRA_INTENT bundle.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("wow.com.transportescolectivosbarreiro.ECRA_BIKES", next.getAction());
        assertEquals("D04", ((Station) next.getBundleExtra(Intent.EXTRA_INTENT).getParcelable("paragem")).getDocaNum());
    }

    @Test
    public void unlockNeedsTheDeviceNearAndTheBikeStillDocked() throws Exception {
        // register stores the card and key directly, so Bikes opens without going through
        // registration.
        register("600100", "123456789");
        Station station = new Station();
        station.setLatitude(38.6623);
        station.setLongitude(-9.0581);
        station.setDocaNum("D03");
        Bundle bundle = new Bundle();
        bundle.putParcelable("paragem", station);
        // 38.6640 is 0.0017° of latitude, about 190 m, north of the station, well past the 50 m in
        // the message.
        bundle.putParcelable("location", location(38.6640, -9.0581));
        TestSupport.startHome();
        // Bikes is built directly with the station and location bundle, as the station click would
        // pass it.
        Bikes bikes = Robolectric.buildActivity(Bikes.class, new Intent().putExtra(Intent.EXTRA_INTENT, bundle)).setup().get();
        RecyclerView list = bikes.findViewById(R.id.bikes_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);

        row(list, "1007").performClick();
        assertEquals("Aproxime-se da bicicleta (a menos de 50 m) para a desbloquear.", dialogMessage());

        // Near it now, but someone else took the bike meanwhile.
        bikes.userLocation = location(38.6624, -9.0581);
        BikeSharing.bike("1007").status = "InUse";
        // Taking the bike off its station on the server makes the unlock fail after confirmation.
        BikeSharing.bike("1007").station = null;
        row(list, "1007").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Não foi possível desbloquear a bicicleta 1007.".equals(dialogMessage()));
        // A failed unlock records no last bike.
        assertEquals("", preferences.getString("lastBikeSerialNumber", ""));
    }

    @Test
    public void registrationShowsMandatoryFieldsAndTheServerErrorsOnTheirFields() throws Exception {
        // Card 600200 is registered beforehand, so submitting it again draws the "Cartão Já
        // Valido" error.
        BikeSharing.registerCard("600200", "987654322");
        TestSupport.startHome();
        RegisterBewegen register = Robolectric.buildActivity(RegisterBewegen.class).setup().get();
        View send = TestSupport.findByText(register.getWindow().getDecorView(), "Registar");
        TextView errorName = register.findViewById(R.id.error_name);
        TextView errorNif = register.findViewById(R.id.error_nif);
        TextView errorCard = register.findViewById(R.id.error_card_number);

        // An empty form shows all four mandatory-field errors without contacting the server.
        send.performClick();
        assertEquals("Nome: campo obrigatório", errorName.getText().toString());
        for (int id : new int[]{R.id.error_name, R.id.error_address, R.id.error_nif, R.id.error_card_number}) {
            assertEquals(View.VISIBLE, register.findViewById(id).getVisibility());
        }

        // Each case gives the NIF, the card number and the server's expected message; a message
        // starting with "NIF" belongs on the NIF field and every other on the card field.
        String[][] cases = {
                {"123456780", "600100", "NIF Invalido"},
                {"123456789", "600900", "Cartao Sem Validade / Inexistente"},
                {"123456789", "600999", "Cartao Sem Validade / Inexistente"},
                {"123456789", "600200", "Cartão Já Valido"}};
        for (String[] c : cases) {
            fill(register, "Ana Silva", "Rua do Mar 1, Barreiro", c[0], c[1]);
            send.performClick();
            TextView error = c[2].startsWith("NIF") ? errorNif : errorCard;
            TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(c[2], error.getText().toString());
            // Each new submission clears the previous errors: the name error and the other field's
            // error stay hidden.
            assertEquals(View.GONE, errorName.getVisibility());
            assertEquals(View.GONE, (error == errorNif ? errorCard : errorNif).getVisibility());
        }
        // After all failures, no activity has started and no bike key is stored.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("", preferences.getString("chaveBike", ""));
    }

    @Test
    public void myBikesUnlocksTheOneAtAnIntermediateStopAfterANewToken() throws Exception {
        String userId = register("600100", "123456789");
        // An expired token makes the first request fail, so the app has to obtain a new token
        // before listing.
        preferences.edit().putString("be_token", "expired").apply();
        // Both bikes are off their stations and assigned to this user, one paused at an
        // intermediate stop and one in use.
        ride("1001", userId, "IntermediateStop");
        ride("1004", userId, "InUse");
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 8);
        home.findViewById(R.id.btn_my_bikes).performClick();
        MyBikes myBikes = TestSupport.follow(home);
        RecyclerView list = myBikes.findViewById(R.id.bikes_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, "1004").performClick();
        // Tapping a bike that is in use opens no dialog.
        assertNull(dialogMessage());
        row(list, "1001").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for a showing dialog that mentions 1001, then checks its exact text.
        TestSupport.waitFor(() -> dialogMessage() != null && dialogMessage().contains("1001"));
        assertEquals("A bicicleta 1001 foi desbloqueada.", dialogMessage());
        assertEquals("InUse", BikeSharing.bike("1001").status);
        assertEquals("1001", preferences.getString("lastBikeSerialNumber", ""));
        // The stored token has been replaced.
        assertTrue(!preferences.getString("be_token", "").equals("expired"));
    }

    @Test
    public void malfunctionIsReportedOnTheLastBike() throws Exception {
        String userId = register("600100", "123456789");
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 8);
        home.findViewById(R.id.btn_malfunction).performClick();
        // With no last bike stored, the malfunction button only shows this message.
        assertEquals("Ainda não desbloqueou nenhuma bicicleta.", dialogMessage());

        // The last bike is seeded as a successful unlock would store it.
        preferences.edit().putString("lastBikeId", "cycle-1006").putString("lastBikeSerialNumber", "1006").apply();
        home.findViewById(R.id.btn_malfunction).performClick();
        Report report = TestSupport.follow(home);
        assertEquals("1006", ((TextView) report.findViewById(R.id.field_bike_number)).getText().toString());
        View send = TestSupport.findByText(report.getWindow().getDecorView(), "Enviar");
        send.performClick();
        // Sending with no comments shows the comments error and keeps the screen open.
        assertEquals(View.VISIBLE, report.findViewById(R.id.error_comments).getVisibility());

        ((EditText) report.findViewById(R.id.field_comments)).setText("Travão da frente solto: \"faz barulho\"");
        send.performClick();
        // The report screen finishes on a successful send.
        TestSupport.waitFor(report::isFinishing);
        assertEquals("Mensagem enviada com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BikeSharing.reports.size());
        assertEquals("cycle-1006", BikeSharing.reports.get(0).getString("cycleId"));
        assertEquals(userId, BikeSharing.reports.get(0).getString("userId"));
        assertEquals("Travão da frente solto: \"faz barulho\"", BikeSharing.reports.get(0).getString("comments"));
    }

    @Test
    public void statisticsShowTheUsersRecordedTrips() throws Exception {
        // Another user's trip is recorded first; it must not count toward this user's statistics.
        trip(register("600300", "987654322"), 5, 904, 904, 30, 100);
        String userId = register("600100", "123456789");
        // Totals: 10+15+5+20 = 50 min, shown as "00:50:00"; lengths 2500+2400+1200+2600 = 8700 m.
        // Station 901 starts three trips (days 1, 3 and 4) and 903 one. Station 903 ends two (days
        // 1 and 4), and 901 and 902 one each.
        trip(userId, 1, 901, 903, 10, 2500);
        trip(userId, 2, 903, 901, 15, 2400);
        trip(userId, 3, 901, 902, 5, 1200);
        trip(userId, 4, 901, 903, 20, 2600);
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 8);
        home.findViewById(R.id.btn_statistics).performClick();
        Statistics statistics = TestSupport.follow(home);
        ViewGroup lastTrips = statistics.findViewById(R.id.layout_last_trips);
        TestSupport.waitFor(() -> lastTrips.getChildCount() > 0);

        // Only the three latest trips are listed, newest first: days 4, 3 and 2.
        assertEquals(3, lastTrips.getChildCount());
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        String[][] rows = {{"4", "00:20:00", "Terminal Fluvial", "Escola Secundária"},
                {"3", "00:05:00", "Terminal Fluvial", "Câmara Municipal"},
                {"2", "00:15:00", "Escola Secundária", "Terminal Fluvial"}};
        for (int i = 0; i < 3; i++) {
            View row = lastTrips.getChildAt(i);
            // The date is formatted in the default time zone, the same one unlockedAt uses.
            assertEquals(day.format(unlockedAt(Integer.parseInt(rows[i][0]))), text(row, R.id.field_date));
            assertEquals(rows[i][1], text(row, R.id.field_duration));
            assertEquals(rows[i][2], text(row, R.id.field_start_station));
            assertEquals(rows[i][3], text(row, R.id.field_end_station));
        }
        View screen = statistics.getWindow().getDecorView();
        assertEquals("4", text(screen, R.id.field_total_trips));
        assertEquals("00:50:00", text(screen, R.id.field_total_duration));
        // The expected length comes from the screen's own formatter, so only the total of 8700 is
        // checked here.
        assertEquals(Statistics.readableDistance(8700), text(screen, R.id.field_total_length));

        ViewGroup starts = statistics.findViewById(R.id.layout_top_start_stations);
        // Start stations: 901 "Terminal Fluvial" with 3, then 903 with 1, so only two rows.
        assertEquals(2, starts.getChildCount());
        assertEquals("Terminal Fluvial", text(starts.getChildAt(0), R.id.field_name));
        assertEquals("3 partidas", text(starts.getChildAt(0), R.id.field_count));
        assertEquals("1 partida", text(starts.getChildAt(1), R.id.field_count));
        ViewGroup ends = statistics.findViewById(R.id.layout_top_end_stations);
        // End stations: 903 "Escola Secundária" with 2, then 901 and 902 with 1 each.
        assertEquals(3, ends.getChildCount());
        assertEquals("1", text(ends.getChildAt(0), R.id.field_position));
        assertEquals("Escola Secundária", text(ends.getChildAt(0), R.id.field_name));
        assertEquals("2 chegadas", text(ends.getChildAt(0), R.id.field_count));
    }

    /** Registers the card holder on the server and stores the card and its key as registration does. */
    private String register(String card, String nif) throws Exception {
        // The key comes from the server's registration, so the app finds the same card and key
        // that a UI registration would leave.
        preferences.edit().putString("tcbikesCardNumber", card)
                .putString("chaveBike", BikeSharing.registerCard(card, nif).getString("chavebike1")).apply();
        // The server's user id for the card is returned so the tests can attach bikes and trips to
        // that user.
        for (BikeSharing.User user : BikeSharing.users) {
            if (user.card.equals(card)) {
                return user.id;
            }
        }
        throw new AssertionError(card);
    }

    /**
     * ride puts the bike off its station, assigned to the user, with the given status.
     */
    private static void ride(String serial, String userId, String status) {
        BikeSharing.Bike bike = BikeSharing.bike(serial);
        bike.status = status;
        bike.userId = userId;
        bike.station = null;
    }

    private static long unlockedAt(int day) {
        // Trips start at 09:30 local time on the given day of a fixed month, so a larger day is a
        // later trip.
        return LocalDateTime.of(2024, 3, day, 9, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static void trip(String userId, int day, int start, int end, int minutes, double metres) {
        BikeSharing.Trip trip = new BikeSharing.Trip();
        trip.userId = userId;
        // Start and end are matched by station id; an id with no station leaves that end null.
        for (BikeSharing.Station station : BikeSharing.stations) {
            trip.start = station.id == start ? station : trip.start;
            trip.end = station.id == end ? station : trip.end;
        }
        trip.unlockedAt = unlockedAt(day);
        // Minutes become milliseconds: 10 min is 600000 ms.
        trip.duration = minutes * 60000L;
        trip.length = metres;
        BikeSharing.trips.add(trip);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void locate(double latitude, double longitude) {
        // The permission is granted here too, because this class has no @Before that grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(latitude, longitude));
    }

    /** Clicks the station's marker on the map, then its info window. */
    private static void clickStation(Home home, String name) throws Exception {
        // The map sits inside the fragment shown in home_content, in that fragment's child
        // fragment manager.
        SupportMapFragment map = (SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content)
                .getChildFragmentManager().findFragmentById(R.id.mapview);
        ViewGroup area = (ViewGroup) map.getView();
        // The station's marker is found by its content description once the map has drawn it.
        // After the click, idling lets the info window appear, and clicking that window opens the
        // station.
        TestSupport.waitFor(() -> marker(area, name) != null);
        marker(area, name).performClick();
        TestSupport.idle();
        area.findViewWithTag("info_window").performClick();
    }

    private static View marker(ViewGroup area, String name) {
        for (int i = 0; i < area.getChildCount(); i++) {
            if (name.equals(area.getChildAt(i).getContentDescription())) {
                return area.getChildAt(i);
            }
        }
        // Null tells the caller's waitFor that the marker has not been drawn yet.
        return null;
    }

    private static void fill(RegisterBewegen register, String name, String address, String nif, String card) {
        ((EditText) register.findViewById(R.id.field_name)).setText(name);
        ((EditText) register.findViewById(R.id.field_address)).setText(address);
        ((EditText) register.findViewById(R.id.field_nif)).setText(nif);
        ((EditText) register.findViewById(R.id.field_card_number)).setText(card);
    }

    /** The clickable part of the list's row for that bike. */
    private static View row(RecyclerView list, String serial) {
        // Laying out the list creates its row views; rows are then matched by the bike number in
        // field_number.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (serial.equals(text(list.getChildAt(i), R.id.field_number))) {
                return list.getChildAt(i).findViewById(R.id.main_layout);
            }
        }
        throw new AssertionError("no row for bike " + serial);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null both when no dialog has been shown and when the latest one has been dismissed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
