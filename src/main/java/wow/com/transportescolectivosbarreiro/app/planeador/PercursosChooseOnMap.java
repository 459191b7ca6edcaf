/*
 * Hosts PercursosChooseOnMapFragment full screen. It reads the point being chosen and the other
 * point from the intent's EXTRA_INTENT bundle and hands both to the fragment. Confirming returns
 * the chosen point to the caller under ARG_POINT with RESULT_OK.
 */
package wow.com.transportescolectivosbarreiro.app.planeador;

import android.content.Intent;
import android.os.Bundle;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Point;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;

public class PercursosChooseOnMap extends MainActivity implements ChooseOnMapListener {
    public static final String ARG_POINT = "POINT";
    public static final String ARG_OTHER = "OTHER";

    private Point point;
    private Point other;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.percursos_choose_on_map);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                point = bundle.getParcelable(ARG_POINT);
                other = bundle.getParcelable(ARG_OTHER);
            }
        }

        // The fragment comes from the layout, so it is found only after setContentView. Its points
        // stay null if the intent carried no bundle.
        PercursosChooseOnMapFragment fragment = (PercursosChooseOnMapFragment) getSupportFragmentManager().findFragmentById(R.id.choose_on_map_fragment);
        fragment.setListener(this);
        fragment.setPoints(point, other);
    }


    @Override
    public void onClickOk(Point point) {
        final Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_POINT, point);
        resultIntent.putExtra(Intent.EXTRA_INTENT, bundle);

        setResult(RESULT_OK, resultIntent);
        finish();
    }


    @Override
    public void onClickBack() {
        // Finishing without setResult leaves the result cancelled, so the caller keeps its current
        // point.
        finish();
    }
}
