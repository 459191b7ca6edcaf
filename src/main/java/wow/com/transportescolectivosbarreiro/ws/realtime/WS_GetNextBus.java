/*
 * Asks for the estimated arrival of the next bus on one route at one stop. The caller sets the
 * stop with setParagem before each execute, which builds the URL from the route id and that stop's
 * id. parseJson then stores the estimate, which getEstimatedArriveDate returns as null when there
 * is none.
 */
package wow.com.transportescolectivosbarreiro.ws.realtime;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.Webservice;

public class WS_GetNextBus extends Webservice {

    private int idRoute;
    private Paragem paragem;
    private Calendar estimatedArriveDate;

    public WS_GetNextBus(Context context, ListenerWebserviceResponse listener, int idRoute) {
        super(context, listener);

        method = GET;

        this.idRoute = idRoute;
    }

    /**
     * Must be called before execute, which reads the stop's id without a null check.
     */
    public void setParagem(Paragem paragem) {
        this.paragem = paragem;
    }

    public Paragem getParagem() {
        return paragem;
    }

    public Calendar getEstimatedArriveDate() {
        return estimatedArriveDate;
    }

    @Override
    public void execute() {

        url = context.getString(R.string.ws_path_realtime) + String.format(context.getString(R.string.ws_get_next_bus), idRoute, paragem.getId());
        // A failed request leaves no estimate, not the previous stop's.
        estimatedArriveDate = null;
        // Logs the full request URL under the WOW tag.
        Log.d("WOW",url);

        super.execute();
    }

    @Override
    protected void parseJson(JSONObject result) {

        // Cleared again here so that a reply with no readable estimate cannot keep one set
        // earlier.
        estimatedArriveDate = null;

        if (result != null) {
            try {
                // Any non-null reply counts as success, even when no estimate can be read, because
                // the inner catch keeps a bad date from reaching the outer one.
                errorCode = 0;
                success = true;

                try {
                    // No estimate (missing or null) is no date, not one at -1 ms.
                    estimatedArriveDate = result.isNull("EstimatedArriveDate") ? null : getCalendar(result, "EstimatedArriveDate");

                } catch (Exception e) {
                    e.printStackTrace();

                }

            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        } else {
            success = false;
        }
    }
}
