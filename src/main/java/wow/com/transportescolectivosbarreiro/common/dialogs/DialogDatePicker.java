/*
 * Shows a date picker in a dialog fragment and reports the chosen date, as epoch milliseconds, to
 * the hosting activity through DateListener. The caller passes a request code, an optional
 * starting date and optional min and max bounds as arguments. onCreateDialog reads them into
 * fields that onDateSet later uses. The request code is echoed back so one activity can tell
 * several pickers apart.
 */
package wow.com.transportescolectivosbarreiro.common.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import wow.com.transportescolectivosbarreiro.R;

public class DialogDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public final static String ARG_REQUEST_CODE = "requestCode";
    public final static String ARG_DATE = "date";
    public final static String ARG_MIN = "min";
    public final static String ARG_MAX = "max";

    private int requestCode;
    private Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the app's picker theme is used; older versions keep the fragment's
        // current theme, both without a title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NO_TITLE, R.style.TCBTheme_PickerDialogTheme);
        } else {
            setStyle(STYLE_NO_TITLE, getTheme());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before showing. A date of 0, or an absent one since getLong then
        // returns 0, leaves the calendar at the current time.
        requestCode = getArguments().getInt(ARG_REQUEST_CODE);
        calendar = new GregorianCalendar();
        if (getArguments().getLong(ARG_DATE) != 0) {
            calendar.setTimeInMillis(getArguments().getLong(ARG_DATE));
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar min = null;
        // Each bound applies only when its key is present, so a bound passed as 0 still sets a
        // limit.
        if (getArguments().containsKey(ARG_MIN)) {
            min = new GregorianCalendar();
            min.setTimeInMillis(getArguments().getLong(ARG_MIN));
        }
        Calendar max = null;
        if (getArguments().containsKey(ARG_MAX)) {
            max = new GregorianCalendar();
            max.setTimeInMillis(getArguments().getLong(ARG_MAX));
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if (min != null) {
            dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        }
        if (max != null) {
            dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        }
        dialog.setTitle("");
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only the date fields change, so the reported value keeps the time of day from the
        // starting value; the activity must implement DateListener or the cast fails.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        ((DateListener) getActivity()).onSetDate(requestCode, calendar.getTimeInMillis());
    }

    public interface DateListener {
        void onSetDate(int requestCode, long date);
    }
}
