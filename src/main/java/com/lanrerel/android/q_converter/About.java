/*
 * Shows the about screen by rendering an HTML string resource with clickable links over a
 * background picture. onCreate reads the keep-screen-on preference through getPrefs, applies it to
 * the window, and then picks a landscape or portrait image by comparing the display's width with
 * its height. getPrefs has to run before the window flag is set because it fills screen_on. The
 * lifecycle overrides only call through to the superclass.
 */
package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends Activity {
    TextView selection;
    ImageView image;
    /**
     * Filled by getPrefs from the key "prefs_checkbox1", and false when that key has never been
     * saved.
     */
    boolean screen_on = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        getPrefs();

        //====== GET THE DIMENSIONS OF THE SCREEN ======//
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int orientation;

        // Width greater than height counts as landscape (1). A square display, e.g. 1080x1080,
        // falls through to portrait (0).
        if (metrics.widthPixels > metrics.heightPixels)
        {
            orientation = 1;
        } else {
            orientation = 0;
        }

        if (screen_on){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            // When the preference is off the flag is cleared, so the window follows the normal
            // screen timeout.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        
        image = findViewById(R.id.about_image);
        selection = findViewById(R.id.about_detail);
        selection.setTypeface(Typeface.SANS_SERIF);

        if(orientation == 1)
        {
            image.setBackgroundResource(R.drawable.roaming_squirrel_landscape);
        }else{
            image.setBackgroundResource(R.drawable.roaming_squirrel);
        }


        selection.setText(Html.fromHtml(getString(R.string.about)));
        // Links produced by Html.fromHtml only respond to taps once LinkMovementMethod is set;
        // without it they render as plain styled text.
        selection.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the app's default shared preferences. onCreate calls it before deciding on the window
     * flag.
     */
    public void getPrefs() {
        // Get the xml/preferences.xml preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        screen_on = prefs.getBoolean("prefs_checkbox1",false);
    }

}
