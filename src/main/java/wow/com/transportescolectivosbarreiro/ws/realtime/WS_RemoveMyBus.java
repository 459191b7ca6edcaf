/*
 * Deletes one saved bus alert. It reuses WS_GetMyBus for the POST, the id_user parameter and the
 * parsing, swaps in its own endpoint and adds the alert id.
 */
package wow.com.transportescolectivosbarreiro.ws.realtime;

import android.content.Context;

import java.util.Map;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_RemoveMyBus extends WS_GetMyBus {

    private int id;

    public WS_RemoveMyBus(Context context, ListenerWebserviceResponse listener, int id_user, int id) {
        super(context, listener, id_user);

        this.id = id;

        // Set after super so it replaces the URL chosen by the parent constructor.
        url = context.getString(R.string.ws_path_realtime) + context.getString(R.string.ws_remove_mybus);
    }

    @Override
    protected Map<String, String> setParams() {

        Map<String, String> params = super.setParams();
        // Added on top of the parent's map, so the request carries both id_user and id.
        params.put("id", String.valueOf(id));

        return params;
    }
}
