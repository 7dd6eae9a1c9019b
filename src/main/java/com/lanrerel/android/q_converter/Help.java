/*
 * Shows the help screen: it loads the Roboto font from the app assets, applies the keep-screen-on
 * preference to the window, and fills the info_snippet view with an HTML string resource whose
 * links respond to taps. getPrefs has to fill screen_on before the window flag is chosen, and the
 * lifecycle overrides only call through to the superclass.
 */
package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

public class Help extends Activity{
    TextView selection;
    Typeface roboto;
    boolean screen_on = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context ctx = getApplicationContext();
        AssetManager am = ctx.getAssets();
        // The font file is read from assets again on every onCreate, before the layout is set.
        roboto = Typeface.createFromAsset(am, "Roboto-Regular.ttf");

        setContentView(R.layout.infosnippet);

        getPrefs();

        // The flag is set or cleared on each creation, so turning the preference off takes effect
        // the next time this screen opens.
        if (screen_on){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        selection = findViewById(R.id.info_snippet);
        selection.setTypeface(roboto);
        selection.setText(Html.fromHtml(getString(R.string.help)));
        // Without LinkMovementMethod the links from Html.fromHtml would render but ignore taps.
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

    public void getPrefs() {
        // Get the xml/preferences.xml preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Same key and default as the about screen, so both screens follow one setting.
        screen_on = prefs.getBoolean("prefs_checkbox1",false);
    }

}
