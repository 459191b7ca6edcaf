/*
 * Holds the key names shared by the transport service clients. The keys under the first two
 * comments are written into the request: login, password, action and params go into the form map
 * that WS_Transporlis builds, and stopName goes inside the params object. The keys under "Results"
 * are read from the parsed response by the parseJResults overrides. A key must match the service's
 * field name exactly, including case, or the read throws and the entry is dropped.
 */
package wow.com.transportescolectivosbarreiro.ws.transporlis;

public class MyConstantsTranspolis {

    // Params
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String ACTION = "action";
    public static final String PARAMS = "params";

    // Params GetStopsByName
    public static final String STOP_NAME = "stopName";
    public static final String OPERATOR_IDS = "operatorIds";

    // GetRoute
    public static final String DATE_AND_TIME = "dateAndTime";
    public static final String IS_DEPARTURE_TIME = "isDepartureTime";
    public static final String ROUTE_MODE = "routeMode";
    public static final String AVOID_AFFECTED_LINES = "avoidAffectedLines";
    public static final String LANGUAGE = "language";
    public static final String TRAVEL_MODES = "travelModes";
    public static final String END_POINTS = "endPoints";
    public static final String BEGIN = "begin";

    // Results
    public static final String GET_OPERATORS_RESULT = "GetOperatorsResult";
    public static final String OPERATOR = "Operator";
    public static final String ID = "Id";
    public static final String NAME = "Name";

    public static final String GET_STOPS_BY_NAME_RESULT = "GetStopsByNameResult";
    public static final String STOP = "Stop";
    public static final String COORDINATE = "Coordinate";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String OPERATORS = "Operators";
    /**
     * Key of the operator id inside each entry of a stop's Operators field, as WS_GetStopsByName
     * reads it.
     */
    public static final String INT = "int";

    public static final String GET_ROUTE_RESULT = "GetRouteResult";
    public static final String BEGIN_DATE_TIME = "BeginDateTime";
    public static final String END_DATE_TIME = "EndDateTime";
    public static final String DISTANCE = "Distance";
    public static final String PRICE = "Price";
    public static final String CO2 = "CO2";
    public static final String STOP_OVERS = "StopOvers";
    /**
     * A route section nests its points three deep: CoordinatesList, then Coordinates, then
     * Coordinate, then Latitude/Longitude.
     */
    public static final String COORDINATES_LIST = "CoordinatesList";
    public static final String COORDINATES = "Coordinates";
    public static final String ROUTE_SECTIONS = "RouteSections";
    public static final String ROUTE_SECTION = "RouteSection";
    public static final String TRAVEL_MODE = "TravelMode";
    public static final String WAITING_TIME = "WaitingTime";
    public static final String TRAVEL_TIME = "TravelTime";
    public static final String DESCRIPTION = "Description";
}
