/*
 * Holds the route-planner form: start and end points, departure date and time, and buttons that
 * pass the user's choices to a ParametrosListener. Each Point carries a type that decides its
 * field hint and how its position is filled: 1 is the device location, 2 a pin set on the map, 3 a
 * typed address. Typing and the location buttons move a point between types and report the change
 * through onChangePointType, while updatePoint can turn a point into a pin silently. A
 * GoogleApiClient connected between onStart and onStop supplies the last known location.
 * onClickView hands the final points and date to the listener.
 */
package wow.com.transportescolectivosbarreiro.app.planeador;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Point;
import wow.com.transportescolectivosbarreiro.common.dialogs.DialogDatePicker;
import wow.com.transportescolectivosbarreiro.common.dialogs.DialogTimePicker;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;

public class PercursosParametrosFragment extends MyFragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks {

    private ParametrosListener listener;

    /**
     * The ids 1 and 2 set in onCreate tell the two points apart; updatePoint relies on them.
     */
    private Point startPoint, endPoint;
    /**
     * Departure as epoch milliseconds; this one value feeds both the date and the time label.
     */
    private long date;
    private EditText fieldPartida, fieldChegada;
    protected TextView spinnerDate, spinnerTime;
    protected SimpleDateFormat sdfDate, sdfTime;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults for a fresh form, starting at the current time; onCreateView swaps them for
        // saved values after a restore.
        startPoint = new Point(1, R.drawable.ic_pin_start, R.string.choose_starting_point);
        endPoint = new Point(2, R.drawable.ic_pin_end, R.string.choose_destination);
        date = new GregorianCalendar().getTimeInMillis();

        // Both patterns and their Locale come from string resources, so the shown date follows the
        // app's resources rather than the device locale.
        sdfDate = new SimpleDateFormat(getString(R.string.format_date), new Locale(getString(R.string.locale)));
        sdfTime = new SimpleDateFormat(getString(R.string.format_time), new Locale(getString(R.string.locale)));

        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.percursos_parametros, container, false);

        if (savedInstanceState != null) {
            startPoint = savedInstanceState.getParcelable("start");
            endPoint = savedInstanceState.getParcelable("end");
            date = savedInstanceState.getLong("date");
        }

        fieldPartida = (EditText) view.findViewById(R.id.field_partida);
        // Type 1 gives the your-location hint, type 2 the pin hint, and any other value the
        // address hint.
        fieldPartida.setHint(
                startPoint.getType() == 1 ? R.string.your_location : startPoint.getType() == 2 ? R.string.pin_location : R.string.address_location
        );
        fieldPartida.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count > 0 means characters were inserted, so deletions and the setText("") calls
                // in this class never change the type. The first insertion turns the point into an
                // address (type 3) with a zero LatLng, which the map chooser treats as no
                // position, and tells the listener. Later keystrokes are ignored because the type
                // is already 3. With no listener set, nothing changes.
                if (count > 0 && startPoint.getType() != 3 && listener != null) {
                    startPoint.setType(3);
                    startPoint.setLatLng(new LatLng(0, 0));
                    fieldPartida.setHint("");
                    listener.onChangePointType(startPoint);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        fieldChegada = (EditText) view.findViewById(R.id.field_chegada);
        fieldChegada.setHint(
                endPoint.getType() == 1 ? R.string.your_location : endPoint.getType() == 2 ? R.string.pin_location : R.string.address_location
        );
        fieldChegada.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the start field, applied to the destination.
                if (count > 0 && endPoint.getType() != 3 && listener != null) {
                    endPoint.setLatLng(new LatLng(0, 0));
                    endPoint.setType(3);
                    fieldChegada.setHint("");
                    listener.onChangePointType(endPoint);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        view.findViewById(R.id.btn_location_partida).setOnClickListener(this);
        view.findViewById(R.id.btn_map_partida).setOnClickListener(this);
        view.findViewById(R.id.btn_location_chegada).setOnClickListener(this);
        view.findViewById(R.id.btn_map_chegada).setOnClickListener(this);

        // configure the spinners
        spinnerDate = (TextView) view.findViewById(R.id.spinner_date);
        spinnerTime = (TextView) view.findViewById(R.id.spinner_time);
        // Fills both labels from the current value; onSetDate ignores the request code.
        onSetDate(spinnerDate.getId(), date);
        spinnerDate.setOnClickListener(this);
        spinnerTime.setOnClickListener(this);

        view.findViewById(R.id.btn_view).setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the client to the visible lifecycle;
        // each successful connect runs onConnected, which reads the last known location.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whole Points, including type and coordinates, so the hints chosen in onCreateView
        // survive recreation.
        outState.putParcelable("start", startPoint);
        outState.putParcelable("end", endPoint);
        outState.putLong("date", date);
    }

    public void setListener(ParametrosListener listener) {
        this.listener = listener;
    }

    public void updatePoint(Point point, boolean clear) {
        // Any id other than the start point's is treated as the end point, so an unknown id
        // overwrites endPoint.
        if (point.getId() == startPoint.getId()) {
            startPoint = point;
            // With clear, the point becomes a map pin (type 2) and its field is emptied so the pin
            // hint shows. setText("") inserts nothing, so the text watcher does not turn the point
            // back into an address.
            if (clear) {
                fieldPartida.setText("");
                fieldPartida.setHint(R.string.pin_location);
                startPoint.setType(2);
            }
        } else {
            endPoint = point;
            if (clear) {
                fieldChegada.setText("");
                fieldChegada.setHint(R.string.pin_location);
                endPoint.setType(2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Types are read before the switch so the location buttons notify the listener only when
        // the type really changes, e.g. from 3 to 1 but not from 1 to 1.
        int typeSaida = startPoint.getType();
        int typeChegada = endPoint.getType();
        switch (v.getId()) {
            case R.id.btn_map_partida:
                // The point to choose goes first and the opposite point second; the end button
                // swaps them.
                listener.onClickChooseOnMap(startPoint, endPoint);
                break;
            case R.id.btn_map_chegada:
                listener.onClickChooseOnMap(endPoint, startPoint);
                break;
            case R.id.btn_view:
                onClickView();
                break;
            case R.id.btn_location_partida:
                startPoint.setType(1);
                // Copies the current fix from the inherited userLocation and empties the field so
                // the your-location hint shows.
                startPoint.setLatLng(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                fieldPartida.setText("");
                fieldPartida.setHint(R.string.your_location);
                if (typeSaida != 1) {
                    listener.onChangePointType(startPoint);
                }
                break;
            case R.id.btn_location_chegada:
                endPoint.setType(1);
                endPoint.setLatLng(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                fieldChegada.setText("");
                fieldChegada.setHint(R.string.your_location);
                if (typeChegada != 1) {
                    listener.onChangePointType(endPoint);
                }
                break;
            case R.id.spinner_date:
                onClickSpinnerDate(v);
                break;
            case R.id.spinner_time:
                onClickSpinnerTime(v);
                break;
        }
    }

    private void onClickSpinnerDate(View v) {
        DialogFragment newFragment = new DialogDatePicker();

        Bundle b = new Bundle();
        // The view id is passed as requestCode and the current millis as the picker's starting
        // value.
        b.putInt("requestCode", v.getId());
        b.putLong("date", date);
        newFragment.setArguments(b);

        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onSetDate(int requestCode, long date) {
        // Both labels are rewritten from the single timestamp, so a call made for either picker
        // refreshes date and time alike.
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(date);

        this.date = date;
        spinnerDate.setText(sdfDate.format(c.getTime()));
        spinnerTime.setText(sdfTime.format(c.getTime()));
    }

    private void onClickSpinnerTime(View v) {
        DialogFragment newFragment = new DialogTimePicker();

        Bundle b = new Bundle();
        b.putInt("requestCode", v.getId());
        b.putLong("date", date);
        newFragment.setArguments(b);

        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // When no fix is cached yet, nothing is updated.
        if (LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) != null) {
            updateUserLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
        }
    }

    @Override
    public void onConnectionSuspended(int i) { }

    private void onClickView() {
        // An empty field falls back to its hint text, so a point left at the device location or a
        // pin gets that hint as its address, e.g. an empty type 2 start gets the pin_location
        // string.
        startPoint.setAddress(fieldPartida.getText().toString().length() > 0 ? fieldPartida.getText().toString() : fieldPartida.getHint().toString());
        endPoint.setAddress(fieldChegada.getText().toString().length() > 0 ? fieldChegada.getText().toString() : fieldChegada.getHint().toString());
        // A point left at the user's location takes the latest fix, its button pressed or not.
        if (userLocation != null) {
            for (Point point : new Point[]{startPoint, endPoint}) {
                if (point.getType() == 1) {
                    point.setLatLng(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                }
            }
        }

        listener.onClickView(startPoint, endPoint, date);
    }

}
