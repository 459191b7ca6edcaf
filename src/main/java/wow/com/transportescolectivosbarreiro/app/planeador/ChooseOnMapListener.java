package wow.com.transportescolectivosbarreiro.app.planeador;

import wow.com.transportescolectivosbarreiro.app.data.Point;

/**
 * Callbacks from the map point picker. Only onClickOk carries the chosen point.
 */
public interface ChooseOnMapListener {
    /**
     * Called when the back button is clicked
     */
    void onClickBack();

    /**
     * Called when the ok button is clicked
     * @param point the chosen point on map
     */
    void onClickOk(Point point);
}
