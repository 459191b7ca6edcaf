package wow.com.transportescolectivosbarreiro.app.planeador;

import wow.com.transportescolectivosbarreiro.app.data.Point;

/**
 * Callbacks from the route parameter form. Only onClickChooseOnMap and onChangePointType document
 * that their points may be null.
 */
public interface ParametrosListener {
    /**
     * Called when it is required to open the map to choose a point
     * @param start the selected start point (can be null)
     * @param end the selected end point (can be null)
     */
    void onClickChooseOnMap(Point start, Point end);

    /**
     * Called when the user wants to view the results
     * @param start the start point
     * @param end the end point
     * @param dateTime the date and time of departure
     */
    void onClickView(Point start, Point end, long dateTime);

    /**
     * Called when it is required to change the point type (start or end)
     *
     * @param point the selected point (can be null)
     */
    void onChangePointType(Point point);
}
