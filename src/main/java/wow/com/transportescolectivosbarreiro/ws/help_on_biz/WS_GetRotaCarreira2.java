/*
 * Loads the routes of the Career given to the constructor. The request body is fixed at
 * construction from that career's id. parseJson builds one Route per collection entry, strips one
 * leading space from each name, and appends the Route to the career's route list. It then sorts
 * the whole list by id. Nothing is cleared first, so parsing twice adds every route again.
 * getCareer returns the same Career object, which now holds the routes.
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

public class WS_GetRotaCarreira2 extends WebserviceHelpOnBiz {

	private Career career;

	public WS_GetRotaCarreira2(Context context, ListenerWebserviceResponse listener, Career career) {
		super(context, listener);
		this.career = career;
		// The id is passed as a String, so the template's placeholder must be %s. For example, id
		// 42 is substituted as "42".
		this.body = String.format(context.getString(R.string.ws_get_rota_carreira2), String.valueOf(career.getId()));
	}

	public Career getCareer() {
		return this.career;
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
							Route r = new Route();
							r.setId(getInt(jsonArray.getJSONObject(i), "idroute"));
							r.setRotaId(getInt(jsonArray.getJSONObject(i), "rotaid"));
							r.setName(getString(jsonArray.getJSONObject(i), "nomerota"));
							// Only one leading space is removed: a name with two leading spaces
							// before "Centro" keeps one space.
							if (r.getName().startsWith(" ")) {
								r.setName(r.getName().replaceFirst(" ", ""));
							}

							r.setTipoRotaId(getInt(jsonArray.getJSONObject(i), "tiporotaid"));
							r.setClassificacaoRota(getInt(jsonArray.getJSONObject(i), "classificacaorota"));
							// A route is added only after all of its fields were read, so an entry
							// that throws adds nothing.
							career.addRoute(r);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// The sort covers every route in the career, including routes added before
					// this parse, and orders them by ascending id.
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
