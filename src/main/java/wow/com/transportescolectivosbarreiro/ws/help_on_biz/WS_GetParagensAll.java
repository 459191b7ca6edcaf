/*
 * Fetches every stop and keeps them as a list of Paragem sorted by id. The constructor sets the
 * request body from a string resource and sets fileName. parseJson rebuilds the list from
 * results[0].collection, turning each entry into one Paragem through fetchObject and getParagem.
 * An entry that throws is logged and skipped. A null response, or a missing results path, leaves
 * success false.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class WS_GetParagensAll extends WebserviceHelpOnBiz {

	protected ArrayList<Paragem> paragens;

	public WS_GetParagensAll(Context context, ListenerWebserviceResponse listener) {
		super(context, listener);
		body = context.getString(R.string.ws_get_paragensall);
		paragens = new ArrayList<>();
		fileName = "ws_get_paragensall_pg";
	}

	public ArrayList<Paragem> getParagens() {
		return this.paragens;
	}

	@Override
	protected void parseJson(JSONObject json) {
		// A new list replaces the old one, so a list a caller got earlier from getParagens keeps
		// its old contents.
		paragens = new ArrayList<>();
		try {
			if (json != null) {
				// success is set before extraction, and the catch below sets it back to false if
				// the results path cannot be read.
				errorCode = 0;
				success = true;

				JSONArray jsonArray = json.getJSONArray("results").getJSONObject(0).getJSONArray("collection");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// Each entry is wrapped in its own try, so one bad entry drops only
							// that stop and the rest still load.
							fetchObject(jsonArray.getJSONObject(i));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// Sorts ascending by id, so ids 12, 3, 7 end up in the order 3, 7, 12.
					Collections.sort(paragens, new Comparator<Paragem>() {
						@Override
						public int compare(Paragem p1, Paragem p2) {
							Integer _p1 = p1.getId();
							Integer _p2 = p2.getId();

							return _p1.compareTo(_p2);
						}
					});
				}
			} else {
				success = false;
			}

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
	}

	protected void fetchObject(JSONObject jsonObject) {
		paragens.add(getParagem(jsonObject));
	}

	/**
	 * Maps idplace to id, paragemnome to name, and lat and long to the coordinates.
	 */
	protected Paragem getParagem(JSONObject jsonObject) {
		Paragem p = new Paragem();

		p.setId(getInt(jsonObject, "idplace"));
		p.setName(getString(jsonObject, "paragemnome"));
		p.setLatitude(getDouble(jsonObject, "lat"));
		p.setLongitude(getDouble(jsonObject, "long"));

		return p;
	}
}
