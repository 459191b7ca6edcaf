package wow.com.transportescolectivosbarreiro.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.menu.AdapterMenu;
import wow.com.transportescolectivosbarreiro.app.menu.DividerWhite;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.dialogs.DialogDatePicker;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;

/**
 * The launcher: the side menu and the screen of the row picked in it, real time at first.
 */
public class Home extends MainActivity implements View.OnClickListener, DialogDatePicker.DateListener {
    private static final String STATE_MENU = "menu";

    private DrawerLayout drawerLayout;
    private AdapterMenu adapterMenu;
    private boolean showVehicleOptions = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        setToolBar(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);
        int idSelected = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_MENU);

        RecyclerView menu = (RecyclerView) findViewById(R.id.home_menu);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.addItemDecoration(new DividerWhite(this));
        adapterMenu = new AdapterMenu(this, showVehicleOptions, idSelected);
        menu.setAdapter(adapterMenu);

        if (savedInstanceState == null) {
            showScreen(idSelected);
        } else {
            adapterMenu.setSelected(idSelected);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_MENU, adapterMenu.getIdSelected());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A menu row: its tag is the id of its screen, or -1 for the row already shown.
     */
    @Override
    public void onClick(View v) {
        int id = (int) v.getTag();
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

    private void showScreen(int id) {
        MyFragment fragment = null;
        switch (id) {
        }

        adapterMenu.setSelected(id);
        adapterMenu.notifyDataSetChanged();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
        }
    }

    @Override
    public void onSetDate(int requestCode, long date) {
        ((MyFragment) getSupportFragmentManager().findFragmentById(R.id.home_content)).onSetDate(requestCode, date);
    }
}
