package wow.com.transportescolectivosbarreiro.app.trajectos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Paragem;
import wow.com.transportescolectivosbarreiro.common.activities.MainActivity;
import wow.com.transportescolectivosbarreiro.components.others.DividerGreen;
import wow.com.transportescolectivosbarreiro.components.views.ClearableAutoCompleteTextView;

/**
 * Lets the user pick one stop from the list passed in. It returns that stop to the caller as
 * "paragem", inside a bundle under Intent.EXTRA_INTENT.
 */
public class SelectBusStop extends MainActivity implements View.OnClickListener {

    protected MenuItem itemSearch;
    private AdapterSelectBusstop adapterSelectBusstop;
    private ArrayList<Paragem> paragens;
    private ArrayList<Paragem> filtered;
    private ClearableAutoCompleteTextView searchBox;
    private Locale locale;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_busstop);

        // colocar a action bar
        setToolBar(true);

        // inicializar variaveis
        paragens = new ArrayList<>();
        // filtered is shared with the list adapter. performSearch refills it in place, so it must
        // not be reassigned.
        filtered = new ArrayList<>();
        locale = new Locale(getString(R.string.locale));

        // ir buscar a informação à intent
        Intent data = getIntent();
        // The stops arrive in a bundle under EXTRA_INTENT with the key "paragens". Without that
        // bundle the list stays empty.
        if (data != null) {
            Bundle bundle = data.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                paragens = bundle.getParcelableArrayList("paragens");
            }
        }

        // configurar a caixa da procura com autocompletar
        // The suggestions adapter gets a copy: its filtering refills its own list.
        AdapterSearch adapterSearchBox = new AdapterSearch(this, new ArrayList<>(paragens));
        searchBox = (ClearableAutoCompleteTextView) findViewById(R.id.toolbar_searchbox);
        searchBox.setAdapter(adapterSearchBox);
        // Picking a suggestion puts the stop name in the box, through convertResultToString, and
        // then filters the list by it.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // executar a procura
                performSearch();
            }
        });
        searchBox.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                // The first clear empties the text and shows every stop again. A clear on an
                // already empty box closes the search view.
                if (searchBox.getText().length() > 0) {
                    searchBox.setText("");
                    performSearch();
                } else {
                    collapseSearchView();
                }
            }
        });

        // executar a procura ao carregar em pesquisar no teclado
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // fechar o resultado do autocompletar
                    searchBox.dismissDropDown();

                    // executar a procura
                    performSearch();

                    // Returning true consumes the search action; other actions go on to default
                    // handling.
                    return true;
                }
                return false;
            }
        });

        // configurar a lista
        adapterSelectBusstop = new AdapterSelectBusstop(this, filtered);
        RecyclerView rv = (RecyclerView) findViewById(R.id.trajectos_dispobiveis_recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerGreen(this));
        // The first search below runs with the box still empty, so the list starts with every
        // stop.
        rv.setAdapter(adapterSelectBusstop);

        // realizar a primeira procura para ver todas as paragens
        performSearch();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // get search item
        itemSearch = menu.findItem(R.id.action_search);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_search) {

            // show search view
            showSearchView();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // verificar se esta em modo de pesquisa
        if (!collapseSearchView()) {
            super.onBackPressed();
        }

    }

    /**
     * Returns true only when it closed an open search box, so onBackPressed leaves the activity
     * only when no search was open. Clearing the text and searching again restores the full list.
     */
    protected Boolean collapseSearchView() {

        // verificar se estava em modo de pesquisa
        if (searchBox.getVisibility() == View.VISIBLE) {

            // esconder caixa de procura
            searchBox.setVisibility(View.GONE);
            searchBox.setText("");

            // mostrar o logo da action bar
            getSupportActionBar().setDisplayUseLogoEnabled(true);

            // mostrar o icone de pesquisa
            itemSearch.setVisible(true);

            // esconder o teclado
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

            // atualizar o listview
            performSearch();

            return true;
        } else {
            return false;
        }

    }

    protected void showSearchView() {

        // mostrar caixa de pesquisa
        searchBox.setVisibility(View.VISIBLE);

        // desactivar o logo da action bar
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        // remover a visibilidade do icone de pesquisa
        itemSearch.setVisible(false);

        // mostrar o teclado
        searchBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Rebuilds filtered from paragens with a case-insensitive substring match in the app's locale.
     * Matches are cloned, so the list holds copies. A stop whose clone fails is left out.
     */
    private void performSearch() {

        // esconder o teclado
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        // limpar a lista final
        filtered.clear();

        // Get string to search after
        String searchString = searchBox.getText().toString();

        // percorrer as paragens
        for (Paragem item : paragens) {
            if (item.getName().toLowerCase(locale).contains(searchString.toLowerCase(locale))) {
                try {
                    filtered.add((Paragem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        // atualizar o adapter
        adapterSelectBusstop.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {

        // esconder o teclado
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        // adicionar argumentos à intent
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The tag is the position in filtered, set in AdapterSelectBusstop.onBindViewHolder. The
        // stop returned is the clone.
        bundle.putParcelable("paragem", filtered.get(Integer.valueOf(v.getTag().toString())));
        intent.putExtra(Intent.EXTRA_INTENT, bundle);

        // preparar resposta e regressar ao parent
        setResult(Activity.RESULT_OK, intent);
        finish();

    }
}
