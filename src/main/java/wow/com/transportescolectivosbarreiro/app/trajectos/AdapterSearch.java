/*
 * Feeds autocomplete suggestions of stops. The filter matches a case-insensitive substring of each
 * stop name, lowercased with the app's locale, and always checks a snapshot of all stops taken in
 * the constructor. publishResults then replaces the adapter's rows with the matches, and getView
 * shows the name of the stop at each position.
 */
package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;

@SuppressWarnings("unused")
public class AdapterSearch extends ArrayAdapter<Paragem> {

    private LayoutInflater mInflater;
    private ArrayList<Integer> filtros;
    private ArrayList<Paragem> items;
    private ArrayList<Paragem> itemsAll;
    private ArrayList<Paragem> suggestions;
    private Locale locale;

    public AdapterSearch(Context context, ArrayList<Paragem> items) {

        super(context, android.R.layout.simple_dropdown_item_1line, items);

        // guardar as paragens
        mInflater = LayoutInflater.from(context);
        locale = new Locale(context.getString(R.string.locale));
        this.items = items;
        // The snapshot has to be a separate list: clear() and add() in publishResults change the
        // list given to super, which is also items, so without the copy the filter would only ever
        // see the last set of matches.
        this.itemsAll = (ArrayList<Paragem>) items.clone();
        this.suggestions = new ArrayList<>();
        this.filtros = new ArrayList<>();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // fill de data to the view
        try {
            // items is the same list the superclass edits, so position indexes the currently shown
            // matches.
            holder.title.setText(this.items.get(position).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;

    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When a suggestion is chosen, the text box receives the stop name instead of the
            // object's toString.
            return ((Paragem) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A null constraint returns empty results with count 0, which publishResults ignores.
            if (constraint != null) {

                // uma lista nova de sugestoes: a anterior pode estar a ser publicada
                suggestions = new ArrayList<>();

                // filtrar
                for (Paragem s : itemsAll) {
                    // Both sides are lowercased with the same locale, so "esc" matches "Escola";
                    // an empty constraint matches every stop.
                    if (s.getName().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale))) {
                        suggestions.add(s);
                    }
                }

                // preparar os resultados
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Pega os resultados
            try {
                ArrayList<Paragem> filteredList = (ArrayList<Paragem>) results.values;

                // When there are no matches the previous rows stay in place, because the list is
                // only cleared when count is above zero.
                if (results.count > 0) {
                    clear();
                    for (Paragem c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static class ViewHolder {
        TextView title;
    }

}
