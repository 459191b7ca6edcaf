/*
 * Checks Utils helpers under Robolectric: the mandatory-field message built from a string
 * resource, the choice between two location fixes by age, accuracy and provider, and date parsing
 * in space, T and custom-pattern forms.
 */
package wow.com.transportescolectivosbarreiro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import wow.com.transportescolectivosbarreiro.R;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void mandatoryErrorNamesTheField() {
        assertEquals("Contactos: campo obrigatório",
                Utils.getMandatoryError(RuntimeEnvironment.getApplication(), R.string.menu_contacts));
    }

    @Test
    public void betterLocation() {
        // Each case below is judged against this GPS fix at the base time with 10 m accuracy; with
        // no previous fix, any new one wins.
        Location current = location("gps", 0, 10);
        assertTrue(Utils.isBetterLocation(current, null));
        // Three minutes (180000 ms) newer wins even at 900 m accuracy, and three minutes older
        // loses even at 1 m.
        assertTrue("much newer", Utils.isBetterLocation(location("network", 3 * 60000, 900), current));
        assertFalse("much older", Utils.isBetterLocation(location("gps", -3 * 60000, 1), current));
        assertTrue("more accurate", Utils.isBetterLocation(location("network", -1000, 5), current));
        assertTrue("newer, a little less accurate, same provider", Utils.isBetterLocation(location("gps", 1000, 50), current));
        assertFalse("newer, less accurate, other provider", Utils.isBetterLocation(location("network", 1000, 50), current));
        assertFalse("newer, far less accurate", Utils.isBetterLocation(location("gps", 1000, 500), current));
    }

    @Test
    public void datesParseInBothForms() {
        // Built in the default time zone, so all three strings are expected to be read as local
        // time.
        long expected = new GregorianCalendar(2026, Calendar.MARCH, 5, 8, 15, 30).getTimeInMillis();
        assertEquals(expected, Utils.getTimeInMillis("2026-03-05 08:15:30"));
        assertEquals(expected, Utils.getTimeInMillis("2026-03-05T08:15:30"));
        assertEquals(expected, Utils.getTimeInMillis("05/03/2026 08:15:30", "dd/MM/yyyy HH:mm:ss"));
        assertEquals(-1, Utils.getTimeInMillis("-"));
    }

    /**
     * Times are offsets from a base of 1,000,000,000 ms, so negative offsets still give positive
     * times.
     */
    private static Location location(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(1_000_000_000L + time);
        location.setAccuracy(accuracy);
        return location;
    }
}
