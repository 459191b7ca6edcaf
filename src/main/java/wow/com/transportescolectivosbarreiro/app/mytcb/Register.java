/*
 * Activity that shows the registration layout under a toolbar and passes date picker results on to
 * its RegisterFragment.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb;

import android.os.Bundle;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.dialogs.DialogDatePicker;

public class Register extends MainActivity implements DialogDatePicker.DateListener {
    private RegisterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        setToolBar(true);
        // The fragment is declared in the layout, so it is found by id and not added here.
        fragment = (RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.register_fragment);
    }

    @Override
    public void onSetDate(int requestCode, long date) {
        // The date dialog reports to this activity, which hands requestCode and date on unchanged.
        fragment.onSetDate(requestCode, date);
    }
}
