/*
 * Lets the user send a written comment about the bike whose serial number is stored under
 * "lastBikeSerialNumber" in shared preferences, submitting it through WS_Report. onCreate shows
 * that serial number and builds one request object with a listener. On success the listener shows
 * a toast and closes the screen; on error it shows the inherited alert dialog. onClickSend checks
 * the comment before each send, and onDestroy cancels any request still running.
 */
package wow.com.transportescolectivosbarreiro.app.tcbikes;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.common.utils.Utils;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.tcbikes.bewegen.WS_Report;

public class Report extends MainActivity {

    private WS_Report ws_report;

    private EditText fieldComments;
    private TextView errorComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        setToolBar(true);

        TextView fieldBikeNumber = (TextView) findViewById(R.id.field_bike_number);
        // Defaults to an empty string when no serial number has been stored, so the field is then
        // blank.
        fieldBikeNumber.setText(sharedPreferences.getString("lastBikeSerialNumber", ""));

        fieldComments = (EditText) findViewById(R.id.field_comments);
        errorComments = (TextView) findViewById(R.id.error_comments);

        // Built once per screen and reused by every send, with onClickSend replacing its comments
        // each time.
        ws_report = new WS_Report(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(Report.this, R.string.message_sent_successfully, Toast.LENGTH_LONG).show();
                // Closing only on success keeps the screen and the typed comment on failure, so
                // the user can retry.
                finish();
            }

            @Override
            public void onError(int errorCode, HashMap errors) {
                // errorCode and errors are ignored, so every failure shows the same generic
                // message.
                alertDialog.setMessage(getString(R.string.erro_webservices));
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ao destruir o ecra, verifica se tem algum serviço
        // a decorrer e cancela o respetivo http request
        if (ws_report != null) {
            ws_report.cancelRequest(this);
        }
    }

    public void onClickSend(View view) {
        // The old error is cleared first, so a valid retry does not keep the previous error
        // styling.
        hideError(fieldComments, errorComments);
        // Only empty text is rejected: the length is not trimmed, so a comment of just spaces is
        // sent.
        if (fieldComments.getText().toString().length() > 0) {
            ws_report.setComments(fieldComments.getText().toString());
            ws_report.execute();
        } else {
            showError(fieldComments, errorComments, Utils.getMandatoryError(this, R.string.comments));
        }
    }

    @Override
    protected void hideError(View field, TextView errorMessage) {
        super.hideError(field, errorMessage);

        // Runs after the superclass reset so the orange background wins over whatever the base
        // class applies.
        field.setBackgroundResource(R.drawable.edit_text_orange);
    }
}
