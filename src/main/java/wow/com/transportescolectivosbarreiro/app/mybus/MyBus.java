/*
 * Map-based stop screen that shows the user's scheduled bus alerts in two fixed rows. The
 * Scheduled list comes from saved state or, when that is null or empty, from WS_GetMyBus keyed by
 * the stored user_id. Tapping a stop opens the details screen for a result that carries back the
 * new full list. Each row's delete button asks for confirmation and then calls WS_RemoveMyBus,
 * which also returns the full list. Every path ends in displaySchedules, which fills the rows and
 * pads the map by the height of the visible panel; onDestroy cancels pending requests.
 */
package wow.com.transportescolectivosbarreiro.app.mybus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.app.paragens.Paragens;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.realtime.WS_GetMyBus;
import wow.com.transportescolectivosbarreiro.ws.realtime.WS_RemoveMyBus;

public class MyBus extends Paragens {


    /**
     * Request code that onActivityResult matches to recognise the details screen's reply.
     */
    private static final int DETAILS = 7589;
    private WS_GetMyBus ws_getMyBus;
    private WS_RemoveMyBus ws_removeMyBus;
    /**
     * Replaced as a whole by each web service reply or details result, never edited in place, and
     * saved under "schedules".
     */
    private ArrayList<wow.com.transportescolectivosbarreiro.app.data.Scheduled> schedules;

    private LinearLayout layoutNoSchedules, layoutSchedules;
    private TextView fieldNumber0, fieldBusStop0, fieldTime0, fieldCarrer0;
    private ImageButton btnDelete0;
    private TextView fieldNumber1, fieldBusStop1, fieldTime1, fieldCarrer1;
    private ImageButton btnDelete1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        schedules = new ArrayList<>();

        if (savedInstanceState != null)
            schedules = savedInstanceState.getParcelableArrayList("schedules");

        // A restored non-empty list skips the network fetch; a missing or empty one triggers it.
        if (schedules == null || schedules.size() == 0) {
            ws_getMyBus = new WS_GetMyBus(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    schedules = ws_getMyBus.getScheduls();
                    displaySchedules();
                }

                @Override
                public void onError(int resCode, HashMap errors) {
                    ((MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                }
            }, sharedPreferences.getInt("user_id", 0));
            ws_getMyBus.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets a recreated fragment redraw it without fetching again.
        outState.putParcelableArrayList("schedules", schedules);
    }

    @Override
    protected void setUpMap() {
        super.setUpMap();

        // Bottom padding equals the height of whichever panel is visible, so the map's controls
        // sit above it. The null check on layoutNoSchedules stands for both layouts, because
        // onCreateView assigns them together.
        if (mMap != null && layoutNoSchedules != null)
            mMap.setPadding(0, 0, 0, layoutSchedules.getVisibility() == View.VISIBLE ? layoutSchedules.getHeight() : layoutNoSchedules.getHeight());

    }

    /**
     * Row 0 shows the first alert. Row 1 shows the second or, when only one exists, placeholder
     * dashes with its delete button hidden. With no alerts the empty panel shows instead. Only the
     * first two entries are ever displayed.
     */
    private void displaySchedules(){
        if (schedules.size() > 0) {
            //Schedul 0
            fieldNumber0.setText(String.valueOf(schedules.get(0).getCarreira()));
            fieldBusStop0.setText(schedules.get(0).getStop());
            fieldTime0.setText(
                    schedules.get(0).getHour().substring(0, schedules.get(0).getHour().lastIndexOf(":")) +
                            String.format(getString(R.string.alert_x_minutes_before), schedules.get(0).getTime()));

            //Carreira 0
            fieldCarrer0.setText(schedules.get(0).getRoute());
            btnDelete0.setVisibility(View.VISIBLE);

            //Schedul 1
            if(schedules.size() > 1){
                fieldNumber1.setText(String.valueOf(schedules.get(1).getCarreira()));
                fieldBusStop1.setText(schedules.get(1).getStop());
                fieldTime1.setText(schedules.get(1).getHour().substring(0, schedules.get(1).getHour().lastIndexOf(":")) +
                        String.format(getString(R.string.alert_x_minutes_before), schedules.get(1).getTime()));

                //Carreira 1
                fieldCarrer1.setText(schedules.get(1).getRoute());
                btnDelete1.setVisibility(View.VISIBLE);
            } else {
                fieldNumber1.setText("-");
                fieldCarrer1.setText(R.string.shedule_available);
                fieldTime1.setText("-");
                fieldBusStop1.setText("-");
                btnDelete1.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps both panels laid out, so getHeight() on either
            // stays usable for the map padding.
            layoutSchedules.setVisibility(View.VISIBLE);

            layoutNoSchedules.setVisibility(View.INVISIBLE);

            if (mMap != null)
                mMap.setPadding(0, 0, 0, layoutSchedules.getHeight());
        }else{
            layoutSchedules.setVisibility(View.INVISIBLE);

            layoutNoSchedules.setVisibility(View.VISIBLE);
            btnDelete0.setVisibility(View.GONE);

            if (mMap != null)
                mMap.setPadding(0,0,0,layoutNoSchedules.getHeight());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.mybus, container, false);

        // The parent's view setup runs on this layout before the My Bus views are looked up.
        myOnCreateView(savedInstanceState, view);

        layoutNoSchedules = (LinearLayout) view.findViewById(R.id.my_bus_layout_no_schedules);
        layoutSchedules = (LinearLayout) view.findViewById(R.id.my_bus_layout_schedules);

        //Schedulled 0
        fieldNumber0 = (TextView) view.findViewById(R.id.mybus_row0_field_number);
        fieldBusStop0 = (TextView) view.findViewById(R.id.mybus_row0_field_busstop);
        fieldTime0 = (TextView) view.findViewById(R.id.mybus_row0_field_time);
        fieldCarrer0 = (TextView) view.findViewById(R.id.mybus_row0_field_career);
        btnDelete0 = (ImageButton) view.findViewById(R.id.mybus_row0_btn_delete);

        // The fragment handles clicks itself; onClick tells the two delete buttons apart by view
        // id.
        btnDelete0.setOnClickListener(this);

        //Schedulled 1
        fieldNumber1 = (TextView) view.findViewById(R.id.mybus_row1_field_number);
        fieldBusStop1 = (TextView) view.findViewById(R.id.mybus_row1_field_busstop);
        fieldTime1 = (TextView) view.findViewById(R.id.mybus_row1_field_time);
        fieldCarrer1 = (TextView) view.findViewById(R.id.mybus_row1_field_career);
        btnDelete1 = (ImageButton) view.findViewById(R.id.mybus_row1_btn_delete);

        btnDelete1.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are recreated in onCreateView, so a list already held from saved state or a result
        // is drawn again here.
        if (schedules.size() > 0)
            displaySchedules();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (ws_getMyBus != null)
            ws_getMyBus.cancelRequest(getActivity());

        if (ws_removeMyBus != null)
            ws_removeMyBus.cancelRequest(getActivity());
    }

    @Override
    protected void getNearesBusStop() {}

    @Override
    protected void onClickParagem(Paragem paragem) {
        // The intent action is built by joining the package string and the screen name string.
        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_mybus_details));

        Bundle bundle = new Bundle();
        bundle.putParcelable("paragem", paragem);
        // The details screen receives only the current count, and it refuses to add once that
        // count reaches 2.
        bundle.putInt("schedules", schedules.size());

        intent.putExtra(Intent.EXTRA_INTENT, bundle);

        startActivityForResult(intent, DETAILS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries a bundle replaces the list; a cancelled details screen
        // leaves it untouched.
        if(requestCode == DETAILS && resultCode == Activity.RESULT_OK ) {
            Bundle b = data.getBundleExtra(Intent.EXTRA_INTENT);

            if (b != null) {
                schedules = b.getParcelableArrayList("schedules");
                displaySchedules();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mybus_row0_btn_delete:
                onClickDelete(0);
                break;

            case R.id.mybus_row1_btn_delete:
                onClickDelete(1);
                break;

            default:
                // Clicks other than the two delete buttons get the parent's handling.
                super.onClick(v);
                break;
        }
    }

    /**
     * pos is 0 or 1, matching the row whose button was pressed. The schedule id is read only when
     * OK is pressed, from the list as it is at that moment.
     */
    private void onClickDelete(final int pos) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(getString(R.string.remove_bus));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteSchedule(schedules.get(pos).getId());
                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * The server answers with the remaining alerts, which replace the list and are redrawn. On
     * error the host activity shows the generic web service alert.
     */
    private void deleteSchedule(int id) {
        ws_removeMyBus = new WS_RemoveMyBus(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                schedules = ws_removeMyBus.getScheduls();

                displaySchedules();
            }

            @Override
            public void onError(int resCode, HashMap errors) {
                ((MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
            }
        },sharedPreferences.getInt("user_id", 0),id);
        // Shows the loading indicator while the removal runs.
        ws_removeMyBus.setShowLoading(true);
        ws_removeMyBus.execute();
    }
}
