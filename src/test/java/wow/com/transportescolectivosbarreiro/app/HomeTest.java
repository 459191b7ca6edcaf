/*
 * Drives the launcher activity Home under Robolectric against the stub back office. Each test
 * starts Home through TestSupport, clicks a numbered menu row, then checks the fragment, link,
 * loaded page or stored preference that results. BackOffice state is static and shared across
 * tests, so resetServer puts push back to true and empties the user list after each test. A test
 * that changes that state must do so before startHome, because Home reads it while it builds its
 * menu.
 */
package wow.com.transportescolectivosbarreiro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackOffice;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.perdidos_achados.PerdidosAchados;
import wow.com.transportescolectivosbarreiro.app.policy.Policy;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs after every test. Without it, a push flag turned off or a user added here would carry
     * into later tests and change which menu rows and sessions they see.
     */
    @After
    public void resetServer() {
        BackOffice.push = true;
        BackOffice.users.clear();
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        // Checks that the manifest makes Home the activity the package launcher opens, before
        // anything is started.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("wow.com.transportescolectivosbarreiro");
        assertEquals(Home.class.getName(), launcher.getComponent().getClassName());
        Home home = TestSupport.startHome();
        // The menu fills asynchronously, and row 6 is one of the rows that depend on the server's
        // push setting, so waiting for it means the server's answer has arrived.
        TestSupport.waitFor(() -> TestSupport.menuRow(home, 6) != null);
        // Each of the eleven ids 1 to 11 must resolve to a row; the order of the array does not
        // matter to the check.
        for (int id : new int[]{2, 1, 3, 10, 4, 6, 7, 8, 9, 11, 5}) {
            assertNotNull("row " + id, TestSupport.menuRow(home, id));
        }
        assertNull("the selected row is tagged -1", TestSupport.menuRow(home, 0));

        // Selecting row 9 replaces the fragment in home_content and moves that row out of the id-9
        // lookup and into the id-0 one.
        TestSupport.clickMenu(home, 9);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof PerdidosAchados);
        assertNull(TestSupport.menuRow(home, 9));
        assertNotNull(TestSupport.menuRow(home, 0));
    }

    @Test
    public void contactsLinkThePhoneAndTheEmail() throws Exception {
        Home home = TestSupport.startHome();
        // The contact phone and email are found on the screen that row 9 opens, matched by their
        // visible string resources.
        TestSupport.clickMenu(home, 9);
        View page = home.findViewById(R.id.main_layout);
        assertEquals("tel:+351212060000", link(page, home.getString(R.string.contacts_phone)));
        assertEquals("mailto:geral@transit.example", link(page, home.getString(R.string.contacts_email)));
    }

    /**
     * Finds the TextView whose text equals the given string and returns the URL of its only
     * URLSpan. The span search covers just the text's length, and any count other than one fails,
     * so an unlinked or doubly linked view is caught.
     */
    private static String link(View page, String text) {
        TextView view = (TextView) TestSupport.findByText(page, text);
        assertNotNull(text, view);
        URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(text, 1, spans.length);
        return spans[0].getURL();
    }

    @Test
    public void faresAreListedFromTheServerAndThePickedOneLoaded() throws Exception {
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 4);
        Spinner spinner = home.findViewById(R.id.tarifarios_spinner);
        WebView webView = home.findViewById(R.id.tarifarios_webview);
        // Waits on both the spinner adapter and the first WebView load, because the fare list and
        // the initial page arrive separately.
        TestSupport.waitFor(() -> spinner.getAdapter() != null && shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Passe mensal", spinner.getAdapter().getItem(1).toString());
        assertEquals("https://backoffice.transit.example/fares/bordo.html", shadowOf(webView).getLastLoadedUrl());

        // Selecting position 2 does not load that fare in the WebView; its document goes out as an
        // ACTION_VIEW intent, which idle lets the listener fire and the shadow then records.
        spinner.setSelection(2);
        TestSupport.idle();
        Intent pdf = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://backoffice.transit.example/fares/tabela.pdf", pdf.getDataString());
    }

    @Test
    public void policyLoadsTheLocalePage() throws Exception {
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 11);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof Policy);
        WebView webView = home.findViewById(R.id.webview);
        // The loaded page name carries the pt locale suffix, so this expectation depends on the
        // locale the app resolves at run time.
        assertEquals("https://backoffice.transit.example/privacy_pt.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void vehicleRowsFollowThePushSetting() throws Exception {
        // Must be set before startHome because the menu reads the flag while it builds. With push
        // off, rows 6 and 7 are left out but row 8 stays.
        BackOffice.push = false;
        Home home = TestSupport.startHome();
        TestSupport.idle();
        assertNull(TestSupport.menuRow(home, 6));
        assertNull(TestSupport.menuRow(home, 7));
        assertNotNull(TestSupport.menuRow(home, 8));
    }

    @Test
    public void storedSessionIsCheckedAtStart() throws Exception {
        BackOffice.User user = new BackOffice.User();
        user.email = "ana@example.com";
        user.appSecret = "secret-ana";
        user.cardNr = "123456";
        BackOffice.users.add(user);
        // This is the same preferences file the app uses; writing the secret and email beforehand
        // makes Home find a stored session at start.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("tcb", Context.MODE_PRIVATE);
        preferences.edit().putString("app_secret", "secret-ana").putString("login_email", "ana@example.com").apply();
        TestSupport.startHome();
        // A secret that matches the server record lets the start-up check fill card_nr from that
        // record.
        TestSupport.waitFor(() -> "123456".equals(preferences.getString("card_nr", "")));

        // Changing the server's secret makes the stored one stale, so the second start clears
        // app_secret and login_email and resets user_id to -1.
        user.appSecret = "another";
        TestSupport.startHome();
        TestSupport.waitFor(() -> preferences.getString("app_secret", "").isEmpty());
        assertEquals("", preferences.getString("login_email", ""));
        assertEquals(-1, preferences.getInt("user_id", 0));
    }
}
