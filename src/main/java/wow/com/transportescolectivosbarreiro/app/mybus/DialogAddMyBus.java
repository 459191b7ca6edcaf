/*
 * Shows a dialog for adding one departure as an alert. It reads a Horario from the "horario"
 * argument, shows its route description and its departure time as HH:mm, and offers radio buttons
 * for 5 or 10 minutes of warning. If neither is checked, 15 is used. On confirm it passes the
 * Horario and the chosen minutes to the hosting activity through AddMyBusListener. The host must
 * implement that interface for the cast in the click handler to succeed. MyBusDetails supplies the
 * argument and implements the listener.
 */
package wow.com.transportescolectivosbarreiro.app.mybus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Horario;

public class DialogAddMyBus extends DialogFragment {

    private RadioButton radioButton5, radioButton10;
    private Horario horario;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lollipop and later get the picker dialog theme; older versions keep the current theme;
        // both drop the title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TCBTheme_PickerDialogTheme);
        else
            setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The caller must have stored a Horario under "horario" with setArguments before showing
        // the dialog.
        horario = getArguments().getParcelable("horario");
        // The locale comes from a string resource, so the time format follows the app's translated
        // locale value.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", new Locale(getActivity().getString(R.string.locale)));

        View dialogView = inflater.inflate(R.layout.dialog_add_mybus, null);
        ( (TextView) dialogView.findViewById(R.id.dialog_add_mybus_field_title)).setText(horario.getRotaDesc());
        ((TextView) dialogView.findViewById(R.id.dialog_add_mybus_field_time)).setText(simpleDateFormat.format(horario.getHoraSaida().getTime()));

        radioButton5 = (RadioButton) dialogView.findViewById(R.id.radio5);
        radioButton10 = (RadioButton) dialogView.findViewById(R.id.radio10);

        builder.setView(dialogView)
                .setPositiveButton(R.string.add_mybus, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((AddMyBusListener) getActivity()).onClickAdd(horario, radioButton5.isChecked() ? 5 : radioButton10.isChecked() ? 10 : 15);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); }
                });

        return builder.create();
    }

    /**
     * Implemented by the hosting activity to receive the chosen departure and the minutes of
     * warning before it.
     */
    public interface AddMyBusListener {
        public void onClickAdd(Horario horario, int minutesBefore);
    }
}
