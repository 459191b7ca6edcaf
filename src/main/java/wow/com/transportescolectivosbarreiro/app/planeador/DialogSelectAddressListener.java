package wow.com.transportescolectivosbarreiro.app.planeador;

import wow.com.transportescolectivosbarreiro.app.data.Prediction;
import wow.com.transportescolectivosbarreiro.app.data.Stop;

/**
 * Receives the choice made in DialogSelectAddress, with at most one call per tapped item.
 */
public interface DialogSelectAddressListener {

    /**
     * Called when a stop was selected
     * @param stop the selected stop
     */
    void onSelectStop(Stop stop);

    /**
     * Called when a place was selected (street, locality or point of interest)
     * @param prediction the selected place
     */
    void onSelectPlace(Prediction prediction);
}
