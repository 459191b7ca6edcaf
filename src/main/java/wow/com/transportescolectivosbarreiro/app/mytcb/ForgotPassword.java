/*
 * Shows a password-recovery screen where the user enters an email and asks the backend to send
 * recovery instructions through a WS_ForgotPassword request. The email field can be pre-filled
 * from a nested bundle in the starting intent. onCreate creates the request object once with a
 * listener, and onClickRecover reuses that object on every tap. On success the listener shows a
 * toast with the entered address. A server error for "email" is shown under the field, and
 * onDestroy cancels the request for this activity.
 */
package wow.com.transportescolectivosbarreiro.app.mytcb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_ForgotPassword;

public class ForgotPassword extends MainActivity {
    private WS_ForgotPassword ws_forgotPassword;
    private String email;
    private EditText fieldEmail;
    private TextView errorEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password);
        setToolBar(true);

        //--------------------------------------------------------
        // Intent data
        //--------------------------------------------------------
        Intent intent = getIntent();
        if (intent != null) {
            // The caller's arguments arrive as a Bundle nested under the EXTRA_INTENT key, not as
            // top-level extras; if the intent or that bundle is missing, email stays null.
            Bundle args = intent.getBundleExtra(Intent.EXTRA_INTENT);

            if (args != null) {
                email = args.getString("email");
            }
        }

        fieldEmail = (EditText) findViewById(R.id.forgot_password_field_email);
        fieldEmail.setText(email);
        errorEmail = (TextView) findViewById(R.id.forgot_password_error_email);

        //--------------------------------------------------------
        // Webservice
        //--------------------------------------------------------

        ws_forgotPassword = new WS_ForgotPassword(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(
                        ForgotPassword.this,
                        String.format(getString(R.string.recover_password_success), fieldEmail.getText()),
                        Toast.LENGTH_LONG
                ).show();
            }

            @Override
            public void onError(int code, HashMap errors) {
                // Only an "email" entry is displayed; other keys in the map are ignored, and the
                // map must be non-null here.
                if (errors.containsKey("email"))
                    showError(fieldEmail, errorEmail, errors.get("email").toString());
            }
        });

        ws_forgotPassword.setShowLoading(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ws_forgotPassword != null) {
            ws_forgotPassword.cancelRequest(this);
        }
    }

    public void onClickRecover(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so it does not cover the toast or the error text.
        imm.hideSoftInputFromWindow(fieldEmail.getWindowToken(), 0);

        hideAllErrors();

        // Any non-empty text is sent as typed, with no format check; an empty field gets the
        // mandatory-field error and no request is made.
        if (fieldEmail.getText().length() > 0) {
            ws_forgotPassword.setEmail(fieldEmail.getText().toString());
            ws_forgotPassword.execute();
        } else {
            if (fieldEmail.getText().length() == 0)
                showError(fieldEmail, errorEmail, Utils.getMandatoryError(this, R.string.email));
        }
    }

    @Override
    protected void hideAllErrors() {
        // The email pair is the only field and error view this screen clears.
        hideError(fieldEmail, errorEmail);
    }
}
