/*
 * Callback interface for reporting which route was selected.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import wow.com.transportescolectivosbarreiro.app.data.Route;

public interface RouteListener {
    void onSelectRoute(Route route);
}
