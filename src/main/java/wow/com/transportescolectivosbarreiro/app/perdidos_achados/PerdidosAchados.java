/*
 * Inflates the frag1 layout and paints its main_layout view with a fixed background color; the
 * fragment has no other behavior.
 */
package wow.com.transportescolectivosbarreiro.app.perdidos_achados;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;

public class PerdidosAchados extends MyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag1, container, false);

        // Color.parseColor throws IllegalArgumentException if the string is not a valid color.
        rootView.findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#2196F3"));

        return rootView;
    }

}
