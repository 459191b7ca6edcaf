/*
 * Walks the account flows reached from Home's menu row 5 against the stub BackOffice: email
 * sign-in, social sign-in, registration with a photo, password recovery, profile editing, account
 * linking and logout. The session lives in the tcb SharedPreferences file, which the tests read to
 * check what sign-in stores and what logout clears. BackOffice users and push registrations are
 * static and are cleared after each test. Most steps click a button, let click idle the main
 * looper for local validation, then wait for the server's answer to show as an error text, a
 * toast, a fragment swap or a changed BackOffice field.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import stubserver.BackOffice;
import stubserver.StubServer;
import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.TestSupport;
import wow.com.transportescolectivosbarreiro.app.Home;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * This is the app's own preferences file, opened in setUp so each test reads the session the
     * app writes.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("tcb", Context.MODE_PRIVATE);
        TestSupport.useSharedStorage();
    }

    @After
    public void resetServer() {
        BackOffice.users.clear();
        BackOffice.registrations.clear();
    }

    /**
     * Adds a user with id 7, an app secret built from the email, a name and a card number. Every
     * call uses id 7, so a caller that needs a second user changes its id, as
     * profilePhotoFacebookLinkAndLogout does.
     */
    private static BackOffice.User user(String email, String password) {
        BackOffice.User user = new BackOffice.User();
        user.id = 7;
        user.email = email;
        user.password = password;
        user.appSecret = "secret-" + email;
        user.name = "Ana Lopes";
        user.cardNr = "123456";
        BackOffice.users.add(user);
        return user;
    }

    private static Fragment screen(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error text only while it is visible and null when it is hidden, so a cleared
     * error and an absent one look the same.
     */
    private static String shownError(Activity activity, int id) {
        TextView error = activity.findViewById(id);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /**
     * Idles after the click so local validation and any dialog or fragment change are done before
     * the next assertion; server answers still need waitFor.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Stores the user's secret and email first so Home starts with a session; row 5 then opens the
     * profile, whose loading layout hides once the server data is filled in.
     */
    private Home signedIn(BackOffice.User user) throws Exception {
        preferences.edit().putString("app_secret", user.appSecret).putString("login_email", user.email).apply();
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 5);
        TestSupport.waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return home;
    }

    @Test
    public void signInWithEmailStoresTheSessionAndShowsTheProfile() throws Exception {
        user("ana@example.com", "segredo");
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 5);
        // With no session, row 5 opens Login.
        assertTrue(screen(home) instanceof Login);

        // An empty form fails locally with both mandatory errors.
        click(home, R.id.login_btn_login);
        assertEquals("Email: campo obrigatório", shownError(home, R.id.login_error_email));
        assertEquals("Palavra-passe: campo obrigatório", shownError(home, R.id.login_error_password));

        type(home, R.id.login_field_email, "ana@example.com");
        type(home, R.id.login_field_password, "errada");
        click(home, R.id.login_btn_login);
        // A wrong password comes back from the server as an error under the password field only,
        // and the email error is cleared.
        TestSupport.waitFor(() -> shownError(home, R.id.login_error_password) != null);
        assertEquals("A palavra-passe está errada.", shownError(home, R.id.login_error_password));
        assertEquals(null, shownError(home, R.id.login_error_email));

        type(home, R.id.login_field_password, "segredo");
        click(home, R.id.login_btn_login);
        // A correct password replaces Login with Profile and stores the app secret, the email, id
        // 7 and the card number.
        TestSupport.waitFor(() -> screen(home) instanceof Profile);
        assertEquals("secret-ana@example.com", preferences.getString("app_secret", ""));
        assertEquals("ana@example.com", preferences.getString("login_email", ""));
        assertEquals(7, preferences.getInt("user_id", 0));
        assertEquals("123456", preferences.getString("card_nr", ""));
        // The push registration is sent afterwards in the background; the stub maps the device's
        // GCMRegistrar id to user 7.
        TestSupport.waitFor(() -> BackOffice.registrations.containsValue(7));
        assertEquals(Integer.valueOf(7), BackOffice.registrations.get(com.google.android.gcm.GCMRegistrar.getRegistrationId(home)));
        TestSupport.waitFor(() -> "Ana Lopes".equals(((EditText) home.findViewById(R.id.form_field_name)).getText().toString()));
    }

    @Test
    public void signInWithFacebookMakesTheUserOnceAndCancelsWithNoAccount() throws Exception {
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 5);
        // The social sign-in creates exactly one BackOffice user from the profile the stub
        // returns. It stores that user's secret and fb_id but leaves login_email empty.
        click(home, R.id.login_btn_facebook);
        TestSupport.waitFor(() -> screen(home) instanceof Profile);
        assertEquals(1, BackOffice.users.size());
        BackOffice.User user = BackOffice.users.get(0);
        assertEquals("100004000000001", user.fbId);
        assertEquals("Rita Sousa", user.name);
        assertEquals("rita.sousa@example.com", user.email);
        assertEquals("f", user.gender);
        assertEquals(user.appSecret, preferences.getString("app_secret", ""));
        assertEquals("100004000000001", preferences.getString("fb_id", ""));
        assertEquals("", preferences.getString("login_email", "x"));
        TestSupport.waitFor(() -> "Rita Sousa".equals(((EditText) home.findViewById(R.id.form_field_name)).getText().toString()));
        // An account that is already linked shows no add button.
        assertEquals(View.GONE, home.findViewById(R.id.profile_btn_add_facebook).getVisibility());

        type(home, R.id.form_field_name, "Rita Santos Sousa");
        // Saving sends the edited name, and the user's locationId ends as -1.
        click(home, R.id.profile_btn_save);
        TestSupport.waitFor(() -> "Perfil actualizado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Rita Santos Sousa", user.name);
        assertEquals(-1, user.locationId);

        // Logging out and signing in again with the same social id reuses the existing user
        // instead of adding a second one.
        click(home, R.id.profile_btn_logout);
        click(home, R.id.login_btn_facebook);
        TestSupport.waitFor(() -> screen(home) instanceof Profile);
        assertEquals(1, BackOffice.users.size());

        // Pointing facebook.properties at an empty temp file leaves the social sign-in with no
        // account, so it cancels: Login stays and no secret is stored. The property is cleared in
        // finally so later tests see it unset.
        File none = File.createTempFile("facebook", ".properties");
        System.setProperty("facebook.properties", none.getPath());
        try {
            click(home, R.id.profile_btn_logout);
            click(home, R.id.login_btn_facebook);
            TestSupport.idle();
            assertTrue(screen(home) instanceof Login);
            assertEquals("", preferences.getString("app_secret", ""));
        } finally {
            System.clearProperty("facebook.properties");
        }
    }

    @Test
    public void registerWithPhotoThenSignIn() throws Exception {
        user("ana@example.com", "segredo");
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 5);
        click(home, R.id.login_btn_register);
        // Register is a separate activity, and its locality list loads after the counties, so the
        // wait is on the locality adapter.
        Register register = TestSupport.follow(home);
        Spinner locality = register.findViewById(R.id.form_spinner_locality);
        TestSupport.waitFor(() -> locality.getAdapter() != null);
        assertEquals("Seixal", ((Spinner) register.findViewById(R.id.form_spinner_county)).getSelectedItem().toString());
        assertEquals("Fernão Ferro", locality.getSelectedItem().toString());

        // Submitting an empty form flags name, email and password locally.
        click(register, R.id.register_btn_register);
        assertEquals("Nome: campo obrigatório", shownError(register, R.id.form_error_name));
        assertEquals("Email: campo obrigatório", shownError(register, R.id.form_error_email));
        assertEquals("Palavra-passe: campo obrigatório", shownError(register, R.id.form_error_password));

        type(register, R.id.form_field_name, "Rui Costa");
        type(register, R.id.form_field_address, "Rua Miguel Bombarda 10");
        type(register, R.id.form_field_nif, "123456789");
        type(register, R.id.form_field_email, "ana@example.com");
        type(register, R.id.form_field_password, "chave");
        type(register, R.id.form_field_confirm_password, "chaves");
        click(register, R.id.register_btn_register);
        // A mismatched confirmation is caught before anything is sent.
        assertEquals("As palavras-passe não coincidem.", shownError(register, R.id.form_error_confirm_password));

        type(register, R.id.form_field_confirm_password, "chave");
        click(register, R.id.register_btn_register);
        // The email is already registered, so the server rejects it; the wait is on the email
        // error, and the name error stays cleared.
        TestSupport.waitFor(() -> shownError(register, R.id.form_error_email) != null);
        assertEquals("Este email já está registado.", shownError(register, R.id.form_error_email));
        assertEquals(null, shownError(register, R.id.form_error_name));

        // A photo is taken before the final attempt so it is uploaded with the registration.
        TestSupport.takePhoto(register, R.id.form_btn_image);
        type(register, R.id.form_field_email, "rui@example.com");
        click(register, R.id.register_btn_register);
        // Success finishes Register with a toast. The new user is second in the list, gets
        // locality id 303 from the preselected locality and a photo URL that can be fetched. No
        // session is stored, so the user still has to sign in.
        TestSupport.waitFor(register::isFinishing);
        assertEquals("Registo efectuado com sucesso.", ShadowToast.getTextOfLatestToast());
        BackOffice.User rui = BackOffice.users.get(1);
        assertEquals("Rui Costa", rui.name);
        assertEquals(303, rui.locationId);
        assertTrue(new URL(rui.photoUrl).openStream().readAllBytes().length > 0);
        assertEquals("", preferences.getString("app_secret", ""));

        // Back on Login, the new credentials sign in and store the new user's secret.
        type(home, R.id.login_field_email, "rui@example.com");
        type(home, R.id.login_field_password, "chave");
        click(home, R.id.login_btn_login);
        TestSupport.waitFor(() -> screen(home) instanceof Profile);
        assertEquals(rui.appSecret, preferences.getString("app_secret", ""));
    }

    @Test
    public void recoverPasswordForAnEmail() throws Exception {
        user("ana@example.com", "segredo");
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 5);
        type(home, R.id.login_field_email, "outra@example.com");
        // Recover carries the typed email into ForgotPassword.
        click(home, R.id.login_btn_recover_password);
        ForgotPassword forgot = TestSupport.follow(home);
        assertEquals("outra@example.com", ((EditText) forgot.findViewById(R.id.forgot_password_field_email)).getText().toString());

        // An unknown email is rejected by the server. An empty one is caught locally with no wait,
        // and a known one ends in a confirmation toast with no error.
        click(forgot, R.id.forgot_password_btn_recover);
        TestSupport.waitFor(() -> shownError(forgot, R.id.forgot_password_error_email) != null);
        assertEquals("Não existe uma conta com este email.", shownError(forgot, R.id.forgot_password_error_email));

        type(forgot, R.id.forgot_password_field_email, "");
        click(forgot, R.id.forgot_password_btn_recover);
        assertEquals("Email: campo obrigatório", shownError(forgot, R.id.forgot_password_error_email));

        type(forgot, R.id.forgot_password_field_email, "ana@example.com");
        click(forgot, R.id.forgot_password_btn_recover);
        TestSupport.waitFor(() -> "Foram enviadas instruções para ana@example.com.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shownError(forgot, R.id.forgot_password_error_email));
    }

    @Test
    public void profileShowsAndSavesTheServerDataWithTheBirthdateKept() throws Exception {
        BackOffice.User ana = user("ana@example.com", "segredo");
        ana.birthdate = "1990-12-05";
        ana.locationId = 202;
        ana.gender = "f";
        ana.phone = "212000000";
        Home home = signedIn(ana);
        // The server's year-month-day birthdate shows as day/month/year, and locationId 202
        // selects its county and locality.
        assertEquals("05/12/1990", ((TextView) home.findViewById(R.id.form_spinner_birthdate)).getText().toString());
        assertEquals("Moita", ((Spinner) home.findViewById(R.id.form_spinner_county)).getSelectedItem().toString());
        assertEquals("Baixa da Banheira e Vale da Amoreira", ((Spinner) home.findViewById(R.id.form_spinner_locality)).getSelectedItem().toString());
        assertEquals("Feminino", ((Spinner) home.findViewById(R.id.form_spinner_gender)).getSelectedItem().toString());
        assertEquals("212000000", ((EditText) home.findViewById(R.id.form_field_phone)).getText().toString());
        assertEquals("7 mensagens novas", ((TextView) home.findViewById(R.id.profile_field_new_messages)).getText().toString());
        // An account with a password shows the current-password field.
        assertEquals(View.VISIBLE, home.findViewById(R.id.form_layout_current_password).getVisibility());

        // Saving only a new phone sends the birthdate and location back unchanged, in server form.
        type(home, R.id.form_field_phone, "965000000");
        click(home, R.id.profile_btn_save);
        TestSupport.waitFor(() -> "965000000".equals(ana.phone));
        assertEquals("1990-12-05", ana.birthdate);
        assertEquals(202, ana.locationId);

        // The birthdate picker is registered under the tag timePicker; month 2 is March because
        // DatePickerDialog counts from zero.
        click(home, R.id.form_spinner_birthdate);
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("timePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(1991, 2, 20);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("20/03/1991", ((TextView) home.findViewById(R.id.form_spinner_birthdate)).getText().toString());

        // An empty name is caught locally, before any request is made.
        type(home, R.id.form_field_name, "");
        click(home, R.id.profile_btn_save);
        assertEquals("Nome: campo obrigatório", shownError(home, R.id.form_error_name));

        type(home, R.id.form_field_name, "Ana Lopes");
        // A new password needs the current one, so the server refuses this save with an error
        // under that field and leaves the stored password unchanged.
        type(home, R.id.form_field_password, "nova");
        type(home, R.id.form_field_confirm_password, "nova");
        click(home, R.id.profile_btn_save);
        TestSupport.waitFor(() -> shownError(home, R.id.form_error_current_password) != null);
        assertEquals("A palavra-passe actual está errada.", shownError(home, R.id.form_error_current_password));
        assertEquals("segredo", ana.password);

        // With the current password given, the save goes through, and the birthdate picked earlier
        // is sent as 1991-03-20.
        type(home, R.id.form_field_current_password, "segredo");
        click(home, R.id.profile_btn_save);
        TestSupport.waitFor(() -> "nova".equals(ana.password));
        assertEquals(null, shownError(home, R.id.form_error_current_password));
        assertEquals("1991-03-20", ana.birthdate);
        assertEquals("Perfil actualizado com sucesso.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profilePhotoFacebookLinkAndLogout() throws Exception {
        BackOffice.User ana = user("ana@example.com", "segredo");
        ana.locationId = 101;
        // The second user is also created with id 7, so it is changed to 8 and given the social
        // id; linking from the first account then collides with it.
        BackOffice.User other = user("rita@example.com", "x");
        other.id = 8;
        other.fbId = "100004000000001";
        Home home = signedIn(ana);
        // The taken photo is uploaded on save and served back from the photos path.
        TestSupport.takePhoto(home, R.id.form_btn_image);
        click(home, R.id.profile_btn_save);
        TestSupport.waitFor(() -> !ana.photoUrl.isEmpty());
        assertTrue(ana.photoUrl.startsWith("https://backoffice.transit.example/photos/"));
        assertTrue(new URL(ana.photoUrl).openStream().readAllBytes().length > 0);

        // The third entry of the photo menu removes the picture, and saving clears photoUrl on the
        // server.
        click(home, R.id.form_btn_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(home, R.id.profile_btn_save);
        TestSupport.waitFor(() -> ana.photoUrl.isEmpty());

        // Linking a social id that another user already holds is refused in a dialog. Once the
        // other user's id is cleared, linking sets it on this user and hides the add button.
        click(home, R.id.profile_btn_add_facebook);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("Esta conta do Facebook já está associada a outro utilizador.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestDialog().dismiss();
        other.fbId = "";
        click(home, R.id.profile_btn_add_facebook);
        TestSupport.waitFor(() -> !ana.fbId.isEmpty());
        assertEquals("100004000000001", ana.fbId);
        TestSupport.waitFor(() -> home.findViewById(R.id.profile_btn_add_facebook).getVisibility() == View.GONE);
        assertEquals("Conta do Facebook associada com sucesso.", ShadowToast.getTextOfLatestToast());

        // A stale fb_id is planted so the test shows logout clearing it along with the rest of the
        // session.
        preferences.edit().putString("fb_id", "stale").apply();
        click(home, R.id.profile_btn_logout);
        assertTrue(screen(home) instanceof Login);
        assertEquals("", preferences.getString("app_secret", "x"));
        assertEquals("", preferences.getString("login_email", "x"));
        assertEquals("", preferences.getString("fb_id", "x"));
        assertEquals(-1, preferences.getInt("user_id", 0));
        // Logout also sends the push registration again, now mapped to user -1.
        TestSupport.waitFor(() -> BackOffice.registrations.containsValue(-1));
        assertNotNull(home.findViewById(R.id.login_btn_login));
    }

    @Test
    public void registerWithNoCountiesFromTheServerSaysSoAndSendsNoLocality() throws Exception {
        Home home = TestSupport.startHome();
        TestSupport.clickMenu(home, 5);
        // The server is stopped after Login shows but before Register opens, so the county request
        // fails with an alert.
        StubServer.stop();
        click(home, R.id.login_btn_register);
        Register register = TestSupport.follow(home);
        TestSupport.waitFor(() -> TestSupport.alert() != null);
        assertEquals("Não foi possível obter resposta do servidor.", TestSupport.alert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // With the server back, registration still succeeds without counties and sends locationId
        // -1.
        StubServer.start();
        type(register, R.id.form_field_name, "Rui Costa");
        type(register, R.id.form_field_email, "rui@example.com");
        type(register, R.id.form_field_password, "chave");
        type(register, R.id.form_field_confirm_password, "chave");
        click(register, R.id.register_btn_register);
        TestSupport.waitFor(register::isFinishing);
        assertEquals("Registo efectuado com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, BackOffice.users.get(0).locationId);
    }

    @Test
    public void aPhotoTakenWhileTheProfileIsRecreatedIsKept() throws Exception {
        BackOffice.User ana = user("ana@example.com", "segredo");
        ana.locationId = 101;
        preferences.edit().putString("app_secret", ana.appSecret).putString("login_email", ana.email).apply();
        // A controller is used instead of startHome so the activity can be recreated in the middle
        // of the flow.
        ActivityController<Home> controller = TestSupport.homeController();
        TestSupport.clickMenu(controller.get(), 5);
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        // openCamera returns the camera intent that Home started, kept so its result can be
        // delivered later.
        Intent camera = TestSupport.openCamera(controller.get(), R.id.form_btn_image);

        // The camera takes the screen; it comes back made anew.
        controller.recreate();
        Home home = controller.get();
        TestSupport.waitFor(() -> home.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        // The camera result goes to the recreated Home; the photo must survive the recreation and
        // reach the server on save.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.idle();
        click(home, R.id.profile_btn_save);
        TestSupport.waitFor(() -> !ana.photoUrl.isEmpty());
        assertTrue(new URL(ana.photoUrl).openStream().readAllBytes().length > 0);
    }
}
