/*
 * Entry screen that acts as a menu of five buttons. onCreate applies the no-action-bar theme,
 * inflates the layout, looks up each button by id and gives it a click listener that starts one
 * target activity. The screen keeps no state of its own. Each click builds a new explicit Intent,
 * so this screen stays on the back stack beneath the opened one.
 */
package com.mitera.home.advsanaa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.mitera.home.advsanaa.R;

public class MainFirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout is inflated with it.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_main_first);

        // Each cast assumes the id names a Button in activity_main_first. If findViewById returns
        // null, the matching setOnClickListener call below throws.
        Button loginButton = (Button) findViewById(R.id.btn_Login);
        Button aboutButton = (Button) findViewById(R.id.btn_AboutSchool);
        Button contactButton = (Button) findViewById(R.id.btn_ContactUs);
        Button guideButton = (Button) findViewById(R.id.btn_AppGuide);
        Button bookViewButton = (Button) findViewById(R.id.btn_BookView);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainFirstActivity.this is needed as the Intent's context because a bare this
                // inside the anonymous listener refers to the listener, not to the Activity.
                startActivity(new Intent(MainFirstActivity.this, Login.class));
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFirstActivity.this, AboutSchool.class));
            }
        });
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFirstActivity.this, ContactUs.class));
            }
        });
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFirstActivity.this, AppGuide.class));
            }
        });
        bookViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFirstActivity.this, BookView.class));
            }
        });
    }
}
