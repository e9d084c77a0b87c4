/*
 * Plays a guide video packaged as a raw resource in a VideoView as soon as the screen opens.
 * Pressing the button restarts it from the beginning. The video is addressed through an
 * android.resource URI built from the package name and the raw resource id.
 */
package com.mitera.home.advsanaa.activity;

import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.mitera.home.advsanaa.R;

public class AppGuide extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_app_guide);
        Button buttonPlay = (Button) findViewById(R.id.button1);
        this.getWindow().setFormat(PixelFormat.UNKNOWN);
        VideoView videoView = (VideoView) findViewById(R.id.videoView1);
        // The URI joins the package name with the numeric raw resource id, which VideoView
        // resolves to the packaged video file.
        String uriPath = "android.resource://com.mitera.home.advsanaa/" + R.raw.guide_video;
        Uri uri = Uri.parse(uriPath);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        buttonPlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Setting the URI again, rather than only calling start, makes the player reload
                // the video, so each press starts playback over.
                VideoView videoView = (VideoView) findViewById(R.id.videoView1);
                String uriPath = "android.resource://com.mitera.home.advsanaa/" + R.raw.guide_video;
                Uri uri = Uri.parse(uriPath);
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                videoView.start();
            }
        });
    }

}
