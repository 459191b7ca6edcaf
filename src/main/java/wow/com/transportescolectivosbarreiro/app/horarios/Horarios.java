/*
 * A fragment for choosing a career, date and time, then opening a schedule details screen. Careers
 * and the date come from saved state when present. Otherwise onCreate builds a WS_GetCarreiras
 * request, which onStart runs and onDestroy cancels. On success a blank Career is appended as the
 * last entry, and that entry stands for "nothing chosen". The date and time pickers open as
 * dialogs seeded with the current millis, and onSetDate stores the value and relabels both fields.
 * onClickView checks the choices before starting the details activity.
 */
package wow.com.transportescolectivosbarreiro.app.horarios;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Career;
import wow.com.transportescolectivosbarreiro.common.adapters.MyArrayAdapter;
import wow.com.transportescolectivosbarreiro.common.dialogs.DialogDatePicker;
import wow.com.transportescolectivosbarreiro.common.dialogs.DialogTimePicker;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.help_on_biz.WS_GetCarreiras;

public class Horarios extends MyFragment implements View.OnClickListener {

    private WS_GetCarreiras ws_getCarreiras;
    private ArrayList<Career> carreiras;

    private Spinner spinnerCareer;
    private TextView errorCareer;

    /**
     * Epoch millis shared by the date and time labels and by both pickers. It starts at the
     * current time, and onClickView treats zero as unset.
     */
    private long date;
    protected TextView spinnerDate;
    protected TextView errorDate;
    protected SimpleDateFormat sdfDate;

    protected TextView spinnerTime;
    protected TextView errorTime;
    protected SimpleDateFormat sdfTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        date = new GregorianCalendar().getTimeInMillis();
        sdfDate = new SimpleDateFormat(getString(R.string.format_date), new Locale(getString(R.string.locale)));
        sdfTime = new SimpleDateFormat(getString(R.string.format_time), new Locale(getString(R.string.locale)));

        carreiras = new ArrayList<>();

        // A missing "careers" key leaves carreiras null, which the check below treats like an
        // empty list.
        if (savedInstanceState != null) {
            carreiras = savedInstanceState.getParcelableArrayList("careers");
            date = savedInstanceState.getLong("date");
        }

        // The request is only built here; onStart executes it. When careers were restored,
        // ws_getCarreiras stays null, so onStart and onDestroy skip it.
        if (carreiras == null || carreiras.size() == 0) {
            ws_getCarreiras = new WS_GetCarreiras(getActivity(), new ListenerWebserviceResponse() {
                @Override
                public void onSuccess() {
                    carreiras = ws_getCarreiras.getCarreiras();
                    // The placeholder takes the last index. For example, 5 careers returned give 6
                    // entries, and index 5 is the one that displayCarreiras preselects and
                    // onClickView rejects.
                    carreiras.add(new Career());

                    displayCarreiras();
                    // layoutLoading is assigned in onCreateView, so this callback relies on the
                    // view having been created.
                    layoutLoading.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, HashMap errors) {
                    layoutLoading.setVisibility(View.GONE);
                    ((MyFragment.MyFragmentListener) getActivity()).onShowAlert(getString(R.string.erro_webservices));
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.horarios, container, false);

        layoutLoading = (FrameLayout) view.findViewById(R.id.layout_loading);

        spinnerCareer = (Spinner) view.findViewById(R.id.horarios_spinner_career);
        errorCareer = (TextView) view.findViewById(R.id.horarios_error_career);

        spinnerDate = (TextView) view.findViewById(R.id.horarios_spinner_date);
        errorDate = (TextView) view.findViewById(R.id.horarios_error_date);

        spinnerTime = (TextView) view.findViewById(R.id.horarios_spinner_time);
        errorTime = (TextView) view.findViewById(R.id.horarios_error_time);

        // Fills both labels from the stored millis; the requestCode argument is just the date
        // view's id.
        onSetDate(spinnerDate.getId(), date);
        spinnerDate.setOnClickListener(this);
        spinnerTime.setOnClickListener(this);
        view.findViewById(R.id.horarios_btn_view).setOnClickListener(this);

        // Restored careers are shown at once; otherwise the loading layer stays until the web
        // service callback hides it.
        if (carreiras.size() > 0) {
            displayCarreiras();
            layoutLoading.setVisibility(View.GONE);
        }

        // Runs after displayCarreiras, so the saved position overrides the placeholder selection
        // that displayCarreiras sets.
        if (savedInstanceState != null) {
            int career = savedInstanceState.getInt("career");
            spinnerCareer.setSelection(career);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Executes only while no careers are loaded, so a restored list never triggers a request.
        if (ws_getCarreiras != null && carreiras.size() == 0) {
            ws_getCarreiras.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // What onCreate and onCreateView read back after a recreation.
        outState.putParcelableArrayList("careers", carreiras);
        outState.putLong("date", date);
        outState.putInt("career", spinnerCareer.getSelectedItemPosition());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (ws_getCarreiras != null) {
            ws_getCarreiras.cancelRequest(getActivity());
        }
    }

    private void displayCarreiras() {
        MyArrayAdapter adapter = new MyArrayAdapter(getActivity(),
                R.layout.spinner_item, carreiras);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.setHint(getString(R.string.select_career));

        spinnerCareer.setAdapter(adapter);
        // Selecting the last entry, the blank placeholder, lets the adapter show the "select
        // career" hint.
        spinnerCareer.setSelection(carreiras.size() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.horarios_btn_view:
                onClickView();
                break;
            case R.id.horarios_spinner_date:
                onClickSpinnerDate(v);
                break;
            case R.id.horarios_spinner_time:
                onClickSpinnerTime(v);
                break;
        }
    }

    private void onClickSpinnerDate(View v) {
        DialogFragment picker = new DialogDatePicker();
        Bundle args = new Bundle();
        // The clicked view's id goes to the dialog as requestCode, along with the current millis,
        // so the picker opens on the stored moment.
        args.putInt("requestCode", v.getId());
        args.putLong("date", date);
        picker.setArguments(args);
        picker.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onSetDate(int requestCode, long date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(date);

        // Date and time share this single value; both labels below are formatted from it with the
        // resource-defined patterns.
        this.date = date;

        spinnerDate.setText(sdfDate.format(calendar.getTime()));
        spinnerTime.setText(sdfTime.format(calendar.getTime()));
    }

    private void onClickSpinnerTime(View v) {
        DialogFragment picker = new DialogTimePicker();
        Bundle args = new Bundle();
        args.putInt("requestCode", v.getId());
        args.putLong("date", date);
        picker.setArguments(args);
        picker.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    private void onClickView() {
        hideAllErrors();

        // With 6 entries, position 5 (the placeholder) shows the career error, and a zero date
        // shows the date error; positions 0–4 with a nonzero date proceed.
        if (spinnerCareer.getSelectedItemPosition() >= carreiras.size() - 1 || date == 0) {
            if (spinnerCareer.getSelectedItemPosition() == carreiras.size() - 1) {
                showError(spinnerCareer, errorCareer, Utils.getMandatoryError(getActivity(), R.string.career));
            }
            if (date == 0) {
                showError(spinnerDate, errorDate, Utils.getMandatoryError(getActivity(), R.string.date));
            }
        } else {
            // The intent action is the concatenation of the package and screen string resources.
            // The chosen Career and date travel in a Bundle stored under EXTRA_INTENT.
            Intent i = new Intent(getString(R.string.app_package) + getString(R.string.ecra_horario_details));
            Bundle bundle = new Bundle();
            bundle.putParcelable("career", carreiras.get(spinnerCareer.getSelectedItemPosition()));
            bundle.putLong("date", date);
            i.putExtra(Intent.EXTRA_INTENT, bundle);
            getActivity().startActivity(i);
        }
    }

    @Override
    protected void hideAllErrors() {
        hideError(spinnerCareer, errorCareer);
        hideError(spinnerDate, errorDate);
    }
}
