/*
 * Opens the address from the starting Intent's "URL" extra in a WebView with JavaScript on. The
 * settings screen's page buttons start it, as AjustesTest checks for each button.
 */
package com.brirelia.satoshimakerV2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the "URL" extra inside the app: the converter, FAQ, privacy and terms.
 */
public class SatoshiConverterView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satoshi_converter_view);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects in this view.
        webView.setWebViewClient(new WebViewClient());
        // Loaded in onCreate, so a recreated activity loads the same address again from its
        // Intent.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
