/*
 * Callback interface for handing over a list of stops once they are available.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.app.data.Paragem;

public interface ParagensListener {
    void onGetParagens(ArrayList<Paragem> paragens);
}
