/*
 * Fetches the ordered stops along one route. execute builds the body and fileName from the current
 * idRoute, so a setIdRoute call made before execute applies to that request. Each collection entry
 * is a segment with a departure stop and an arrival stop. parseJson flattens the segments into
 * stops: the first segment's departure, then every segment's arrival. This gives n+1 stops for n
 * segments, kept in response order and not sorted. A segment that throws is logged and skipped.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetRotaParagens extends WebserviceHelpOnBiz {

	private int idRoute;
	private ArrayList<Paragem> paragens;

	public WS_GetRotaParagens(Context context, ListenerWebserviceResponse listener, int idRoute) {
		super(context, listener);
		this.idRoute = idRoute;
		paragens = new ArrayList<>();
	}

	public ArrayList<Paragem> getParagens() {
		return paragens;
	}

	public void setIdRoute(int idRoute) {
		this.idRoute = idRoute;
	}

	@Override
	public void execute() {
		// idRoute is an int, so the template can use %d.
		body = String.format(context.getString(R.string.ws_get_rota_paragens), idRoute);
		fileName = "ws_get_rota" + idRoute + "_paragens_pg";
		super.execute();
	}

	@Override
	protected void parseJson(JSONObject json) {
		// A fresh list is made on each parse, so stops never pile up across calls.
		paragens = new ArrayList<>();
		try {
			if (json != null) {
				errorCode = 0;
				success = true;
				JSONArray jsonArray = json.getJSONArray("results").getJSONObject(0).getJSONArray("collection");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// The first segment also contributes its departure stop
							if (i == 0) {
								Paragem p = new Paragem();
								p.setId(getInt(jsonArray.getJSONObject(i), "idplacedepart"));
								p.setName(getString(jsonArray.getJSONObject(i), "paragemdepartnome"));
								p.setLatitude(getDouble(jsonArray.getJSONObject(i), "paragemdepartlat"));
								p.setLongitude(getDouble(jsonArray.getJSONObject(i), "paragemdepartlong"));
								paragens.add(p);
							}
							
							// Segments A→B and B→C yield the stops A, B, C. Departure fields after
							// the first segment are not read, because each departure is taken to
							// match the previous arrival. If the first segment's departure fails,
							// the exception also skips that segment's arrival.
							Paragem p = new Paragem();
							p.setId(getInt(jsonArray.getJSONObject(i), "idplacearrive"));
							p.setName(getString(jsonArray.getJSONObject(i), "paragemarrivenome"));
							p.setLatitude(getDouble(jsonArray.getJSONObject(i), "paragemarrivelat"));
							p.setLongitude(getDouble(jsonArray.getJSONObject(i), "paragemarrivelong"));
							paragens.add(p);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				success = false;
			}

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
	}
}
