/*
 * Registers a new account. Setters collect the form values as strings, setParams always sends the
 * four required ones and sends each optional one only when it is non-empty, and parseJson reads
 * back the new account's app secret and email. WS_SetProfile extends this class to send the same
 * fields for an existing account. hasError 1 means validation failed on password, confirmation,
 * name or email.
 */
package wow.com.transportescolectivosbarreiro.ws.backoffice;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_Signup extends Webservice {
    private String address;
    private String birthdate;
    private String cardNr;
    private String email;
    private String gender;
    private String locationId;
    private String name;
    private String password;
    private String passwordConfirmation;
    private String phone;
    private String taxNr;

    /**
     * A new account has no credentials yet, so appSecret, loginEmail and fbId are all blank.
     */
    public WS_Signup(Context context, ListenerWebserviceResponse listenerWebserviceResponse) {
        this(context, listenerWebserviceResponse, "", "", "");
    }

    /**
     * Every field starts as an empty string, which setParams treats as "not provided" for the
     * optional ones.
     */
    public WS_Signup(Context context, ListenerWebserviceResponse listenerWebserviceResponse, String appSecret, String loginEmail, String fbId) {
        super(context, listenerWebserviceResponse, appSecret, loginEmail, fbId);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_signup);
        this.name = "";
        this.email = "";
        this.phone = "";
        this.cardNr = "";
        this.taxNr = "";
        this.gender = "";
        this.birthdate = "";
        this.locationId = "";
        this.address = "";
        this.password = "";
        this.passwordConfirmation = "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCardNr(String cardNr) {
        this.cardNr = cardNr;
    }

    public void setTaxNr(String taxNr) {
        this.taxNr = taxNr;
    }

    /**
     * 0 maps to "m" and 1 to "f"; any other value, such as 2, clears gender so it is left out of
     * the request.
     */
    public void setGender(int gender) {
        this.gender = gender == 0 ? "m" : gender == 1 ? "f" : "";
    }

    public void setBirthdate(long timeInMillis) {
        // Zero or negative input leaves the previous value unchanged; a positive time is formatted
        // in the device's default time zone, so the same instant can fall on different days on
        // devices in different zones.
        if (timeInMillis > 0) {
            this.birthdate = new SimpleDateFormat("yyyy-MM-dd").format(timeInMillis);
        }
    }

    /**
     * Any int, including 0 or a negative one, becomes a non-empty string, so location_id is always
     * sent once this setter has been called.
     */
    public void setLocationId(int locationId) {
        this.locationId = String.valueOf(locationId);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        this.passwordConfirmation = passwordConfirmation;
    }

    protected Map<String, String> setParams() {
        // The base parameters come first, and the keys below are added on top of them.
        Map<String, String> params = super.setParams();
        params.put("name", this.name);
        params.put("email", this.email);
        params.put("password", this.password);
        params.put("password_confirmation", this.passwordConfirmation);
        // Optional fields are sent only when non-empty, so a blank phone is omitted rather than
        // sent as "".
        if (this.phone.length() > 0) {
            params.put("phone", this.phone);
        }
        if (this.cardNr.length() > 0) {
            params.put("card_nr", this.cardNr);
        }
        if (this.taxNr.length() > 0) {
            params.put("tax_nr", this.taxNr);
        }
        if (this.gender.length() > 0) {
            params.put("gender", this.gender);
        }
        if (this.birthdate.length() > 0) {
            params.put("birthdate", this.birthdate);
        }
        if (this.locationId.length() > 0) {
            params.put("location_id", this.locationId);
        }
        if (this.address.length() > 0) {
            params.put("address", this.address);
        }
        return params;
    }

    protected void parseJson(JSONObject jObj) {
        if (jObj != null) {
            try {
                // Every non-zero code returns early; only code 1 collects per-field validation
                // errors, and others are reported through errorCode alone.
                this.errorCode = jObj.getInt("hasError");
                if (this.errorCode != 0) {
                    if (this.errorCode == 1) {
                        getValidationErrors(jObj, new String[]{"password", "password_confirmation", "name", "email"});
                        return;
                    }
                    return;
                }
            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
                return;
            }
            try {
                // getJSONObject throws if results is absent, so a success reply without it ends
                // with success false.
                JSONObject results = jObj.getJSONObject("results");
                if (results != null) {
                    // Kept in the inherited fields so the new account's credentials are available
                    // to the caller once the request finishes.
                    this.appSecret = results.getString("app_secret");
                    this.loginEmail = results.getString("email");
                    return;
                }
                return;
            } catch (Exception e) {
                this.success = false;
                return;
            }
        }
        this.success = false;
    }
}
