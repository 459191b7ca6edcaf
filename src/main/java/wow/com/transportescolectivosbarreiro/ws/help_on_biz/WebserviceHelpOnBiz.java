/*
 * Base for the service's requests. It sets the shared url and the POSTARRAY method, and it turns
 * the body string that each subclass assigns into UTF-8 bytes.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WebserviceHelpOnBiz extends Webservice {

	protected String body;

	public WebserviceHelpOnBiz(Context context, ListenerWebserviceResponse listener) {
		super(context, listener);
		url = context.getString(R.string.ws_path_help_on_bis);
		method = POSTARRAY;
	}

	@Override
	protected byte[] setBody() {
		// A null body gives null bytes.
		return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
	}
}
