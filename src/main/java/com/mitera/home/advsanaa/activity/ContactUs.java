/*
 * Shows a bundled contact page in a WebView and intercepts link taps. Web links open the SchoolWeb
 * screen, telephone links open the dialer, and any other URL is left for the WebView to load.
 */
package com.mitera.home.advsanaa.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitera.home.advsanaa.R;

public class ContactUs extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_contact_us);


        webView = (WebView) findViewById(R.id.contatus);
        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/contactus.html");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handle = false;
                if (url.contains("http:")) {
                    Intent intent = new Intent(getApplicationContext(), SchoolWeb.class);
                    startActivity(intent);
                    handle = true;
                } else if (url.contains("tel:")) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    handle = true;
                }
                // Returning false lets the WebView load the URL itself; true means the tap was
                // handled here.
                return handle;
            }
        });
    }

    public void back(View v) {
        finish();
    }
}
