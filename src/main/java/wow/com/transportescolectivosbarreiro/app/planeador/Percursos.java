/*
 * Collects start and end points and a date through a child parameters fragment, then opens the
 * route details screen. On creation it fetches the operator list, which is later handed to stop
 * searches. When a point is typed text, onClickView starts a stop search and a place search for it
 * and counts the open requests in fetching. Every callback, success or error, decrements that
 * count and calls displayAddressOptions, which acts only at zero. The start is resolved first
 * through a selection dialog, and updatePoint then chains to the destination dialog or to
 * goDetails. Choosing a point on the map goes to a side fragment in dual pane, or else to the
 * PercursosChooseOnMap activity, whose result updates the parameters fragment.
 */
package wow.com.transportescolectivosbarreiro.app.planeador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Operator;
import wow.com.transportescolectivosbarreiro.app.data.Point;
import wow.com.transportescolectivosbarreiro.app.data.Prediction;
import wow.com.transportescolectivosbarreiro.app.data.Predictions;
import wow.com.transportescolectivosbarreiro.app.data.Stop;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.transporlis.WS_GeoCode;
import wow.com.transportescolectivosbarreiro.ws.transporlis.WS_GetOperators;
import wow.com.transportescolectivosbarreiro.ws.transporlis.WS_GetStopsByName;
import wow.com.transportescolectivosbarreiro.ws.transporlis.WS_GooglePlaces;

public class Percursos extends MyFragment implements ParametrosListener, ChooseOnMapListener {
    /**
     * goDetails uses the same request code, so onActivityResult reads ARG_POINT from whichever of
     * the two screens returns RESULT_OK with a bundle.
     */
    private static final int CHOOSE_ON_MAP = 4578;

    private PercursosParametrosFragment percursosParametrosFragment;
    private PercursosChooseOnMapFragment percursosChooseOnMapFragment;

    private WS_GetOperators ws_getOperators;

    private ArrayList<Operator> allOperators;

    private WS_GooglePlaces ws_googlePlacesEnd;
    private WS_GetStopsByName ws_getStopsByNameStart;
    private WS_GooglePlaces ws_googlePlacesStart;
    private WS_GetStopsByName ws_getStopsByNameEnd;

    private DialogSelectAddress dialog;
    private WS_GeoCode ws_geoCode;

    private Point start;
    private Point end;
    private long date;
    /**
     * Number of address lookups still running. displayAddressOptions waits until this drops to
     * zero.
     */
    private int fetching;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list starts empty and onSuccess replaces the reference, so a stop search started
        // before the operators arrive is given the empty list.
        allOperators = new ArrayList<>();
        fetching = 0;

        ws_getOperators = new WS_GetOperators(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                allOperators = ws_getOperators.getOperators();
            }


            // On error the operator list simply stays empty.
            @Override
            public void onError(int errorCode, HashMap errors) {
            }
        });
        ws_getOperators.execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.percursos, container, false);

        percursosParametrosFragment = (PercursosParametrosFragment) getChildFragmentManager().findFragmentById(R.id.parametros_fragment);
        percursosParametrosFragment.setListener(this);
        // The side map fragment is looked up only in dual-pane layouts, and even then it may be
        // absent, hence the null check.
        if (getResources().getBoolean(R.bool.dual_pane)) {
            percursosChooseOnMapFragment = (PercursosChooseOnMapFragment) getChildFragmentManager().findFragmentById(R.id.choose_on_map_fragment);
            if (percursosChooseOnMapFragment != null) {
                percursosChooseOnMapFragment.setListener(this);
            }
        }

        return view;
    }


    @Override
    public void onClickBack() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each request is created only when needed, so each is checked before it is cancelled.
        if (ws_getOperators != null) {
            ws_getOperators.cancelRequest(getActivity());
        }

        if (ws_googlePlacesEnd != null) {
            ws_googlePlacesEnd.cancelRequest(getActivity());
        }
        if (ws_getStopsByNameStart != null) {
            ws_getStopsByNameStart.cancelRequest(getActivity());
        }
        if (ws_googlePlacesStart != null) {
            ws_googlePlacesStart.cancelRequest(getActivity());
        }
        if (ws_getStopsByNameEnd != null) {
            ws_getStopsByNameEnd.cancelRequest(getActivity());
        }

        if (ws_geoCode != null) {
            ws_geoCode.cancelRequest(getActivity());
        }
    }


    @Override
    public void onSetDate(int requestCode, long date) {
        percursosParametrosFragment.onSetDate(requestCode, date);
    }


    @Override
    public void onClickChooseOnMap(Point point, Point other) {
        // In dual pane with the side map present, the points go straight to it. Otherwise the
        // choose-on-map activity is started with both points in an EXTRA_INTENT bundle.
        if (getResources().getBoolean(R.bool.dual_pane)) {
            if (percursosChooseOnMapFragment != null) {
                percursosChooseOnMapFragment.setPoints(point, other);
                return;
            }
        }

        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_percursos_choose_on_map));

        Bundle bundle = new Bundle();
        bundle.putParcelable(PercursosChooseOnMap.ARG_POINT, point);
        bundle.putParcelable(PercursosChooseOnMap.ARG_OTHER, other);

        intent.putExtra(Intent.EXTRA_INTENT, bundle);

        startActivityForResult(intent, CHOOSE_ON_MAP);
    }


    @Override
    public void onChangePointType(Point point) {
        // Only the side map needs the new point; in single pane nothing happens.
        if (getResources().getBoolean(R.bool.dual_pane)) {
            if (percursosChooseOnMapFragment != null) {
                percursosChooseOnMapFragment.updatePoint(point);
            }
        }
    }


    @Override
    public void onClickView(Point start, Point end, long date) {
        // The points and date are stored because the lookup callbacks, showPopup and goDetails
        // read them later.
        this.start = start;
        this.end = end;
        this.date = date;

        // Type 3: the point was typed as text and must be resolved first
        if (start.getType() == 3 || end.getType() == 3) {
            // Each typed point starts two requests, and fetching is raised before each execute.
            // With both points typed the count reaches 4, and the dialog waits for all four
            // callbacks.
            if (start.getType() == 3) {
                ws_getStopsByNameStart = new WS_GetStopsByName(getActivity(), new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {
                        fetching--;
                        displayAddressOptions();
                    }


                    @Override
                    public void onError(int errorCode, HashMap errors) {
                        fetching--;
                        displayAddressOptions();
                    }
                }, allOperators, start.getAddress());
                fetching++;
                ws_getStopsByNameStart.execute();
                ws_googlePlacesStart = new WS_GooglePlaces(getActivity(), new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {
                        fetching--;
                        displayAddressOptions();
                    }


                    @Override
                    public void onError(int errorCode, HashMap errors) {
                        fetching--;
                        displayAddressOptions();
                    }
                }, start.getAddress());
                fetching++;
                ws_googlePlacesStart.execute();
            }
            if (end.getType() == 3) {
                ws_getStopsByNameEnd = new WS_GetStopsByName(getActivity(), new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {
                        fetching--;
                        displayAddressOptions();
                    }


                    @Override
                    public void onError(int errorCode, HashMap errors) {
                        fetching--;
                        displayAddressOptions();
                    }
                }, allOperators, end.getAddress());
                fetching++;
                ws_getStopsByNameEnd.execute();
                ws_googlePlacesEnd = new WS_GooglePlaces(getActivity(), new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {
                        fetching--;
                        displayAddressOptions();
                    }


                    @Override
                    public void onError(int errorCode, HashMap errors) {
                        fetching--;
                        displayAddressOptions();
                    }
                }, end.getAddress());
                fetching++;
                ws_googlePlacesEnd.execute();
            }
        } else {
            // Neither point is typed text, so the details screen opens without any lookup.
            goDetails();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_ON_MAP) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra(Intent.EXTRA_INTENT);
                if (bundle != null) {
                    Point point = bundle.getParcelable(PercursosChooseOnMap.ARG_POINT);
                    percursosParametrosFragment.updatePoint(point, true);
                }
            }
        }
    }


    @Override
    public void onClickOk(Point point) {
        percursosParametrosFragment.updatePoint(point, true);
    }


    private void displayAddressOptions() {
        if (fetching > 0) {
            return;
        }

        // After every lookup finishes, a typed start is resolved first. A typed destination gets
        // its dialog here only when the start needed none; otherwise updatePoint opens it after
        // the start is chosen.
        if (start.getType() != 3 && end.getType() != 3) {
            goDetails();
        } else if (start.getType() == 3) {
            showPopup(start, ws_googlePlacesStart.getPredictions(), ws_getStopsByNameStart.getOperators(), R.string.choose_starting_point);
        } else if (end.getType() == 3) {
            showPopupEnd();
        }
    }


    /**
     * This is kept separate so updatePoint can open the destination dialog once the start has been
     * chosen.
     */
    private void showPopupEnd() {
        showPopup(end, ws_googlePlacesEnd.getPredictions(), ws_getStopsByNameEnd.getOperators(), R.string.choose_destination);
    }


    /**
     * Choosing a place first geocodes it and updates the point only on success. On error the
     * error is shown, and the details screen is not opened. Choosing a stop uses its coordinate
     * directly.
     */
    private void showPopup(final Point point, Predictions predictions, ArrayList<Operator> operators, int titleId) {
        // A new dialog replaces the field on each call; the listener dismisses it through that
        // field.
        dialog = new DialogSelectAddress();
        dialog.setListener(new DialogSelectAddressListener() {
            @Override
            public void onSelectPlace(Prediction prediction) {
                dialog.dismiss();

                ws_geoCode = new WS_GeoCode(getActivity(), new ListenerWebserviceResponse() {
                    @Override
                    public void onSuccess() {
                        // The geocoded location and the prediction's description become the
                        // point's coordinates and address.
                        updatePoint(point, ws_geoCode.getLocation(), ws_geoCode.getPrediction().getDescription());
                    }


                    @Override
                    public void onError(int errorCode, HashMap errors) {
                        ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                    }
                });
                ws_geoCode.setPrediction(prediction);
                ws_geoCode.execute();
            }


            @Override
            public void onSelectStop(Stop stop) {
                dialog.dismiss();
                updatePoint(point, stop.getCoordinate(), stop.getName());
            }
        });
        Bundle bundle = new Bundle();
        // The dialog receives the place predictions, the stop search result and the title under
        // these keys.
        bundle.putParcelable("predictions", predictions);
        bundle.putParcelableArrayList("operators", operators);
        bundle.putString("title", getString(titleId));
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), "dialogSelectAddress");
    }


    private void updatePoint(Point point, LatLng location, String address) {
        point.setLatLng(location);
        point.setAddress(address);

        // Both the side map and the parameters fragment are told about the resolved point before
        // moving on.
        onChangePointType(point);
        percursosParametrosFragment.updatePoint(point, false);

        // Point id 1 is the start point; the destination may still need resolving
        if (point.getId() == 1 && end.getType() == 3) {
            showPopupEnd();
        } else {
            // This is reached once the destination is resolved, or once the start is resolved and
            // the destination was not typed text.
            goDetails();
        }
    }


    private void goDetails() {
        // The start, end and date travel in an EXTRA_INTENT bundle, the same convention the
        // choose-on-map screen uses.
        Intent newIntent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_percurso_details));

        Bundle bundle = new Bundle();
        bundle.putParcelable("start", start);
        bundle.putParcelable("end", end);
        bundle.putLong("date", date);

        newIntent.putExtra(Intent.EXTRA_INTENT, bundle);

        startActivityForResult(newIntent, CHOOSE_ON_MAP);
    }
}
