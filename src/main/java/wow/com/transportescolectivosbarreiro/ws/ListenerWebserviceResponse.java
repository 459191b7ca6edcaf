/*
 * Callback reporting a web service success, or an error code with an errors map.
 */
package wow.com.transportescolectivosbarreiro.ws;

import java.util.HashMap;

public interface ListenerWebserviceResponse {
    void onSuccess();
    void onError(int error, HashMap errors);
}
