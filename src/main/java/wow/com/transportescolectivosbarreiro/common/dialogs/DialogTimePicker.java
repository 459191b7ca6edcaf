/*
 * Shows an hour and minute picker in a dialog fragment and reports the resulting time to the
 * hosting activity through the same DateListener the date picker uses. The starting value is read
 * under the date picker's date argument key. The request code is echoed back so the activity can
 * tell this result from a date result.
 */
package wow.com.transportescolectivosbarreiro.common.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import wow.com.transportescolectivosbarreiro.R;

public class DialogTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public final static String ARG_REQUEST_CODE = "requestCode";

    private Calendar calendar;
    private int requestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NO_TITLE, R.style.TCBTheme_PickerDialogTheme);
        } else {
            setStyle(STYLE_NO_TITLE, getTheme());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        requestCode = getArguments().getInt(ARG_REQUEST_CODE);
        calendar = new GregorianCalendar();
        // A 0 or absent value starts at the current time; the date part of the seed is carried
        // through unchanged into the result.
        if (getArguments().getLong(DialogDatePicker.ARG_DATE) != 0) {
            calendar.setTimeInMillis(getArguments().getLong(DialogDatePicker.ARG_DATE));
        }

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        // The clock mode follows the device's 12 or 24 hour setting.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hours, minutes,
                DateFormat.is24HourFormat(getActivity()));
        dialog.setTitle("");

        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds and milliseconds are not reset, so they stay as in the seed or the current time.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        ((DialogDatePicker.DateListener) getActivity()).onSetDate(requestCode, calendar.getTimeInMillis());
    }
}
