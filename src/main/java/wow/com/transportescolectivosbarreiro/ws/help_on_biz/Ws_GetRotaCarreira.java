/*
 * Loads the routes of the Career set through setCareer. setCareer must be called before execute,
 * because execute reads career.getId() to build the body and fileName. parseJson creates one Route
 * per collection entry from idroute and nomerota only, appends it to the career, and then sorts
 * all of the career's routes by id. The list is not cleared, so repeated parses add duplicates. An
 * entry that throws is logged and skipped.
 */
package wow.com.transportescolectivosbarreiro.ws.help_on_biz;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Career;
import wow.com.transportescolectivosbarreiro.app.data.Item;
import wow.com.transportescolectivosbarreiro.app.data.Route;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;

public class Ws_GetRotaCarreira extends WebserviceHelpOnBiz {

	private Career career;

	public Ws_GetRotaCarreira(Context context, ListenerWebserviceResponse listener) {
		super(context, listener);
	}

	public void setCareer(Career career) {
		this.career = career;
	}

	public Career getCareer() {
		return career;
	}

	@Override
	public void execute() {
		// The id goes into the template as returned by getId, not as a String as in
		// WS_GetRotaCarreira2, so the placeholder must match that type.
		body = String.format(context.getString(R.string.ws_get_rota_carreira), career.getId());
		fileName = "ws_get_rota" + career.getId() + "_carreira_pg";
		super.execute();
	}

	@Override
	protected void parseJson(JSONObject json) {
		try {
			if (json != null) {
				errorCode = 0;
				success = true;
				JSONArray jsonArray = json.getJSONArray("results").getJSONObject(0).getJSONArray("collection");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// The name is stored as received, and any leading spaces are kept.
							career.addRoute(new Route(getInt(jsonArray.getJSONObject(i), "idroute"), getString(jsonArray.getJSONObject(i), "nomerota")));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// Sorts every route in the career by ascending id, including routes added
					// earlier.
					Collections.sort(career.getRoutes(), new Comparator<Item>() {
						@Override
						public int compare(Item item1, Item item2) {
							Integer v1 = item1.getId();
							Integer v2 = item2.getId();

							return v1.compareTo(v2);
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
}
