/*
 * Sends a stop request for one card to the stop-specific URL and reads back the request id.
 * execute fills the body with valId, the current local time and the card number, so setValId must
 * come first, or valId stays 0. parseJson stores pedidoid from the first collection entry into
 * pedidoId.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_PutStopDemand extends WebserviceHelpOnBiz {

	private int valId;
	private String cardNumber;

	private int pedidoId;

	public WS_PutStopDemand(Context context, ListenerWebserviceResponse listener, String cardNumber) {
		super(context, listener);
		this.cardNumber = cardNumber;
		// The base constructor already set url, so this replaces it with the stop endpoint.
		this.url = context.getString(R.string.ws_path_help_on_bis_stop);
	}

	public void setValId(int valId) {
		this.valId = valId;
	}

	@Override
	public void execute() {
		Calendar cal = new GregorianCalendar();
		// The timestamp is taken at each execute, in yyyy-MM-dd HH:mm:ss with a 24-hour clock, the
		// default time zone and the locale from a resource.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale(context.getString(R.string.locale)));
		body = String.format(context.getString(R.string.ws_put_stopdemand), valId, sdf.format(cal.getTime()), cardNumber);
		super.execute();
	}

	@Override
	protected void parseJson(JSONObject json) {
		try {
			if (json != null) {
				errorCode = 0;
				success = true;

				JSONArray jsonArray = json.getJSONArray("results").getJSONObject(0).getJSONArray("collection");
				// An empty collection throws here, which sets success to false.
				JSONObject obj = jsonArray.getJSONObject(0);
				pedidoId = getInt(obj, "pedidoid");

			} else {
				success = false;
			}

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
	}
}
