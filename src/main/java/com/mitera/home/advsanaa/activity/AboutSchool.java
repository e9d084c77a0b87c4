/*
 * Shows a bundled HTML page from the app assets in a WebView with JavaScript and both scroll bars
 * turned on, and provides a back method that simply closes the screen.
 */
package com.mitera.home.advsanaa.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mitera.home.advsanaa.R;

public class AboutSchool extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_about_school);


        webView = (WebView) findViewById(R.id.aboutschool);
        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/school.html");
    }

    /**
     * Has the View-argument shape of a layout onClick handler; finishing returns to whichever
     * screen started this one.
     */
    public void back(View v) {
        finish();
    }
}
