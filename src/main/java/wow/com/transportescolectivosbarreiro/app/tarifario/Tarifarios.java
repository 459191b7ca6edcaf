/*
 * Lists fares in a spinner and shows the chosen one. The fares fetch starts in onCreate, and on
 * success its list is put into the spinner. Picking an entry whose URL ends in .pdf hands that URL
 * to another app through a view intent and loads an empty URL in the WebView, while other entries
 * load in the WebView. The list lives in the fragment, so a rebuilt view shows it at once.
 */
package wow.com.transportescolectivosbarreiro.app.tarifario;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.app.data.Tarifario;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;
import wow.com.transportescolectivosbarreiro.ws.ListenerWebserviceResponse;
import wow.com.transportescolectivosbarreiro.ws.backoffice.WS_Fares;

public class Tarifarios extends MyFragment {

    private Spinner spinner;
    private WebView webView;

    private WS_Fares ws_fares;
    /**
     * Starts empty and is replaced by the fetched list, and spinner positions index straight into
     * it.
     */
    private ArrayList<Tarifario> tarifarios;

    /* LIFECYCLE */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tarifarios = new ArrayList<>();

        ws_fares = new WS_Fares(getContext(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                tarifarios = ws_fares.getTarifarios();
                displayTarifarios();
            }

            @Override
            public void onError(int errorCode, HashMap errors) {
                // Nothing to do
            }
        });
        // Runs once per fragment instance, because it is in onCreate rather than in onCreateView.
        ws_fares.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View view = inflater.inflate(R.layout.tarifarios, container, false);

        // Initialization operations
        spinner = (Spinner) view.findViewById(R.id.tarifarios_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner also reports a first selection at position zero after an adapter is
                // set, so the first fare opens without a tap.
                if(tarifarios.get(position).getUrl().endsWith(".pdf")){
                    // The .pdf check is case-sensitive, so a URL ending in .PDF goes to the
                    // WebView instead.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(tarifarios.get(position).getUrl()));
                    startActivity(intent);

                    webView.loadUrl("");
                } else {
                    webView.loadUrl(tarifarios.get(position).getUrl());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do
            }
        });

        // The listener above reads this field only when a selection happens, after the view is
        // built.
        webView = (WebView) view.findViewById(R.id.tarifarios_webview);

        // A view made again for fares already loaded shows them at once.
        if (tarifarios.size() > 0) {
            displayTarifarios();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(ws_fares != null) {
            // The fetch is cancelled with the context it was built from.
            ws_fares.cancelRequest(getContext());
        }
    }


    /* METHODS */

    private void displayTarifarios(){
        // A new adapter wraps the current list each time, and each fare is shown by its toString
        // text.
        ArrayAdapter<Tarifario> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, tarifarios);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinner.setAdapter(adapter);
    }
}
