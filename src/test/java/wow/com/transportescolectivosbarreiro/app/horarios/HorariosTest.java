/*
 * Covers the schedule search: the career, date and time form on Home, the HorarioDetails activity
 * it opens, and the AdapterHorario groups and hourly rows that activity shows. The form passes its
 * choice as a Bundle under Intent.EXTRA_INTENT, and open() builds that same shape to start
 * HorarioDetails directly. Data comes from the stub server and the Network fixture. Dates are
 * pinned to next Monday, or the Sunday before it, so results do not depend on today's service day.
 * Results arrive asynchronously, so every read of the list first waits for layout_loading to go
 * GONE.
 */
package wow.com.transportescolectivosbarreiro.app.horarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

import stubserver.Network;
import stubserver.StubServer;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;
import wow.com.transportescolectivosbarreiro.app.data.Career;
import wow.com.transportescolectivosbarreiro.app.data.Route;

@RunWith(RobolectricTestRunner.class)
public class HorariosTest {
    /**
     * Always a future Monday, even when today is a Monday, because TemporalAdjusters.next skips
     * the current day; minusDays(1) then gives the Sunday just before it.
     */
    private final LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    /**
     * Returns epoch milliseconds for the given day at hour:00 in the default zone, the form
     * HorarioDetails takes as its date extra; for example, at(monday, 9) is that Monday at 09:00
     * local time.
     */
    private static long at(LocalDate day, int hour) {
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Starts HorarioDetails with a Bundle holding the Parcelable career and the long date. It
     * returns once loading has finished, whether that ended in results, no results or an error.
     */
    private static HorarioDetails open(Career career, long date) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putParcelable("career", career);
        bundle.putLong("date", date);
        HorarioDetails details = Robolectric.buildActivity(HorarioDetails.class,
                new Intent().putExtra(Intent.EXTRA_INTENT, bundle)).setup().get();
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return details;
    }

    /**
     * Idles the main looper first so the DialogFragment shown by the click is committed and can be
     * found by its tag, then returns the platform dialog it holds.
     */
    private static Object dialog(Home home, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void careerDateAndTimeShowEachRouteTypeByHourAndTheRoutesMenuOpensTheChosenRoute() throws Exception {
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 1);
        Spinner careers = home.findViewById(R.id.horarios_spinner_career);
        TestSupport.waitFor(() -> careers.getAdapter() != null);
        // The spinner has one entry per career in the Network fixture, with no placeholder row.
        assertEquals(Network.get().careers.size(), careers.getAdapter().getCount());
        careers.setSelection(0);

        home.findViewById(R.id.horarios_spinner_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) dialog(home, "datePicker");
        // DatePickerDialog months count from zero, hence the minus one.
        datePicker.updateDate(monday.getYear(), monday.getMonthValue() - 1, monday.getDayOfMonth());
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.findViewById(R.id.horarios_spinner_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) dialog(home, "timePicker");
        timePicker.updateTime(12, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("12:00", text(home.getWindow().getDecorView(), R.id.horarios_spinner_time));

        home.findViewById(R.id.horarios_btn_view).performClick();
        // follow returns the activity that Home started; its adapter exists only after loading
        // finishes.
        HorarioDetails details = TestSupport.follow(home);
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        ExpandableListView list = details.findViewById(R.id.horario_list);
        AdapterHorario adapter = (AdapterHorario) list.getExpandableListAdapter();
        // For the career at position 0 there are two groups, origin first and destination second.
        assertEquals(2, adapter.getGroupCount());
        View header = adapter.getGroupView(0, true, null, list);
        assertEquals("1", text(header, R.id.row_horario_header_field_number));
        assertEquals("Origem Barreiro", text(header, R.id.row_horario_header_field_type));
        assertEquals("Terminal - Lavradio", text(header, R.id.row_horario_header_field_route));
        // The header date repeats the form's date label followed by the picked time.
        assertEquals(text(home.getWindow().getDecorView(), R.id.horarios_spinner_date) + " 12:00", text(header, R.id.row_horario_header_field_date));
        assertEquals("Destino Barreiro", text(adapter.getGroupView(1, true, null, list), R.id.row_horario_header_field_type));

        // Route 101 leaves every 20 minutes until 23:40, route 102 from 06:10 on: from 12:00, twelve hours each.
        String[][] firstHour = {{"00", "20", "40"}, {"10", "30", "50"}};
        // Each group starts at hour 12 and has twelve hourly rows; its first row holds three
        // minutes, and the last minute hides its separator so none trails the row.
        for (int group = 0; group < 2; group++) {
            assertEquals(12, adapter.getChildrenCount(group));
            ViewGroup minutes = adapter.getChildView(group, 0, false, null, list).findViewById(R.id.row_horario_flow_layout);
            assertEquals("12:", text((View) minutes.getParent(), R.id.row_horario_field_hour));
            assertEquals(3, minutes.getChildCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(firstHour[group][i], text(minutes.getChildAt(i), R.id.row_minute_field_minute));
            }
            assertEquals(View.GONE, minutes.getChildAt(2).findViewById(R.id.row_minute_separator).getVisibility());
        }

        // The routes menu lists the career's routes. Picking the first opens the route-details
        // action with a Route parcel, and both its id and its rota id are checked because they
        // differ.
        shadowOf(details).clickMenuItem(R.id.action_routes);
        AlertDialog routes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lavradio - Terminal", routes.getListView().getAdapter().getItem(0));
        shadowOf(routes).clickOnItem(0);
        Intent trajecto = shadowOf(details).getNextStartedActivity();
        assertEquals("wow.com.transportescolectivosbarreiro.ECRA_TRAJECTO_DETAILS", trajecto.getAction());
        Route route = trajecto.getBundleExtra(Intent.EXTRA_INTENT).getParcelable("route");
        assertEquals(102, route.getId());
        assertEquals(1102, route.getRotaId());
    }

    @Test
    public void emptyCareerOrDateShowsTheMandatoryErrorsAndTheFormOutlivesARecreation() throws Exception {
        ActivityController<Home> controller = TestSupport.homeController();
        Home home = controller.get();
        TestSupport.clickMenu(home, 1);
        TestSupport.waitFor(() -> ((Spinner) home.findViewById(R.id.horarios_spinner_career)).getAdapter() != null);
        // Passing 0 leaves the date empty; with no career chosen either, the view button shows
        // both mandatory errors and starts no activity.
        home.onSetDate(R.id.horarios_spinner_date, 0);
        home.findViewById(R.id.horarios_btn_view).performClick();
        assertEquals("Carreira: campo obrigatório", text(home.getWindow().getDecorView(), R.id.horarios_error_career));
        assertEquals("Data: campo obrigatório", text(home.getWindow().getDecorView(), R.id.horarios_error_date));
        assertEquals(View.VISIBLE, home.findViewById(R.id.horarios_error_date).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((Spinner) home.findViewById(R.id.horarios_spinner_career)).setSelection(2);
        // Career position 2 and Monday at 09:00 are set before recreation; the recreated form must
        // restore both, and the time label takes the date's hour.
        home.onSetDate(R.id.horarios_spinner_date, at(monday, 9));
        controller.recreate();
        Home again = controller.get();
        TestSupport.idle();
        // Once idle after recreation, the form shows no loading overlay.
        assertEquals(View.GONE, again.findViewById(R.id.layout_loading).getVisibility());
        assertEquals("09:00", text(again.getWindow().getDecorView(), R.id.horarios_spinner_time));
        again.findViewById(R.id.horarios_btn_view).performClick();
        // The restored career at position 2 has id 3, and the date survives to the exact
        // millisecond.
        Bundle picked = shadowOf(again).getNextStartedActivity().getBundleExtra(Intent.EXTRA_INTENT);
        assertEquals(3, ((Career) picked.getParcelable("career")).getId());
        assertEquals(at(monday, 9), picked.getLong("date"));
    }

    @Test
    public void aRouteWithNoDeparturesThatDayShowsNoResultsAndAVariantRouteLabelsItsMinutes() throws Exception {
        // Makes sure the stub server is running, because another test in this class stops it and
        // the tests share one process.
        StubServer.start();
        // Career 10 has no departures on that Sunday, so the no-results layout is shown instead of
        // a list.
        HorarioDetails sunday = open(new Career(10, "10"), at(monday.minusDays(1), 0));
        assertEquals(View.VISIBLE, sunday.findViewById(R.id.layout_no_results).getVisibility());

        // At 18:00 on Monday there is one group, whose header hides the route field, and two
        // hourly rows; the first minute of the second row carries the start and end labels of a
        // variant route.
        HorarioDetails details = open(new Career(10, "10"), at(monday, 18));
        ExpandableListView list = details.findViewById(R.id.horario_list);
        AdapterHorario adapter = (AdapterHorario) list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(View.GONE, adapter.getGroupView(0, true, null, list).findViewById(R.id.row_horario_header_field_route).getVisibility());
        assertEquals(2, adapter.getChildrenCount(0));
        View minute = ((ViewGroup) adapter.getChildView(0, 1, true, null, list).findViewById(R.id.row_horario_flow_layout)).getChildAt(0);
        assertEquals("Barreiro-A", text(minute, R.id.row_minute_field_start));
        assertEquals("15", text(minute, R.id.row_minute_field_minute));
        assertEquals("Baixa da Banheira", text(minute, R.id.row_minute_field_end));
    }

    @Test
    public void schedulesThatCannotBeFetchedSaySoInsteadOfLoading() throws Exception {
        Home home = TestSupport.startHome();
        // The server is stopped after Home starts but before the schedules row is clicked, so the
        // career request fails and an alert with the web-services error replaces the loading
        // layout.
        StubServer.stop();
        TestSupport.clickMenu(home, 1);
        TestSupport.waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(home.getString(R.string.erro_webservices), TestSupport.alert());

        // HorarioDetails fails the same way: it shows the alert and never sets an adapter.
        HorarioDetails details = open(new Career(1, "1"), at(monday, 12));
        assertEquals(home.getString(R.string.erro_webservices), TestSupport.alert());
        assertNull(((ExpandableListView) details.findViewById(R.id.horario_list)).getExpandableListAdapter());
    }
}
