/*
 * Base client for the action-based transport service. The constructor fixes the endpoint URL.
 * setParams() posts a form with the login and password resources, the subclass's action name and
 * the params JSON as a string. parseJson checks the "hasError" flag, then hands the "results"
 * object to parseJResults, which each subclass overrides. getCalendar and getTime convert the
 * service's date and duration strings for the subclasses.
 */
package wow.com.transportescolectivosbarreiro.ws.transporlis;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

import static wow.com.transportescolectivosbarreiro.ws.transporlis.MyConstantsTranspolis.*;

public class WS_Transporlis extends Webservice {

    protected String action;
    protected JSONObject params;

    public WS_Transporlis(Context context, ListenerWebserviceResponse listener) {
        super(context, listener);
        url = "https://www.transit-operator.example/mobile/transporlis";
        action = "";
        params = new JSONObject();
        showLoading = true;
    }

    /**
     * Replaces the whole params object; a subclass that filled params in its constructor loses
     * those entries.
     */
    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> setParams() {
        Map<String, String> p = new HashMap<String, String>();
        p.put(LOGIN, context.getString(R.string.transporlis_login));
        p.put(PASSWORD, context.getString(R.string.transporlis_password));
        p.put(ACTION, action);
        // params is sent as serialized JSON text in one form field, not as separate fields.
        p.put(PARAMS, params.toString());
        return p;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            success = false;
            return;
        }

        try {
            // A missing "hasError" throws and is caught below, setting success to false. A
            // non-zero value returns without calling the subclass parser and without assigning
            // success.
            errorCode = jsonObject.getInt("hasError");
            if (errorCode != 0)
                return;

            try {
                JSONObject jResults = jsonObject.getJSONObject("results");

                if (jResults == null)
                    return;

                parseJResults(jResults);

            } catch (Exception e) {
                // Failures inside parseJResults, such as a missing result key, mark the call as
                // failed without printing a trace.
                success = false;
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
    }

    @Override
    protected Calendar getCalendar(JSONObject jObject, String tag) {
        Calendar calendar = new GregorianCalendar();
        // Expects the "yyyy-MM-dd'T'HH:mm:ss" form, with no zone part; conversion to milliseconds
        // is left to Utils.getTimeInMillis.
        calendar.setTimeInMillis(Utils.getTimeInMillis(getString(jObject, tag), "yyyy-MM-dd'T'HH:mm:ss"));
        return calendar;
    }

    /**
     * Turns an "H:MM:SS" duration into display text and ignores the seconds. "01:05:00" gives "1 h
     * 5 min", "00:12:30" gives "12 min", and "00:00:40" gives the menos_um_minuto resource. Input
     * that does not split into three parts returns "". Non-numeric parts throw
     * NumberFormatException, which in getSection drops the section.
     */
    protected String getTime(JSONObject jObject, String tag) {
        String time = getString(jObject, tag);
        String[] splitTime = time.split(":");

        if (splitTime.length == 3) {
            int hours = Integer.parseInt(splitTime[0]);
            int minutes = Integer.parseInt(splitTime[1]);

            if (hours > 0)
                return hours + " h " + minutes + " min";
            if (minutes > 0)
                return minutes + " min";

            return context.getString(R.string.menos_um_minuto);
        }

        return "";
    }

    /**
     * Default does nothing, so a plain WS_Transporlis only checks the error flag. Subclasses read
     * their own result key here and may throw JSONException, which parseJson turns into success =
     * false.
     */
    protected void parseJResults(JSONObject jsonObject) throws JSONException {

    }

}
