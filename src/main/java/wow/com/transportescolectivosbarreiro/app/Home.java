/*
 * Hosts the app's side menu and the content area that shows the screen picked in it. onCreate sets
 * up the drawer toggle and the menu adapter. On a fresh launch it shows screen 0; after recreation
 * it only restores the highlight from the saved bundle. It then starts two server requests whose
 * callbacks change shared preferences and the menu. Menu taps and simulateItemMenuClick both go
 * through showScreen, which turns a menu id into a fragment placed in home_content. Date picker
 * results are passed on to whatever fragment is shown there.
 */
package wow.com.transportescolectivosbarreiro.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.horarios.Horarios;
import wow.com.transportescolectivosbarreiro.app.menu.AdapterMenu;
import wow.com.transportescolectivosbarreiro.app.menu.DividerWhite;
import wow.com.transportescolectivosbarreiro.app.mybus.MyBus;
import wow.com.transportescolectivosbarreiro.app.mytcb.Login;
import wow.com.transportescolectivosbarreiro.app.mytcb.Profile;
import wow.com.transportescolectivosbarreiro.app.paragens.Paragens;
import wow.com.transportescolectivosbarreiro.app.perdidos_achados.PerdidosAchados;
import wow.com.transportescolectivosbarreiro.app.planeador.Percursos;
import wow.com.transportescolectivosbarreiro.app.policy.Policy;
import wow.com.transportescolectivosbarreiro.app.smartbarreiro.SmartBarreiro;
import wow.com.transportescolectivosbarreiro.app.tarifario.Tarifarios;
import wow.com.transportescolectivosbarreiro.app.tcbikes.TCBikes;
import wow.com.transportescolectivosbarreiro.app.tempo_real.TempoReal;
import wow.com.transportescolectivosbarreiro.app.trajectos.Trajectos;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.dialogs.DialogDatePicker;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_CheckSession;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_Push;

/**
 * The launcher: the side menu and the screen of the row picked in it, real time at first.
 */
public class Home extends MainActivity implements View.OnClickListener, DialogDatePicker.DateListener {
    /**
     * Bundle key under which onSaveInstanceState stores the highlighted menu id and onCreate reads
     * it back.
     */
    private static final String STATE_MENU = "menu";

    private DrawerLayout drawerLayout;
    private AdapterMenu adapterMenu;
    /**
     * Starts false, so the menu is first built without the vehicle options; only a successful push
     * answer in getPush can turn them on.
     */
    private boolean showVehicleOptions = false;
    /**
     * Stays null when no app secret is stored, because checkSession returns early; that is why
     * onDestroy checks it before cancelling.
     */
    private WS_CheckSession ws_checkSession;
    /**
     * Always created by getPush in onCreate, so onDestroy cancels it without a null check.
     */
    private WS_Push ws_push;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        setToolBar(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.menu_open, R.string.menu_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // A fresh launch gets 0, the real-time screen; a recreated activity gets the id saved
        // under STATE_MENU.
        int idSelected = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_MENU);

        RecyclerView menu = (RecyclerView) findViewById(R.id.home_menu);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.addItemDecoration(new DividerWhite(this));
        adapterMenu = new AdapterMenu(this, showVehicleOptions, idSelected);
        menu.setAdapter(adapterMenu);

        // On recreation the fragment manager brings back the fragment already in home_content, so
        // only the highlight is restored; calling showScreen there would replace it with a new
        // instance.
        if (savedInstanceState == null) {
            showScreen(idSelected);
        } else {
            adapterMenu.setSelected(idSelected);
        }

        // Both requests run asynchronously and their callbacks use adapterMenu and
        // sharedPreferences, so they are started only after the adapter exists.
        checkSession();
        getPush();
        // Registers for push messages only when no registration id is stored yet.
        if (GCMRegistrar.getRegistrationId(this).isEmpty()) {
            GCMRegistrar.register(this, getString(R.string.gcm_sender_id));
        }
    }

    /**
     * A stored session is checked with the server: the card number it answers is kept, and a
     * session it refuses is cleared.
     */
    private void checkSession() {
        if (getAppSecret().isEmpty()) {
            return;
        }
        // The listener reads the card number back through the ws_checkSession field, which is
        // assigned before execute is called.
        ws_checkSession = new WS_CheckSession(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                sharedPreferences.edit().putString("card_nr", ws_checkSession.getCard()).apply();
            }

            @Override
            public void onError(int errorCode, HashMap errors) {
                // Only error code 1 wipes the stored login: secret, email, Facebook id and card
                // are blanked, and user_id is set to -1. Any other error keeps the session as it
                // is.
                if (errorCode == 1) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("app_secret", "");
                    editor.putString("login_email", "");
                    editor.putString("fb_id", "");
                    editor.putInt("user_id", -1);
                    editor.putString("card_nr", "");
                    editor.apply();
                }
            }
        }, getAppSecret(), getLoginEmail(), getFbId());
        ws_checkSession.execute();
    }

    /**
     * The server's push setting turns the vehicle options (My Bus, Smart Barreiro) on or off.
     */
    private void getPush() {
        ws_push = new WS_Push(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // Any answer other than exactly "1", including null, hides the vehicle options.
                showVehicleOptions = "1".equals(ws_push.getPush());
                // Passes the current selection so the rebuilt rows keep their highlight.
                adapterMenu.updateMenu(showVehicleOptions, adapterMenu.getIdSelected());
                adapterMenu.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, HashMap errors) {
            }
        });
        ws_push.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Requests still running are cancelled together with this activity, so their callbacks do
        // not reach a destroyed screen.
        ws_push.cancelRequest(this);
        if (ws_checkSession != null) {
            ws_checkSession.cancelRequest(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the id that onCreate reads back to restore the highlight.
        outState.putInt(STATE_MENU, adapterMenu.getIdSelected());
    }

    /**
     * A menu row: its tag is the id of its screen, or -1 for the row already shown.
     */
    @Override
    public void onClick(View v) {
        // The unboxing cast relies on each menu row having an Integer tag.
        int id = (int) v.getTag();
        // The drawer closes even when the row tapped is the one already shown.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (id != -1) {
            showScreen(id);
        }
    }

    /**
     * Shows the screen of the given menu id again, even when it is the current one.
     */
    public void simulateItemMenuClick(int id) {
        showScreen(id);
    }

    /**
     * Maps a menu id to a new fragment and puts it in the content area. An id outside 0–11 leaves
     * fragment null, so the highlight moves but the content stays.
     */
    private void showScreen(int id) {
        MyFragment fragment = null;
        switch (id) {
            case 0:
                fragment = new TempoReal();
                break;
            case 1:
                fragment = new Horarios();
                break;
            case 2:
                fragment = new Paragens();
                break;
            case 3:
                fragment = new Trajectos();
                break;
            case 4:
                fragment = new Tarifarios();
                break;
            case 5:
                // Id 5 opens Login when no app secret is stored, and Profile otherwise, so the
                // same row follows the login state.
                fragment = getAppSecret().isEmpty() ? new Login() : new Profile();
                break;
            case 6:
                fragment = new MyBus();
                break;
            case 7:
                fragment = new SmartBarreiro();
                break;
            case 8:
                fragment = new TCBikes();
                break;
            case 9:
                fragment = new PerdidosAchados();
                break;
            case 10:
                fragment = new Percursos();
                break;
            case 11:
                fragment = new Policy();
                break;
        }

        // The whole list is redrawn so the old row loses its highlight and the new one gains it.
        adapterMenu.setSelected(id);
        adapterMenu.notifyDataSetChanged();
        if (fragment != null) {
            // Replace removes the fragment that was in home_content. The commit runs
            // asynchronously, not at once.
            getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
        }
    }

    @Override
    public void onSetDate(int requestCode, long date) {
        ((MyFragment) getSupportFragmentManager().findFragmentById(R.id.home_content)).onSetDate(requestCode, date);
    }
}
