/*
 * Gives every screen shared setup in onCreate: the preferences are opened once, and two dialogs
 * are built ahead of time so that subclasses and fragments can show them later. Fragments reach
 * back into the activity through MyFragmentListener to close it, toggle the toolbar's progress bar
 * or show a message. Field errors are drawn by swapping the view's background, with the drawable
 * chosen from the view's tag. Subclasses must call super.onCreate before using the preferences
 * getters or the dialogs.
 */
package wow.com.transportescolectivosbarreiro.common.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;

/**
 * Base of every screen: the "tcb" preferences, the toolbar with its progress bar, the alert and
 * no-connection dialogs, and the field errors as MyFragment shows them.
 */
public class MainActivity extends AppCompatActivity implements MyFragment.MyFragmentListener {
    /**
     * The tag value that marks a field as a text box; a view with any other numeric tag gets the
     * spinner backgrounds.
     */
    protected final int EDITEXT = 0;

    protected SharedPreferences sharedPreferences;
    protected AlertDialog alertDialog;
    public AlertDialog connectionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("tcb", Context.MODE_PRIVATE);
        // One dialog is reused for every alert: onShowAlert replaces its message and shows it
        // again.
        alertDialog = new AlertDialog.Builder(this)
                .setMessage("")
                .setPositiveButton(R.string.ok, null)
                .create();
        connectionDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * Puts the layout's toolbar in place of the action bar, titled with the screen's label, with
     * the back arrow when asked.
     */
    protected void setToolBar(boolean showBack) {
        // Needs the layout holding R.id.toolbar to be set already; otherwise the lookup finds
        // nothing and getSupportActionBar fails on the next lines.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the layout's own title field shows getTitle()
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        ((TextView) findViewById(R.id.toolbar_field_title)).setText(getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and is handled like the system
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showError(View viewToShowError, TextView errorView, String errorMessage) {
        // Each view passed here needs a string tag that holds an integer, for example
        // android:tag="0" for the edit-text error drawable or "1" for the spinner one; a missing
        // or non-numeric tag throws NumberFormatException.
        if (Integer.valueOf((String) viewToShowError.getTag()) == EDITEXT) {
            Utils.setViewBackgroundWithoutResettingPadding(viewToShowError, R.drawable.edit_text_error);
        } else {
            Utils.setViewBackgroundWithoutResettingPadding(viewToShowError, R.drawable.spinner_error);
        }

        errorView.setText(errorMessage);
        errorView.setVisibility(View.VISIBLE);
    }

    protected void hideError(View viewToShowError, TextView errorView) {
        // Uses the same tag rule as showError, restoring the normal drawable of the matching kind.
        if (Integer.valueOf((String) viewToShowError.getTag()) == EDITEXT) {
            Utils.setViewBackgroundWithoutResettingPadding(viewToShowError, R.drawable.edit_text);
        } else {
            Utils.setViewBackgroundWithoutResettingPadding(viewToShowError, R.drawable.spinner);
        }

        errorView.setVisibility(View.GONE);
    }

    /**
     * Does nothing here; screens with validated fields override it.
     */
    protected void hideAllErrors() {
    }

    /**
     * These getters return an empty string when nothing has been stored under the key.
     */
    protected String getAppSecret() {
        return sharedPreferences.getString("app_secret", "");
    }

    protected String getLoginEmail() {
        return sharedPreferences.getString("login_email", "");
    }

    protected String getFbId() {
        return sharedPreferences.getString("fb_id", "");
    }

    @Override
    public void onGoBack() {
        finish();
    }

    @Override
    public void hideHorizontalProgress() {
        // Requires the current layout to contain R.id.toolbar_progress.
        findViewById(R.id.toolbar_progress).setVisibility(View.GONE);
    }

    @Override
    public void showHorizontalProgress() {
        findViewById(R.id.toolbar_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowAlert(String message) {
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * A message with an OK button that outlives a rotation.
     */
    public static class ErrorDialog extends DialogFragment {
        /**
         * The message is kept in the fragment's arguments, which the framework restores when it
         * recreates the dialog after a configuration change.
         */
        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }
}
