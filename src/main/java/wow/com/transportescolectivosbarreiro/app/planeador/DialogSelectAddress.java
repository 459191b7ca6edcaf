package wow.com.transportescolectivosbarreiro.app.planeador;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Operator;
import wow.com.transportescolectivosbarreiro.app.data.Prediction;
import wow.com.transportescolectivosbarreiro.app.data.Predictions;
import wow.com.transportescolectivosbarreiro.app.data.Stop;

/**
 * Dialog that lists search results grouped as localities, roads and points of interest, then stops
 * grouped per operator. Tapping an item reports it to the listener.
 */
public class DialogSelectAddress extends DialogFragment implements View.OnClickListener {

    public static final String ARG_PREDICTIONS = "predictions";
    public static final String ARG_OPERATORS = "operators";
    public static final String ARG_TITLE = "title";

    /**
     * Tag prefixes mark the item kind, and the rest of the tag is the id. For example, a stop with
     * id 12 is tagged "stop12".
     */
    private final String PLACE = "place";
    private final String STOP = "stop";

    private DialogSelectAddressListener listener;

    private Predictions predictions;
    private ArrayList<Operator> operators;

    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 21 and above use the picker theme; older versions keep the current theme, both
        // without a title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TCBTheme_PickerDialogTheme);
        else
            setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        inflater = getActivity().getLayoutInflater();

        // The arguments must hold predictions and operators, because both are dereferenced below
        // without null checks.
        predictions = getArguments().getParcelable(ARG_PREDICTIONS);
        operators = getArguments().getParcelableArrayList(ARG_OPERATORS);
        String title = getArguments().getString(ARG_TITLE);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_select_address, null);
        ((TextView) view.findViewById(R.id.field_title)).setText(title);
        LinearLayout layoutContainers = (LinearLayout) view.findViewById(R.id.layout_containers);
        layoutContainers.removeAllViews();
        // Empty groups are skipped, so no header is shown without items. Group order is
        // localities, roads, points of interest, then stops.
        if (predictions.getLocalities().size() > 0)
            layoutContainers.addView(inflateContainerPrediction(getActivity().getString(R.string.localities), predictions.getLocalities()));
        if (predictions.getStreets().size() > 0)
            layoutContainers.addView(inflateContainerPrediction(getActivity().getString(R.string.roads), predictions.getStreets()));
        if (predictions.getPointsOfInterest().size() > 0)
            layoutContainers.addView(inflateContainerPrediction(getActivity().getString(R.string.points_of_interest), predictions.getPointsOfInterest()));
        String titleStops = getActivity().getString(R.string.stops);
        for (Operator op : operators)
            if (op.getStops().size() > 0) {
                layoutContainers.addView(inflateContainerStops(titleStops, op.getName(), op.getStops()));
                // Only the first operator that has stops carries the stops title. Later operators
                // get an empty title, which hides their header and leaves only the operator name
                // as a subtitle.
                titleStops = "";
            }

        // There is no positive button; a choice is made only by tapping an item.
        builder.setView(view).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Set the listener to be called when an address is selected
     * @param listener
     */
    public void setListener(DialogSelectAddressListener listener) {
        // This must be set before any item is tapped, because onClick calls the listener without a
        // null check.
        this.listener = listener;
    }

    /**
     * Create a prediction container (predictions from search)
     * @param title the container title
     * @param predictions list of predictions to be displayed
     * @return the view with the container
     */
    private View inflateContainerPrediction(String title, ArrayList<Prediction> predictions) {
        View v = inflater.inflate(R.layout.row_select_address, null);
        LinearLayout layoutItems = (LinearLayout) v.findViewById(R.id.layout_items);
        layoutItems.removeAllViews();
        ((TextView) v.findViewById(R.id.field_title)).setText(title);
        for (Prediction p : predictions)
            layoutItems.addView(inflateItem(p.getDescription(), PLACE + p.getPlaceId()));

        return v;
    }

    /**
     * Create a stop container
     * @param title the container title
     * @param subtitle the operator of the stops
     * @param stops list of stops to be displayed
     * @return the view with the container
     */
    private View inflateContainerStops(String title, String subtitle, ArrayList<Stop> stops) {
        View v = inflater.inflate(R.layout.row_select_address, null);
        LinearLayout layoutItems = (LinearLayout) v.findViewById(R.id.layout_items);
        layoutItems.removeAllViews();
        ((TextView) v.findViewById(R.id.field_title)).setText(title);
        // An empty title hides the header row.
        v.findViewById(R.id.field_title).setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
        // With an empty subtitle, the subtitle view keeps whatever visibility the layout gives it.
        if (subtitle.length() > 0) {
            ((TextView) v.findViewById(R.id.field_subtitle)).setText(subtitle);
            v.findViewById(R.id.field_subtitle).setVisibility(View.VISIBLE);
        }
        for (Stop s : stops)
            layoutItems.addView(inflateItem(s.getName(), STOP + s.getId()));

        return v;
    }

    /**
     * Create an item for the container
     * @param text the item text
     * @param tag the item tag (used to identify the item)
     * @return the view with the item
     */
    private View inflateItem(String text, String tag) {
        View v = inflater.inflate(R.layout.row_select_address_item, null);
        v.setTag(tag);
        ((TextView) v.findViewById(R.id.field_description)).setText(text);
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        // Each tag starts with STOP or PLACE; a place id may hold either word further on.
        if (tag.startsWith(STOP)) {
            // The text after "stop" is parsed as an int and compared with Stop ids across all
            // operators. The first match wins, and no match does nothing.
            int tagId = Integer.valueOf(tag.substring(STOP.length()));
            for (Operator op : operators)
                for (Stop s : op.getStops())
                    if (tagId == s.getId()) {
                        listener.onSelectStop(s);
                        return;
                    }
        }
        else if (tag.startsWith(PLACE)) {
            String tagId = tag.substring(PLACE.length());
            // Places are searched in this order: localities, points of interest, streets. The
            // first match is reported, and if none matches nothing happens.
            for (Prediction p : predictions.getLocalities())
                if (tagId.equals(p.getPlaceId())) {
                    listener.onSelectPlace(p);
                    return;
                }
            for (Prediction p : predictions.getPointsOfInterest())
                if (tagId.equals(p.getPlaceId())) {
                    listener.onSelectPlace(p);
                    return;
                }
            for (Prediction p : predictions.getStreets())
                if (tagId.equals(p.getPlaceId())) {
                    listener.onSelectPlace(p);
                    return;
                }
        }
    }
}
