/*
 * Lets the user edit one favourite conversion slot as a triple of conversion type, source unit and
 * target unit, then hands the result back to the caller. onCreate reads the stored "type,from,to"
 * string for the slot given in the launching intent. onStart applies preferences and display
 * sizing and fills the type spinner. That spinner's selection listener calls doChooseUnits, which
 * fills the two unit spinners. The previous_* fields replay the stored positions once into those
 * spinners. do_OK writes the new triple to the database and returns it in the result bundle, while
 * the back key returns the same bundle marked "back".
 */
package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FavConversions extends Activity {

    /**
     * Regular font loaded from assets in onCreate and applied to every label, button, spinner row
     * and toast built here.
     */
    Typeface roboto;
    /**
     * Result extras shared by do_OK and onBackPressed; onCreate seeds "back_key" with "notback",
     * so a normal OK result carries both that key and "position".
     */
    Bundle bundle = new Bundle();
    /**
     * One-based slot number from the intent; onCreate reads list index button_number-1, and the
     * database update receives it as a decimal string.
     */
    int button_number;
    /**
     * Display bucket from 1 to 6, set in onStart; it stays 0 until then, so it drives button,
     * header and spinner row sizes only after onStart has run.
     */
    int screensize = 0;
    int type_position = 0;
    /**
     * The three previous_* fields hold the stored positions until the matching spinner listener
     * consumes each one and resets it to 0.
     */
    int previous_type_position = 0;
    int previous_from_position = 0;
    int previous_to_position = 0;
    int from_position = 0;
    int to_position = 0;

    DatabaseHelper dh;

    TextView header, subhead1, subhead2, subhead3;

    Spinner spin1;
    Spinner spin2;
    Spinner spin3;

    protected ArrayAdapter<Spanned> mAdapter1;
    protected ArrayAdapter<Spanned> mAdapter2;
    protected ArrayAdapter<Spanned> mAdapter3;

    /**
     * Last chosen labels, compared with adapter entries so a spinner can be reselected when its
     * adapter is rebuilt; each starts as the result of parsing an empty HTML string.
     */
    Spanned type = Html.fromHtml("");
    Spanned unit_from = Html.fromHtml("");
    Spanned unit_to = Html.fromHtml("");

    Button ok_button;
    String[] items;
    String[] types;
    String[] currencies = null;
    /**
     * Colour theme index read from preferences; values 1 to 8 pick a button drawable and a
     * background colour, and any other value leaves the layout defaults.
     */
    int design = 1;

    /**
     * Haptic strength level from preferences: 1, 2 and 3 map to 15, 30 and 50 ms pulses in the
     * touch listener.
     */
    int vibration = 3;
    boolean vibration_mode = true;

    boolean language = false;

    Vibrator vibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_conversion);

        roboto = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf");

        // Reads the extras without a null check, so the launching intent must supply an int under
        // "button_number".
        button_number = getIntent().getExtras().getInt("button_number");

        List<String> fav_conversions = new ArrayList<>();
        try {
            dh = new DatabaseHelper(this);
            // Each stored entry is a comma-separated string of three integers, type position, from
            // position and to position, for example "3,1,4".
            fav_conversions = dh.selectFavConversions();
            // Any database exception is swallowed, and fav_conversions stays the empty list
            // created above.
            dh.close();
        } catch (Exception ignored) {}

        // For button_number 2 this reads the second entry; "3,1,4" gives type 3, from unit 1 and
        // to unit 4.
        String[] parts = fav_conversions.get(button_number-1).split(",");
        type_position = Integer.parseInt(parts[0]);
        from_position = Integer.parseInt(parts[1]);
        to_position = Integer.parseInt(parts[2]);
        // Copies of the stored positions that the spinner listeners replay once, so the spinners
        // open on the saved favourite and not on whatever position the spinner first reports.
        previous_type_position = type_position;
        previous_from_position = from_position;
        previous_to_position = to_position;

        bundle.putString("back_key", "notback");

    }

    // END ON CREATE

    public boolean do_OK() {
        // Rejects a conversion whose source and target are the same unit index. It shows the text
        // before the first hyphen of the resource string and keeps the activity open.
        if (from_position ==  to_position) {
            String temp = getString(R.string.q_converter_from_equals_to);
            String toast_string = temp.substring(0,temp.indexOf("-")).trim();
            showLongToast(toast_string);
            return true;
        }

        // Serialises the current selection in the same "type,from,to" form that onCreate parses,
        // for example "17,0,5".
        String position = type_position + "," + from_position + "," + to_position;

        try {
            dh = new DatabaseHelper(this);
            // Overwrites the slot's stored triple; a failure is ignored, and the result is still
            // returned to the caller.
            dh.updateFavConversions(position, Integer.toString(button_number));
            dh.close();
        } catch (Exception ignored) {}

        Intent returnIntent = new Intent();
        // The caller receives the new triple in "position" alongside "back_key", which still reads
        // "notback", and the result code is RESULT_OK in both this path and onBackPressed.
        bundle.putString("position", position);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK,returnIntent);
        finish();
        return true;
    }

    // END DO OK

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
        // Requests hardware acceleration for this window each time the activity starts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Preferences are reread on each start, so theme and vibration changes take effect when
        // the activity returns to the foreground.
        getPrefs();
        // The vibrator is fetched only when vibration is enabled; the touch listener checks the
        // same flag before using it.
        if (vibration_mode) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Physical size in inches is pixels divided by dots per inch on each axis. For example,
        // 720 px at 320 xdpi gives 2.25 inches.
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        // Diagonal by Pythagoras: a 2 by 3 inch screen gives sqrt(4 + 9), about 3.61 inches.
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        // Determine size of display and store screensize value for rest of program
        if (diagonalInches <= 3.5 && (metrics.widthPixels*metrics.heightPixels) < 150000) {
            // Small screens: for example, 240x320 = 76800 pixels at a diagonal of 3.5 inches or
            // less gives bucket 1.
            screensize = 1;
        } else if (diagonalInches <= 3.5 && (metrics.widthPixels*metrics.heightPixels) < 200000) {
            // For example, 320x480 = 153600 pixels at 3.5 inches or less fails the 150000 test
            // above and lands in bucket 2.
            screensize = 2;
        } else if (diagonalInches > 3.5 && diagonalInches <= 4.5 && (metrics.widthPixels*metrics.heightPixels) < 200000) {
            screensize = 2;
        } else if (diagonalInches > 4.7 && diagonalInches < 6.5) {
            // The diagonal ranges overlap between 6.4 and 6.5, and the earlier branch wins, so
            // 6.45 inches gives bucket 4.
            screensize = 4;
        } else if (diagonalInches > 6.4 && diagonalInches < 8.1) {
            screensize = 5;
        } else if (diagonalInches > 8.0) {
            screensize = 6;
        } else if ((metrics.widthPixels*metrics.heightPixels) > 520000) {
            // Reached by diagonals up to 4.5 inches with at least 200000 pixels, and by any
            // diagonal from 4.5 up to 4.7; more than 520000 pixels, for example 1080x1920, still
            // gives bucket 4.
            screensize = 4;
        } else {
            // Everything else, for example 480x800 = 384000 pixels at 4.0 inches, falls into the
            // middle bucket 3.
            screensize = 3;
        }

        header = findViewById(R.id.fav_conversion_header);
        header.setTypeface(roboto);
        subhead1 = findViewById(R.id.fav_conversion_subhead1);
        subhead1.setTypeface(roboto);
        subhead2 = findViewById(R.id.fav_conversion_subhead2);
        subhead2.setTypeface(roboto);
        subhead3 = findViewById(R.id.fav_conversion_subhead3);
        subhead3.setTypeface(roboto);

        spin1 = findViewById(R.id.fav_conversion_spinner1);
        spin2 = findViewById(R.id.fav_conversion_spinner2);
        spin3 = findViewById(R.id.fav_conversion_spinner3);

        ok_button = findViewById(R.id.fav_conversion_button);
        // The touch listener returns false, so the click listener below still receives the tap
        // after the haptic pulse.
        ok_button.setOnTouchListener(myOnTouchListener);
        ok_button.setOnClickListener(btn1Listener);
        ok_button.setTypeface(roboto);

        LinearLayout mylayout = findViewById(R.id.LinearLayout01);

        switch (design) {
            case 1:
                // Black theme uses white button text; every other theme uses black text on a
                // lighter drawable.
                ok_button.setBackgroundResource(R.drawable.my_black_selector_button);
                ok_button.setTextColor(Color.WHITE);
                break;
            case 2:
                ok_button.setBackgroundResource(R.drawable.my_blue_selector_button);
                ok_button.setTextColor(Color.BLACK);
                break;
            case 3:
                ok_button.setBackgroundResource(R.drawable.my_green_selector_button);
                ok_button.setTextColor(Color.BLACK);
                break;
            case 4:
                ok_button.setBackgroundResource(R.drawable.my_orange_selector_button);
                ok_button.setTextColor(Color.BLACK);
                break;
            case 5:
                ok_button.setBackgroundResource(R.drawable.my_purple_selector_button);
                ok_button.setTextColor(Color.BLACK);
                break;
            case 6:
                ok_button.setBackgroundResource(R.drawable.my_red_selector_button);
                ok_button.setTextColor(Color.BLACK);
                break;
            case 7:
                ok_button.setBackgroundResource(R.drawable.my_violet_selector_button);
                ok_button.setTextColor(Color.BLACK);
                break;
            case 8:
                ok_button.setBackgroundResource(R.drawable.my_yellow_selector_button);
                ok_button.setTextColor(Color.BLACK);
                break;
        }

        // Set height and width of button, and text scale depending on screensize
        ViewGroup.LayoutParams params = ok_button.getLayoutParams();
        // Button sizes are given in dp and converted to pixels with the display density. For
        // bucket 3 at density 2.0 that is 80 by 160 px, and the text size is floor(80 / 2.0 * 0.5)
        // = 20 dp, half the button height.
        float scale = getResources().getDisplayMetrics().density;
        float dpHeight, dpWidth;

        // Buckets 1–2, 3 and 4–6 share sizes of 35x70, 40x80 and 50x100 dp, with header and
        // subhead text sizes to match.
        switch (screensize) {
            case 1:
                dpHeight = 35 * scale;
                params.height = (int) Math.floor(dpHeight);
                dpWidth = 70 * scale;
                params.width = (int) Math.floor(dpWidth);
                // Set button text size based on height
                ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) Math.floor((params.height / scale) * .50f));
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 2:
                dpHeight = 35 * scale;
                params.height = (int) Math.floor(dpHeight);
                dpWidth = 70 * scale;
                params.width = (int) Math.floor(dpWidth);
                // Set button text size based on height
                ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) Math.floor((params.height / scale) * .50f));
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 3:
                dpHeight = 40 * scale;
                params.height = (int) Math.floor(dpHeight);
                dpWidth = 80 * scale;
                params.width = (int) Math.floor(dpWidth);
                // Set button text size based on height
                ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) Math.floor((params.height / scale) * .50f));
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                break;
            case 4:
                dpHeight = 50 * scale;
                params.height = (int) Math.floor(dpHeight);
                dpWidth = 100 * scale;
                params.width = (int) Math.floor(dpWidth);
                // Set button text size based on height
                ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) Math.floor((params.height / scale) * .50f));
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                break;
            case 5:
                dpHeight = 50 * scale;
                params.height = (int) Math.floor(dpHeight);
                dpWidth = 100 * scale;
                params.width = (int) Math.floor(dpWidth);
                // Set button text size based on height
                ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) Math.floor((params.height / scale) * .50f));
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                break;
            case 6:
                dpHeight = 50 * scale;
                params.height = (int) Math.floor(dpHeight);
                dpWidth = 100 * scale;
                params.width = (int) Math.floor(dpWidth);
                // Set button text size based on height
                ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) Math.floor((params.height / scale) * .50f));
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                break;
        }

        switch(design) {
            case 1:
                // Each theme paints the root layout and all four labels with one opaque ARGB
                // colour, so the labels blend into the background.
                mylayout.setBackgroundColor(0xFF434F60);
                header.setBackgroundColor(0xFF434F60);
                header.setTextColor(Color.WHITE);
                subhead1.setBackgroundColor(0xFF434F60);
                subhead1.setTextColor(Color.WHITE);
                subhead2.setBackgroundColor(0xFF434F60);
                subhead2.setTextColor(Color.WHITE);
                subhead3.setBackgroundColor(0xFF434F60);
                subhead3.setTextColor(Color.WHITE);
                break;
            case 2:
                mylayout.setBackgroundColor(0xFFABECFF);
                header.setBackgroundColor(0xFFABECFF);
                header.setTextColor(Color.BLACK);
                subhead1.setBackgroundColor(0xFFABECFF);
                subhead1.setTextColor(Color.BLACK);
                subhead2.setBackgroundColor(0xFFABECFF);
                subhead2.setTextColor(Color.BLACK);
                subhead3.setBackgroundColor(0xFFABECFF);
                subhead3.setTextColor(Color.BLACK);
                break;
            case 3:
                mylayout.setBackgroundColor(0xFFB4E1B4);
                header.setBackgroundColor(0xFFB4E1B4);
                header.setTextColor(Color.BLACK);
                subhead1.setBackgroundColor(0xFFB4E1B4);
                subhead1.setTextColor(Color.BLACK);
                subhead2.setBackgroundColor(0xFFB4E1B4);
                subhead2.setTextColor(Color.BLACK);
                subhead3.setBackgroundColor(0xFFB4E1B4);
                subhead3.setTextColor(Color.BLACK);
                break;
            case 4:
                mylayout.setBackgroundColor(0xFFFFE65D);
                header.setBackgroundColor(0xFFFFE65D);
                header.setTextColor(Color.BLACK);
                subhead1.setBackgroundColor(0xFFFFE65D);
                subhead1.setTextColor(Color.BLACK);
                subhead2.setBackgroundColor(0xFFFFE65D);
                subhead2.setTextColor(Color.BLACK);
                subhead3.setBackgroundColor(0xFFFFE65D);
                subhead3.setTextColor(Color.BLACK);
                break;
            case 5:
                mylayout.setBackgroundColor(0xFFFFA0FF);
                header.setBackgroundColor(0xFFFFA0FF);
                header.setTextColor(Color.BLACK);
                subhead1.setBackgroundColor(0xFFFFA0FF);
                subhead1.setTextColor(Color.BLACK);
                subhead2.setBackgroundColor(0xFFFFA0FF);
                subhead2.setTextColor(Color.BLACK);
                subhead3.setBackgroundColor(0xFFFFA0FF);
                subhead3.setTextColor(Color.BLACK);
                break;
            case 6:
                mylayout.setBackgroundColor(0xFFFF9696);
                header.setBackgroundColor(0xFFFF9696);
                header.setTextColor(Color.BLACK);
                subhead1.setBackgroundColor(0xFFFF9696);
                subhead1.setTextColor(Color.BLACK);
                subhead2.setBackgroundColor(0xFFFF9696);
                subhead2.setTextColor(Color.BLACK);
                subhead3.setBackgroundColor(0xFFFF9696);
                subhead3.setTextColor(Color.BLACK);
                break;
            case 7:
                mylayout.setBackgroundColor(0xFFFFDCFF);
                header.setBackgroundColor(0xFFFFDCFF);
                header.setTextColor(Color.BLACK);
                subhead1.setBackgroundColor(0xFFFFDCFF);
                subhead1.setTextColor(Color.BLACK);
                subhead2.setBackgroundColor(0xFFFFDCFF);
                subhead2.setTextColor(Color.BLACK);
                subhead3.setBackgroundColor(0xFFFFDCFF);
                subhead3.setTextColor(Color.BLACK);
                break;
            case 8:
                mylayout.setBackgroundColor(0xFFFFFFBE);
                header.setBackgroundColor(0xFFFFFFBE);
                header.setTextColor(Color.BLACK);
                subhead1.setBackgroundColor(0xFFFFFFBE);
                subhead1.setTextColor(Color.BLACK);
                subhead2.setBackgroundColor(0xFFFFFFBE);
                subhead2.setTextColor(Color.BLACK);
                subhead3.setBackgroundColor(0xFFFFFFBE);
                subhead3.setTextColor(Color.BLACK);
                break;
        }

        // The order of this array fixes the type positions that doChooseUnits switches on and that
        // the database stores, so adding or reordering entries shifts saved favourites.
        types = getResources().getStringArray(R.array.convert_types);  // put it into string

        // Each HTML string is parsed so that markup such as superscripts in unit names renders in
        // the spinner.
        if (null != types) {
            // convert types string array into spanned array for utf characters of ^-1
            final Spanned mytypes[] = new Spanned[types.length];
            for (int i=0; i<types.length; i++) {
                mytypes[i] = Html.fromHtml(types[i]);
            }
            mAdapter1 = new CustomArrayAdapter(this, mytypes);
            spin1.setAdapter(mAdapter1);
            // getPosition returns -1 when the remembered label is not among the entries. Selection
            // is applied only when that label differs from an empty SpannedString.
            int pos = mAdapter1.getPosition(type);
            if (!type.equals(new SpannedString(""))) {
                spin1.setSelection(pos);
            }

            // Rebuilding the unit spinners happens here, so the unit lists always follow the
            // chosen type.
            spin1.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View myview,
                                           int pos, long id) {
                    // On the first call after start this forces the stored type position and
                    // clears it, so later user choices are kept. A stored type of 0 is never
                    // forced and relies on the position the spinner reports.
                    if (previous_type_position > 0) {
                        spin1.setSelection(previous_type_position);
                        pos = previous_type_position;
                        previous_type_position = 0;
                    }
                    // Stores both the label, used to reselect after a restart, and the index, used
                    // by doChooseUnits and do_OK.
                    type = mytypes[pos];
                    type_position = pos;
                    doChooseUnits();
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    // END ON START

    public boolean doChooseUnits() {

        // Maps each type position to its unit array. Positions must follow the order of the
        // convert_types array, and a position outside 0–33 leaves items unchanged from the
        // previous call.
        switch (type_position) {
            case 0:  //Units of Distance (length)
                items = getResources().getStringArray(R.array.distance);
                break;
            case 1:  //Units of Area
                items = getResources().getStringArray(R.array.area);
                break;
            case 2:  //Units of Volume
                items = getResources().getStringArray(R.array.volume);
                break;
            case 3:  //Units of Weight
                items = getResources().getStringArray(R.array.weight);
                break;
            case 4:  //Units of Density
                items = getResources().getStringArray(R.array.density);
                break;
            case 5:  //Units of Speed
                items = getResources().getStringArray(R.array.speed);
                break;
            case 6:  //Units of Pressure
                items = getResources().getStringArray(R.array.pressure);
                break;
            case 7:  //Units of Energy
                items = getResources().getStringArray(R.array.energy);
                break;
            case 8:  //Units of Power
                items = getResources().getStringArray(R.array.power);
                break;
            case 9:  //Units of Frequency
                items = getResources().getStringArray(R.array.frequency);
                break;
            case 10:  //Units of Magnetic Flux
                items = getResources().getStringArray(R.array.magflux);
                break;
            case 11:  //Units of Viscosity
                items = getResources().getStringArray(R.array.viscosity);
                break;
            case 12:  //Units of Temperature
                items = getResources().getStringArray(R.array.temperature);
                break;
            case 13:  //Units of Heat Transfer
                items = getResources().getStringArray(R.array.heat_transfer);
                break;
            case 14:  //Units of Time
                items = getResources().getStringArray(R.array.time);
                break;
            case 15:  //Units of Angles
                items = getResources().getStringArray(R.array.angles);
                break;
            case 16:  //Units of Data
                items = getResources().getStringArray(R.array.data);
                break;
            case 17:  //Currency Conversion
                // Currency names come from the database. The array is filled only when the value
                // list is non-null, with one entry per currency name.
                List<String> mycurrency_list = new ArrayList<>();
                List<String> mycurrency_value_list = new ArrayList<>();
                try {
                    dh = new DatabaseHelper(this);
                    mycurrency_list = dh.selectAllCurrencies();
                    mycurrency_value_list = dh.selectAllCurrency_Values();
                    // currencies is a field, so once filled it keeps its content across later type
                    // changes even if a later database read fails.
                    if (mycurrency_value_list != null) {
                        currencies = new String[mycurrency_list.size()];
                        for (int i=0; i<mycurrency_list.size(); i++) {
                            currencies[i] = mycurrency_list.get(i);
                        }
                    }
                    dh.close();
                } catch (Exception ignored) {}

                // With no currency list, the type spinner is reset to the first type and a network
                // error toast is shown. The unit spinners are not rebuilt, so they keep their
                // previous lists.
                if (currencies == null) {
                    spin1.setSelection(0);
                    showLongToast(getMyString(R.string.network_error));
                    return true;
                }
                else {
                    items = currencies;
                }
                break;
            case 18:  //Units of Fuel Efficiency
                items = getResources().getStringArray(R.array.fuel_efficiency);
                break;
            case 19:  //Units of Sound Audio Loudness
                items = getResources().getStringArray(R.array.sound_audio);
                break;
            case 20:  //Units of Torque
                items = getResources().getStringArray(R.array.torque);
                break;
            case 21:  //Units of Force
                items = getResources().getStringArray(R.array.force);
                break;
            case 22:  //Units of Radioactivity
                items = getResources().getStringArray(R.array.radioactivity);
                break;
            case 23:  //Units of Radiation Absorbed Dose
                items = getResources().getStringArray(R.array.radiation_absorbed);
                break;
            case 24:  //Units of Radiation Equivalent Dose
                items = getResources().getStringArray(R.array.radiation_equivalent);
                break;
            case 25:  //Units of Radiation Rate
                items = getResources().getStringArray(R.array.radiation_rate);
                break;
            case 26:  //Units of Data Transfer Rate
                items = getResources().getStringArray(R.array.data_transfer_rate);
                break;
            case 27:  //Units of RF Power
                items = getResources().getStringArray(R.array.rf_power);
                break;
            case 28:  //Units of Luminance
                items = getResources().getStringArray(R.array.luminance);
                break;
            case 29:  //Units of Illuminance
                items = getResources().getStringArray(R.array.illuminance);
                break;
            case 30:  //Units of Electric Current
                items = getResources().getStringArray(R.array.electric_current);
                break;
            case 31:  //Units of Blood Sugar
                items = getResources().getStringArray(R.array.blood_sugar);
                break;
            case 32:  //Units of Volume Flow
                items = getResources().getStringArray(R.array.volume_flow);
                break;
            case 33:  //Units of Typography
                items = getResources().getStringArray(R.array.typography);
                break;
        }   // end switch (type_position)

        final Spanned myarray[];
        // Same HTML parsing as for the types, producing one array shared by both unit spinners.
        if (null != items) {   // if items has content
            // convert items string array into spanned array for utf characters of ^-1
            myarray = new Spanned[items.length];
            for (int i=0; i<items.length; i++) {
                myarray[i] = Html.fromHtml(items[i]);
            }
            // Two adapter instances over the same array let the from and to spinners keep
            // independent views.
            mAdapter2 = new CustomArrayAdapter(this, myarray);
            mAdapter3 = new CustomArrayAdapter(this, myarray);
        } else {
            // Reached only when items was never set, for example when the first call lands on an
            // unlisted type; the type spinner is reset and the same error toast is shown.
            spin1.setSelection(0);
            showLongToast(getMyString(R.string.network_error));
            return true;
        }


        // Fills the .spinner2 with the proper items
        spin2.setAdapter(mAdapter2);
        // unit_from may come from a previous type, in which case getPosition finds no match.
        int pos = mAdapter2.getPosition(unit_from);
        if (!unit_from.equals(new SpannedString(""))) {
            spin2.setSelection(pos);
        }
        // A fresh listener is registered each time the type changes, replacing the previous one.
        spin2.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View myview,
                                       int pos, long id) {
                // Replays the stored source unit once, as the type listener does for the type,
                // then clears it so manual picks are not overridden.
                if (previous_from_position > 0) {
                    spin2.setSelection(previous_from_position);
                    pos = previous_from_position;
                    previous_from_position = 0;
                }
                // For example, a stored from position of 12 in a type whose list has only 8 units
                // throws, and the type spinner is sent back to position 0.
                try { // if it tries to access an index beyond the length of a short .myarray, return it to the default values
                    unit_from = myarray[pos];
                    from_position = pos;
                } catch (Exception e) {
                    spin1.setSelection(0);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Fills the .spinner3 with the proper items
        spin3.setAdapter(mAdapter3);
        // Mirrors the source spinner setup, using the separate pos2 and the remembered target
        // label.
        int pos2 = mAdapter3.getPosition(unit_to);
        if (!unit_to.equals(new SpannedString(""))) {
            spin3.setSelection(pos2);
        }
        spin3.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View myview,
                                       int pos2, long id) {
                // Replays the stored target unit once, then clears it.
                if (previous_to_position > 0) {
                    spin3.setSelection(previous_to_position);
                    pos2 = previous_to_position;
                    previous_to_position = 0;
                }
                try { // if it tries to access an index beyond the length of a short .myarray, return it to the default values
                    unit_to = myarray[pos2];
                    to_position = pos2;
                } catch (Exception e) {
                    spin1.setSelection(0);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return true;

    }   // end doChooseUnits

    /**
     * Gives a short haptic pulse on press, 15, 30 or 50 ms by strength level, and cancels it on
     * release. It returns false so the button's own press handling and click still run.
     */
    private OnTouchListener myOnTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (vibration_mode) {
                // Any vibration level other than 1 to 3 produces no pulse, but release still calls
                // cancel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (vibration) {
                        case 1:
                            vibrator.vibrate(15);
                            break;
                        case 2:
                            vibrator.vibrate(30);
                            break;
                        case 3:
                            vibrator.vibrate(50);
                            break;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    vibrator.cancel();
                }
            }
            return false;
        }
    };

    /**
     * Spinner adapter that renders each Spanned entry in the app font and sizes its text by the
     * screensize bucket; buckets 5 and 6, and 0 before onStart, keep the layout's text size.
     */
    class CustomArrayAdapter extends ArrayAdapter<Spanned> {
        CustomArrayAdapter(Context context, Spanned[] types) {
            super(context, R.layout.spinnerlayout, types);
        }

        /**
         * Builds the closed spinner's row with the base adapter and then restyles its
         * spinnerTarget text view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;

            try {
                // If the inflated row lacks spinnerTarget or the position is invalid, the catch
                // below runs.
                row = super.getView(position, convertView, parent);
                TextView tv = row.findViewById(R.id.spinnerTarget);
                tv.setTypeface(roboto);
                switch (screensize) {
                    case 1:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        break;
                    case 2:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        break;
                    case 3:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        break;
                    case 4:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        break;
                }
            }
            catch (Exception e) {
                // fall back to the first item
                from_position = 0;
                to_position = 0;
                // Fallback: the selection indices are reset to 0 and row 0 is rendered instead, so
                // the spinner still shows an entry.
                row = super.getView(0, convertView, parent);
                TextView tv = row.findViewById(R.id.spinnerTarget);
                tv.setTypeface(roboto);
                switch (screensize) {
                    case 1:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        break;
                    case 2:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        break;
                    case 3:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        break;
                    case 4:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        break;
                }
            }
            return(row);
        }

        /**
         * Builds drop-down rows from the base getView, not getDropDownView, then adds a white
         * background and a minimum height in pixels.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            boolean convert_exception = false;
            View row= null;

            try {
                row = super.getView(position, convertView, parent);
                TextView tv = row.findViewById(R.id.spinnerTarget);
                tv.setTypeface(roboto);
                // Gives each drop-down row a white background, set only on the normal path.
                tv.setBackgroundColor(getResources().getColor(R.color.white));
                float scale_d = getResources().getDisplayMetrics().density;

                switch (screensize) {
                    case 1:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        // Minimum height converts dp to pixels with rounding: 24 dp at density 1.5
                        // gives 36 + 0.5, which truncates to 36 px.
                        tv.setMinHeight((int) ((24 * scale_d) + 0.5f));
                        break;
                    case 2:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        tv.setMinHeight((int) ((24 * scale_d) + 0.5f));
                        break;
                    case 3:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        tv.setMinHeight((int) ((30 * scale_d) + 0.5f));
                        break;
                    case 4:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        // 40 dp at density 2.0 gives 80.5, which truncates to 80 px.
                        tv.setMinHeight((int) ((40 * scale_d) + 0.5f));
                        break;
                }
            }
            catch (Exception e) {
                from_position = 0;
                to_position = 0;
                convert_exception = true;
            }

            // The fallback runs after the try block so that a failed row is replaced by row 0 with
            // the same sizing but without the white background.
            if (convert_exception == true) {
                // fall back to the first item
                row = super.getView(0, convertView, parent);
                TextView tv = row.findViewById(R.id.spinnerTarget);
                tv.setTypeface(roboto);
                float scale_dd = getResources().getDisplayMetrics().density;

                switch (screensize) {
                    case 1:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        tv.setMinHeight((int) ((24 * scale_dd) + 0.5f));
                        break;
                    case 2:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        tv.setMinHeight((int) ((24 * scale_dd) + 0.5f));
                        break;
                    case 3:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        tv.setMinHeight((int) ((30 * scale_dd) + 0.5f));
                        break;
                    case 4:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        tv.setMinHeight((int) ((40 * scale_dd) + 0.5f));
                        break;
                }
            }
            return(row);
        }

    } //END CUSTOM ADAPTER CALL

    /**
     * Thin wrapper returning the localised string for a resource id, used for the error toasts.
     */
    public String getMyString(int mynum) {
        return getString(mynum);
    }

    /**
     * Shows a long, vertically centred toast built from the special_toast layout; the message is
     * parsed as HTML, so it may contain markup.
     */
    public void showLongToast(String mystring) {
        LayoutInflater mylayout = getLayoutInflater();
        // The root view from findViewById serves only as the parent for layout params; the
        // inflated view is not attached to it.
        View layout = mylayout.inflate(R.layout.special_toast,findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.toast_text);
        text.setTypeface(roboto);
        text.setText(Html.fromHtml(mystring));

        // The toast is built on the application context, so it is not tied to this activity's
        // window.
        final Toast myToast = new Toast(getApplicationContext());
        myToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        myToast.setDuration(Toast.LENGTH_LONG);
        myToast.setView(layout);
        myToast.show();
    }

    // Override system-wide back-key behavior
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back key press and starts tracking it, so the action fires on release
        // and auto-repeats are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only on a tracked, uncancelled back release, so a back press that began elsewhere
        // or was cancelled does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        // Marks the result as a back exit. The caller gets RESULT_OK here too, so it must check
        // "back_key" to tell back from OK, and no new "position" is added.
        bundle.putString("back_key", "back");
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
    // End override system-wide back-key behavior


    public void getPrefs() {
        // List preferences are stored as strings, so design and vibration are parsed to ints; the
        // defaults are theme 1, strength 3, vibration on and the language flag off.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        design = Integer.parseInt(prefs.getString("prefs_list1", "1"));
        vibration = Integer.parseInt(prefs.getString("prefs_list3", "3"));
        vibration_mode = prefs.getBoolean("prefs_checkbox4", true);
        language = prefs.getBoolean("prefs_checkbox3", false);
    }

    /**
     * Routes clicks on the OK button to do_OK; clicks from any other view id are ignored.
     */
    private View.OnClickListener btn1Listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fav_conversion_button:
                    do_OK();
                    break;
            }
        }
    };
}
