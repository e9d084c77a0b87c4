/*
 * Loads a remote guide page into a WebView with the WebView app cache turned on, and shows the pB1
 * progress bar while each page loads. When a load fails, the WebView switches to a bundled error
 * page and the fab button appears. Pressing fab reloads the remote page and hides the button
 * again. The progress bar and fab are toggled only by the WebViewClient callbacks and the fab
 * handler.
 */
package com.mitera.home.advsanaa.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitera.home.advsanaa.R;

public class BookView extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_book_view);

        webView = (WebView) findViewById(R.id.activity_book_view);
        WebSettings webSettings = webView.getSettings();

        View floatingActionButton = findViewById(R.id.fab);
        // Hidden until a load error, so the retry button only appears when there is something to
        // retry.
        floatingActionButton.setVisibility(View.GONE);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // 1024 * 1024 * 20 gives 20,971,520 bytes, a 20 MB limit for the app cache kept under the
        // package's cache folder.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
        String appCachePath = "/data/data/" + this.getPackageName() + "/cache";
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl("http://schoolapp.example/guide/index.html");
        // This client replaces the plain WebViewClient set above and adds the progress and error
        // handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.pB1).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.pB1).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                webView.loadUrl("file:///android_asset/error.html");
            }
        });
    }

    public void fab(View v) {
        // Resets the cache mode, then retries the same remote address that onCreate loads.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl("http://schoolapp.example/guide/index.html");
        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    public void back(View v) {
        finish();
    }

}
