/*
 * Shows the privacy policy page in a WebView: the page address is a string resource formatted with
 * the locale resource, and the page is loaded each time the fragment's view is created.
 */
package wow.com.transportescolectivosbarreiro.app.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import wow.com.transportescolectivosbarreiro.R;
import wow.com.transportescolectivosbarreiro.common.fragments.MyFragment;

public class Policy extends MyFragment {

    private WebView webView;


    /* LIFECYCLE */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View view = inflater.inflate(R.layout.policy, container, false);

        // The policy URL resource is a format pattern, and the locale string fills its
        // placeholder, so the page language follows the locale resource.
        String url = String.format(getString(R.string.url_privacy_policy), getString(R.string.locale));

        // Loading web page
        webView = (WebView) view.findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        return view;
    }
}
