/*
 * Collects a name, address, tax number and card number to register the user for the bike service,
 * then opens the station's bike list. On creation it clears the stored bike-service preferences,
 * then fills the form from the user's profile when an app secret is present. On submit, all four
 * fields must be non-empty before the registration request is sent. Per-field errors from the
 * server appear under the matching inputs. On success, the card number and the returned bike key
 * are stored, and the bike screen starts with the station and location this screen received.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.ProfileData;
import wow.com.transportescolectivosbarreiro.app.data.Station;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_GetProfile;
import wow.com.transportescolectivosbarreiro.ws.tcbikes.WS_RegisterUserBikes;

public class RegisterBewegen extends MainActivity {

    protected EditText fieldName, fieldAddress, fieldNIF, fieldCardNumber;
    protected TextView errorName, errorAddress, errorNIF, errorCardNumber;
    /**
     * Holds the last non-empty error map from the server and is set only by displayErrors.
     */
    protected HashMap errors;
    /**
     * Becomes true when showLocalErrors runs, and hideAllErrors resets it to false.
     */
    protected boolean hasLocalErrors;

    private Station station;
    /**
     * The station and location are only passed along: they are read from the launching bundle and
     * put unchanged into the bundle for the bike screen. Both stay null if the intent carries no
     * bundle.
     */
    private Location userLocation;

    private WS_GetProfile ws_getProfile;
    private WS_RegisterUserBikes ws_registerUserBikes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_bewegen);
        setToolBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                station = bundle.getParcelable("paragem");
                userLocation = bundle.getParcelable("location");
            }
        }

        fieldName = findViewById(R.id.field_name);
        errorName = findViewById(R.id.error_name);
        fieldAddress = findViewById(R.id.field_address);
        errorAddress = findViewById(R.id.error_address);
        fieldNIF = findViewById(R.id.field_nif);
        errorNIF = findViewById(R.id.error_nif);
        fieldCardNumber = findViewById(R.id.field_card_number);
        errorCardNumber = findViewById(R.id.error_card_number);

        // Cleanup bewegen data
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tcbikesCardNumber", "");
        editor.putString("chaveBike", "");
        editor.putString("lastBikeId", "");
        editor.putString("lastBikeSerialNumber", "");
        editor.putString("be_token", "");
        editor.putString("userId", "");
        editor.apply();

        ws_registerUserBikes = new WS_RegisterUserBikes(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The stored card number is the field's text at the moment the callback runs, not
                // a value saved at submit time.
                editor.putString("tcbikesCardNumber", fieldCardNumber.getText().toString());
                editor.putString("chaveBike", ws_registerUserBikes.getChavebike());
                editor.apply();

                // The bike list screen is reached by an action string built from the package plus
                // a screen name, and it receives the "paragem" and "location" keys that Bikes
                // reads.
                Intent i = new Intent(getString(R.string.app_package) + getString(R.string.ecra_bikes));
                Bundle bundle = new Bundle();
                bundle.putParcelable("paragem", station);
                bundle.putParcelable("location", userLocation);
                i.putExtra(Intent.EXTRA_INTENT, bundle);
                startActivity(i);
                finish();
            }

            @Override
            public void onError(int errorCode, HashMap errors) {
                displayErrors(errors);
            }

        });

        ws_getProfile = new WS_GetProfile(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                ProfileData profileData = ws_getProfile.getProfileData();
                displayValues(profileData.getName(), profileData.getAddress(), profileData.getTaxNr(), profileData.getCardNr());
            }

            // A profile failure leaves the form blank for the user to fill in.
            @Override
            public void onError(int errorCode, HashMap errors) {

            }
        }, getAppSecret(), getLoginEmail(), getFbId());
        ws_getProfile.setShowLoading(true);

        getValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ws_registerUserBikes != null) {
            ws_registerUserBikes.cancelRequest(this);
        }

        if (ws_getProfile != null) {
            ws_getProfile.cancelRequest(this);
        }
    }

    private void getValues() {
        // The profile is requested only when getAppSecret returns a non-empty string; otherwise
        // the form starts blank.
        if (getAppSecret().length() > 0) {
            ws_getProfile.execute();
        }
    }

    private void displayValues(String name, String address, String taxNumber, String cardNumber) {
        fieldName.setText(name);
        fieldAddress.setText(address);
        fieldNIF.setText(taxNumber);
        fieldCardNumber.setText(cardNumber);
    }

    public void onClickRegisterNewAccount(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the name field's window token, which serves for every field
        // in the same window.
        imm.hideSoftInputFromWindow(fieldName.getWindowToken(), 0);

        // Errors from a previous attempt are cleared first, so only current problems are shown.
        hideAllErrors();

        // The check is for presence only. For example, a NIF of "1" passes here, so any format
        // error has to come from the server's tax_nr entry.
        boolean error = fieldName.getText().length() <= 0 || fieldAddress.getText().length() <= 0
                || fieldNIF.getText().length() <= 0 || fieldCardNumber.getText().toString().length() <= 0;

        if (!error) {
            submitData();
        } else {
            showLocalErrors();
        }
    }

    private void submitData() {
        ws_registerUserBikes.setName(fieldName.getText().toString());
        ws_registerUserBikes.setAddress(fieldAddress.getText().toString());
        ws_registerUserBikes.setNif(fieldNIF.getText().toString());
        ws_registerUserBikes.setCardNumber(fieldCardNumber.getText().toString());
        ws_registerUserBikes.execute();
    }

    protected void displayErrors(HashMap erros) {

        // An empty map changes nothing and keeps the errors field at its last value. The keys
        // name, address, tax_nr and card_nr map to the four inputs, other keys are ignored, and
        // each value is shown through toString.
        if (erros.size() > 0) {

            if (erros.containsKey("name")) {
                showError(fieldName, errorName, erros.get("name").toString());
            }

            if (erros.containsKey("address")) {
                showError(fieldAddress, errorAddress, erros.get("address").toString());
            }

            if (erros.containsKey("tax_nr")) {
                showError(fieldNIF, errorNIF, erros.get("tax_nr").toString());
            }

            if (erros.containsKey("card_nr")) {
                showError(fieldCardNumber, errorCardNumber, erros.get("card_nr").toString());
            }

            this.errors = erros;
        }

    }

    @Override
    protected void hideAllErrors() {
        hasLocalErrors = false;
        hideError(fieldName, errorName);
        hideError(fieldAddress, errorAddress);
        hideError(fieldNIF, errorNIF);
        hideError(fieldCardNumber, errorCardNumber);
    }

    /**
     * Each empty field gets its own mandatory-field message, so several messages can show at once.
     */
    protected void showLocalErrors() {
        if (fieldName.getText().length() == 0) {
            showError(fieldName, errorName, Utils.getMandatoryError(this, R.string.name));
        }

        if (fieldAddress.getText().length() == 0) {
            showError(fieldAddress, errorAddress, Utils.getMandatoryError(this, R.string.address));
        }

        if (fieldNIF.getText().length() == 0) {
            showError(fieldNIF, errorNIF, Utils.getMandatoryError(this, R.string.nif));
        }

        if (fieldCardNumber.getText().length() == 0) {
            showError(fieldCardNumber, errorCardNumber, Utils.getMandatoryError(this, R.string.card_number));
        }
        hasLocalErrors = true;
    }

}
