/*
 * Lets the user look up a bus route in two ways: by picking a career and one of its routes, which
 * opens the route details screen, or by picking an origin and a destination stop, which opens the
 * list of routes joining them on smartphones and the details screen otherwise. Stops and careers
 * come from web service requests built in onCreate and run in onStart. A career's routes are
 * fetched only when the user picks that career, and are then kept on that Career for reuse. Each
 * list gets an empty entry appended at its end, which the spinners select as their hint and the
 * checks treat as no choice. Lists, chosen stops and spinner positions go into the saved state, so
 * a recreated screen skips the fetches and restores the choices.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Career;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.common.adapters.MyArrayAdapter;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetCarreiras;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetParagensAll;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.Ws_GetRotaCarreira;

public class Trajectos extends MyFragment implements View.OnClickListener {

    /**
     * Request codes for the stop picker, used in onActivityResult to tell which field the returned
     * stop belongs to.
     */
    private static final int ORIGIN = 1;
    private static final int DESTINATION = 2;

    private Spinner spinnerCareer;
    private TextView errorCareer;
    private Spinner spinnerRoute;
    private TextView errorRoute;
    private TextView spinnerOrigin;
    private TextView errorOrigin;
    private TextView spinnerDestination;
    private TextView errorDestination;
    /**
     * Stops chosen in the picker screen; null until chosen, and both must be set before the
     * routes-between-stops screen can open.
     */
    private Paragem origin;
    private Paragem destination;

    /**
     * Once loaded, both lists end with an empty sentinel entry, so a list of n real items has size
     * n + 1 and index size - 1 is the hint.
     */
    private ArrayList<Paragem> paragens;
    private ArrayList<Career> carreiras;

    /**
     * Shared by every career: displayRoutes refills this adapter with the selected career's routes
     * instead of building a new one.
     */
    private MyArrayAdapter<Item> adapterRoute;
    private Ws_GetRotaCarreira ws_getRotaCarreira;
    private WS_GetParagensAll ws_getParagensAll;
    private WS_GetCarreiras ws_getCarreiras;

    // bus stops and careers load separately; the loading layout hides once both are shown
    private int ready = 0;

    // onItemSelected is also called right after the adapter is set,
    // so routes are only fetched once the user has touched the career spinner
    private boolean updateRoutes = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paragens = new ArrayList<>();
        carreiras = new ArrayList<>();

        // Restored lists come back with their sentinel entries, so they are used as they are and
        // no request is built for them.
        if (savedInstanceState != null) {
            paragens = savedInstanceState.getParcelableArrayList("paragens");
            carreiras = savedInstanceState.getParcelableArrayList("careers");
        }

        // The request is only built here; onStart runs it, and only while the list is still empty.
        if (paragens == null || paragens.size() == 0) {
            ws_getParagensAll = new WS_GetParagensAll(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    paragens = ws_getParagensAll.getParagens();
                    // Sentinel stop at the end; selectParagem strips it off again before handing
                    // the stops to the picker.
                    paragens.add(new Paragem());

                    displayParagens();
                }

                @Override
                public void onError(int error_type, HashMap error_body) {
                    // On failure the loading layout is hidden straight away, since checkReady
                    // would never reach two.
                    layoutLoading.setVisibility(View.GONE);
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                }
            });
        }

        if (carreiras == null || carreiras.size() == 0) {
            ws_getCarreiras = new WS_GetCarreiras(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    carreiras = ws_getCarreiras.getCarreiras();
                    // Sentinel career at the end; displayCarreiras selects it so the spinner
                    // starts on its hint.
                    carreiras.add(new Career());

                    displayCarreiras();
                }

                @Override
                public void onError(int error_type, HashMap error_body) {
                    layoutLoading.setVisibility(View.GONE);
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                }
            });
        }

        // Built once and reused for every career: onItemSelected sets the career on it and
        // executes it each time a career without cached routes is picked.
        ws_getRotaCarreira = new Ws_GetRotaCarreira(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // The reply is applied to whichever career is selected now; appending an empty
                // Route gives the route spinner its hint entry, which displayRoutes then selects.
                carreiras.get(spinnerCareer.getSelectedItemPosition()).addRoute(new Route());
                displayRoutes();
            }

            @Override
            public void onError(int error_type, HashMap error_body) {
                ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
            }
        });
        ws_getRotaCarreira.setShowLoading(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.trajectos, container, false);

        layoutLoading = view.findViewById(R.id.layout_loading);

        spinnerCareer = view.findViewById(R.id.trajectos_spinner_career);
        errorCareer = view.findViewById(R.id.trajectos_error_career);

        spinnerRoute = view.findViewById(R.id.trajectos_spinner_route);
        errorRoute = view.findViewById(R.id.trajectos_error_route);

        spinnerOrigin = view.findViewById(R.id.trajectos_spinner_origin);
        errorOrigin = view.findViewById(R.id.trajectos_error_origin);

        spinnerDestination = view.findViewById(R.id.trajectos_spinner_destination);
        errorDestination = view.findViewById(R.id.trajectos_error_destination);

        view.findViewById(R.id.trajectos_btn_show_route).setOnClickListener(this);
        view.findViewById(R.id.trajectos_btn_show_routes).setOnClickListener(this);

        // On a recreated view the lists may already be filled, so they are shown at once;
        // otherwise the web service callbacks show them later.
        if (paragens.size() > 0) {
            displayParagens();
        }

        if (carreiras.size() > 0) {
            displayCarreiras();
        }

        // when the user selects a career it needs to wait until the routes are displayed
        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item());
        // Starts with one placeholder Item so the spinner can show its hint while disabled; it is
        // enabled only in displayRoutes.
        adapterRoute = new MyArrayAdapter<>(getActivity()
                , R.layout.spinner_item
                , items);
        adapterRoute.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapterRoute.setHint(getString(R.string.select_route));
        spinnerRoute.setAdapter(adapterRoute);
        spinnerRoute.setEnabled(false);

        if (savedInstanceState != null) {

            int career = savedInstanceState.getInt("career");
            // The career selection must be set before displayRoutes, which reads the selected
            // position to choose which routes to show.
            spinnerCareer.setSelection(career);
            // Only a real career has routes to show, since the last index is the sentinel; with 4
            // entries, a saved position of 3 skips this.
            if (career < carreiras.size() - 1) {
                displayRoutes();
            }
            // Set after displayRoutes because that method resets the selection to the route hint.
            spinnerRoute.setSelection(savedInstanceState.getInt("route"));

            origin = savedInstanceState.getParcelable("origin");
            if (origin != null) {
                spinnerOrigin.setText(origin.getName());
            }

            destination = savedInstanceState.getParcelable("destination");
            if (destination != null) {
                spinnerDestination.setText(destination.getName());
            }
        }

        spinnerCareer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Removes itself on the first touch so the flag is set only once; returning false
                // lets the spinner still handle the touch and open its drop-down.
                spinnerCareer.setOnTouchListener(null);
                updateRoutes = true;
                return false;
            }
        });

        spinnerCareer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (updateRoutes) {
                    // Routes already fetched for this career are shown from memory. Only careers
                    // with an id above zero are fetched, so picking one with no routes and an id
                    // of zero or less leaves the route spinner as it was.
                    if (carreiras.get(i).getRoutes().size() > 0) {
                        displayRoutes();
                    } else if (carreiras.get(i).getId() > 0) {
                        ws_getRotaCarreira.setCareer(carreiras.get(i));
                        ws_getRotaCarreira.execute();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null request means onCreate found no usable saved list; the size check keeps an
        // already fetched list from being requested again on a later onStart.
        if (ws_getParagensAll != null && paragens.size() == 0) {
            ws_getParagensAll.execute();
        }
        if (ws_getCarreiras != null && carreiras.size() == 0) {
            ws_getCarreiras.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each request was built in onCreate only when needed, hence the null checks before
        // cancelling.
        if (ws_getRotaCarreira != null) {
            ws_getRotaCarreira.cancelRequest(getActivity());
        }
        if (ws_getCarreiras != null) {
            ws_getCarreiras.cancelRequest(getActivity());
        }
        if (ws_getParagensAll != null) {
            ws_getParagensAll.cancelRequest(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("paragens", paragens);
        outState.putParcelable("origin", origin);
        outState.putParcelable("destination", destination);
        outState.putParcelableArrayList("careers", carreiras);
        // These positions are restored in onCreateView, where the route position is applied only
        // after displayRoutes has refilled the route adapter.
        outState.putInt("career", spinnerCareer.getSelectedItemPosition());
        outState.putInt("route", spinnerRoute.getSelectedItemPosition());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trajectos_btn_show_route:
                onClickShowRoute();
                break;
            case R.id.trajectos_btn_show_routes:
                onClickShowRoutes();
                break;
            // The stop fields get this listener only from displayParagens, so stops can be picked
            // only after they have loaded.
            case R.id.trajectos_spinner_destination:
                selectParagem(DESTINATION);
                break;
            case R.id.trajectos_spinner_origin:
                selectParagem(ORIGIN);
                break;
			default:
				break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the chosen stop under "paragem" inside the EXTRA_INTENT bundle; the
        // request code says whether it is the origin or the destination.
        if (resultCode == Activity.RESULT_OK && data != null) {

            Bundle bundle = data.getBundleExtra(Intent.EXTRA_INTENT);

            if (bundle != null) {
                if (requestCode == ORIGIN) {
                    origin = bundle.getParcelable("paragem");
                    spinnerOrigin.setText(origin.getName());
                } else if (requestCode == DESTINATION) {
                    destination = bundle.getParcelable("paragem");
                    spinnerDestination.setText(destination.getName());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void selectParagem(int requestCode) {
        // The picker screen is opened by an action name built from the app package plus the screen
        // name, and its answer comes back to onActivityResult with this request code.
        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_select_busstop));
        Bundle bundle = new Bundle();
        // The empty last stop is only this screen's marker: the picker gets the real stops.
        bundle.putParcelableArrayList("paragens", new ArrayList<>(paragens.subList(0, paragens.size() - 1)));
        intent.putExtra(Intent.EXTRA_INTENT, bundle);

        startActivityForResult(intent, requestCode);
    }

    private void onClickShowRoute() {

        hideError(spinnerCareer, errorCareer);
        hideError(spinnerRoute, errorRoute);

        // A choice is valid when both positions sit below their sentinel; with 3 real careers
        // (size 4) and 2 real routes (size 3), career positions 0 to 2 and route positions 0 to 1
        // pass.
        if (spinnerCareer.getSelectedItemPosition() < carreiras.size() - 1
                && spinnerRoute.getSelectedItemPosition() < carreiras.get(spinnerCareer.getSelectedItemPosition()).getRoutes().size() - 1) {
            Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_trajecto_details));
            Bundle bundle = new Bundle();
            bundle.putParcelable("route", carreiras.get(spinnerCareer.getSelectedItemPosition()).getRoutes().get(spinnerRoute.getSelectedItemPosition()));
            intent.putExtra(Intent.EXTRA_INTENT, bundle);
            getActivity().startActivity(intent);
        } else {

            int career = spinnerCareer.getSelectedItemPosition();
            // Position size - 1 is the sentinel hint, and a position equal to size is treated as
            // no choice as well.
            if (career == carreiras.size() || career == carreiras.size() - 1) {
                showError(spinnerCareer, errorCareer, Utils.getMandatoryError(getActivity(), R.string.career));
            }
            // If the career index is out of range, routesSize is 0. For a career with no routes,
            // routesSize is also 0, and the untouched route spinner at position 0 matches it, so
            // the route error shows too.
            int routesSize = career >= 0 && career < carreiras.size() ? carreiras.get(career).getRoutes().size() : 0;
            if (spinnerRoute.getSelectedItemPosition() == routesSize || spinnerRoute.getSelectedItemPosition() == routesSize - 1) {
                showError(spinnerRoute, errorRoute, Utils.getMandatoryError(getActivity(), R.string.route));
            }
        }
    }

    private void onClickShowRoutes() {

        hideError(spinnerOrigin, errorOrigin);
        hideError(spinnerDestination, errorDestination);

        // Only the stop ids are passed on, and the next screen queries the routes between them.
        if (origin != null && destination != null) {

            // Smartphones get the list of routes joining the two stops, while other devices open
            // the details screen directly with the same ids.
            Intent intent = new Intent(getString(R.string.app_package)
                    + getString((getResources().getBoolean(R.bool.is_smartphone) ? R.string.ecra_trajectos_disponiveis : R.string.ecra_trajecto_details)));
            Bundle bundle = new Bundle();
            bundle.putInt("origin", this.origin.getId());
            bundle.putInt("destination", this.destination.getId());
            intent.putExtra(Intent.EXTRA_INTENT, bundle);
            getActivity().startActivity(intent);
        } else {
            if (origin == null) {
                showError(spinnerOrigin, errorOrigin, Utils.getMandatoryError(getActivity(), R.string.origin));
            }
            if (destination == null) {
                showError(spinnerDestination, errorDestination, Utils.getMandatoryError(getActivity(), R.string.destination));
            }
        }
    }

    private void displayParagens() {
        spinnerOrigin.setOnClickListener(this);
        spinnerDestination.setOnClickListener(this);
        checkReady();
    }

    /**
     * displayParagens and displayCarreiras each add one, and the loading layout is hidden when the
     * count reaches 2.
     */
    private void checkReady() {
        ready++;
        if (ready >= 2) {
            layoutLoading.setVisibility(View.GONE);
        }
    }

    private void displayCarreiras() {

        MyArrayAdapter<Career> adapter = new MyArrayAdapter<>(
                getActivity()
                , R.layout.spinner_item
                , carreiras);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.setHint(getString(R.string.select_career));

        spinnerCareer.setAdapter(adapter);
        // Selects the last entry, the sentinel career, so the spinner shows its hint; the
        // onItemSelected this triggers does nothing until updateRoutes is set.
        spinnerCareer.setSelection(carreiras.size() - 1);

        checkReady();
    }

    /**
     * Reads the career currently selected in spinnerCareer, so that selection must be set first;
     * the route selection ends on the last entry, the empty Route kept as the hint.
     */
    private void displayRoutes() {
        adapterRoute.clear();
        adapterRoute.addAll(carreiras.get(spinnerCareer.getSelectedItemPosition()).getRoutes());
        spinnerRoute.setAdapter(adapterRoute);
        spinnerRoute.setSelection(carreiras.get(spinnerCareer.getSelectedItemPosition()).getRoutes().size() - 1);
        spinnerRoute.setEnabled(true);
    }
}
