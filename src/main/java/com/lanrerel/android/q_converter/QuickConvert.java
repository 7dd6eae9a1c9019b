/*
 * Runs a keypad unit converter. Key presses append characters to the input string x.
 * doComputations turns x into the result y, and for angle or feet-and-inch input into the display
 * string z, using ratio arrays from resources. doNumber, doClear, doDecimalpoint, doNewoutput and
 * setOutput then write one HTML summary line into output. Three spinners choose the category and
 * the from and to units, and the pos and pos_from arrays map an alphabetical display order back to
 * the resource indices the ratio arrays use. The state is saved to a private SharedPreferences
 * file and reloaded whenever doStartup_layout rebuilds the screen. Currency names and rates come
 * from a local database that a background task refreshes from a JSON rates service when the stored
 * timestamp is stale. Flags such as fraction, dms, from_dms, feet_inches, from_feet_inches, fuel,
 * sound, rf_power and glucose choose both the arithmetic and the layout of the line, so they must
 * stay in step with x.
 */
package com.lanrerel.android.q_converter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Activity that converts a typed value between two units. The typed text is kept in x, and each
 * edit re-renders one summary line into output.
 */
// The suppression covers the deprecated getDefaultDisplay, getMetrics and pre-24 Html.fromHtml
// calls used below.
@SuppressWarnings("deprecation")
public class QuickConvert extends Activity {


	private static final int ABOUT_ID = R.id.about;
	private static final int HELP_ID = R.id.help;
	private static final int SET_ID = R.id.settings;
	/**
	 * One hour in milliseconds. doStartup_layout refreshes the stored currency rates when their
	 * timestamp is older than this.
	 */
	private static final int SIXTY_MINUTES = 3600000;
	/**
	 * Six minutes in milliseconds. doStartup_layout also refreshes when the current hour is more
	 * than this far along and the stored minute-of-hour is later than the current one, which means
	 * an hour boundary has been crossed since the last update.
	 */
	private static final int SIX_MINUTES = 360000;

	/**
	 * Banner created in doFetchAd. It stays null when no network was available or setup failed, so
	 * onPause, onResume and onDestroy check it first.
	 */
	private AdView adView;

	/**
	 * Fetched in doStartup_layout when vibration_mode is on. The touch listener uses it only under
	 * the same flag, so it is never touched while it is null.
	 */
	Vibrator vibrator;

	// variables & widgets
	TextView output;

	/**
	 * Unit labels of the current category as last loaded by getUnits or doChooseUnits. In
	 * alphabetical mode doChooseUnits overwrites the array with the sorted labels, so its order
	 * then differs from the ratio arrays.
	 */
	String[] items;

	/**
	 * These members keep track of the menu position
	 */
	/* The type position is defined as follows:
	 * 
	 * Distance = 0 / Area = 1 Volume = 2 / Weight = 3 / Density = 4 / Speed = 5 / Pressure = 6 
	 * Energy = 7 / Power = 8 / Frequency = 9 / Magnetic Flux Density = 10 / Viscocity = 11
	 * Temperature = 12 / Heat Transfer = 13  /  Time = 14 / Angles = 15 / Data = 16 / Fuel Rates = 17
	 * Fuel Efficiency = 18 / Sound Pressure Level = 19 / Torque = 20 / Force = 21
	 * Radioactivity = 22 / Radiation Absorbed Dose = 23 / Radiation Equivalent Dose = 24 /
	 * Radiation Rates = 25 / Data Transfer Rates = 26 / dBm = 27 / Light Luminance = 28 /
	 * Light Illuminance = 29 / Electric Current = 30 / Glucose = 31 / Volume Flow = 32
	 * Typography = 33
	 * 
	 **/
	int type_position = 0;
	/**
	 * Category spinner position to restore after a rebuild. In alphabetical mode it is a position
	 * in the sorted list, not a resource index. spin1's listener applies it once and then resets
	 * it, so later selections take effect.
	 */
	int previous_type_position = 0;
	/**
	 * From-unit spinner position to restore, applied once by spin2's listener and then reset. It
	 * is a sorted-list position when alphabetic is on.
	 */
	int previous_from_position = 0;
	/**
	 * To-unit spinner position to restore, applied once by spin3's listener and then reset in the
	 * same way as the from position.
	 */
	int previous_to_position = 0;
	
	/*
	 * from and to position are ratios' array's index positions. The convention is from top to bottom.
	 * 
	 * TEMPERATURE:
	 * Celsius is index 0
	 * Fahrenheit is index 1
	 * So converting Celsius to Fahrenheit = index 0 to index 1
	 */
	int from_position = 0;
	/**
	 * Index of the target unit in the category's resource and ratio arrays. It does not depend on
	 * the order in which the spinner shows the units.
	 */
	int to_position = 0;
	/**
	 * Spanned label of the selected category. It is saved as HTML and used after a rebuild to find
	 * spin1's position through mAdapter1.getPosition. An empty Spanned means no category has been
	 * stored.
	 */
	Spanned type = Html.fromHtml("");
	/**
	 * Spanned labels of the chosen from and to units. spin2 and spin3 are reselected by looking
	 * these up in their adapters, and an empty Spanned skips the reselection.
	 */
	Spanned unit_from = Html.fromHtml("");
	Spanned unit_to = Html.fromHtml("");
	/**
	 * HTML of the unit labels with the opening paragraph tag removed. Rendering cuts the shown
	 * symbol out of them: between parentheses for most units, between '>' and '<' for fuel, sound
	 * and some RF labels, and before the first comma for blood sugar.
	 */
	String myunit_from = "";
	String myunit_to = "";
	/**
	 * Raw typed input. It holds digits, at most one '.', an optional leading '-', spaces
	 * separating degrees, minutes and seconds or feet and inches, and a '|' between a fraction's
	 * numerator and denominator. Internally it always uses '.', whatever the locale.
	 */
	String x = "";
	/**
	 * Result text written by doComputations. For degree-minute-second and feet-inch targets it
	 * already contains the unit marks, which is why some render branches show y without
	 * formatNumber or a unit.
	 */
	String y = "";
	/**
	 * Display form of degree-minute-second or feet-and-inch input, built by doComputations, e.g.
	 * 12° 30' 36" or 5' 6". It is shown in place of x when the source unit is one of those.
	 */
	String z = "";
	/**
	 * Count of separator spaces in an angle input: 0 while typing degrees, 1 once minutes start, 2
	 * once seconds start. Splitting x on spaces depends on it.
	 */
	int dms_points = 0;
	/**
	 * Count of separator spaces in a feet-and-inch input: 0 while typing feet, 1 once inches
	 * start.
	 */
	int ftin_points = 0;
	/**
	 * Decimal separator shown to the user. doStartup_layout sets it to the localized comma string
	 * when the default locale formats decimals that way. It is applied only when displaying, by
	 * replacing '.' in x.
	 */
	String point = ".";
	/**
	 * Set when a '.' is typed and cleared when doClear deletes it. doNumber uses it to cap the
	 * number of decimals, and render code uses it to keep a typed trailing zero.
	 */
	boolean decimal_point = false; // used for accuracy of decimal point dynamics
	/**
	 * Set by doComputations when the target is the degree-minute-second unit (index 3 of angles).
	 * y then already holds the DMS text.
	 */
	boolean dms = false;
	/**
	 * True for the angles category (type 15). It is set by doChooseUnits and lets doComputations
	 * and doDMS handle DMS input.
	 */
	boolean angles = false;
	boolean from_dms = false; //degrees.nm to decimal degrees, true = set;
	boolean feet_inches = false; //decimal feet to feet.inches, true = set;
	/**
	 * True for the distance category (type 0), set by doChooseUnits. It enables feet-and-inch and
	 * fraction handling in doComputations, doDMS and doFraction.
	 */
	boolean distance = false;
	boolean from_feet_inches = false; //feet.inches to decimal feet, true = set;
	/**
	 * Set for fuel efficiency (type 18), either by doComputations or when '.' is the first key.
	 * Its unit labels are shown whole or cut between tags rather than between parentheses.
	 */
	boolean fuel = false;
	/**
	 * Set for sound levels (type 19). Rendering treats it like fuel.
	 */
	boolean sound = false;
	/**
	 * True after '|' has been typed in the distance category. The value is then the numerator
	 * divided by the denominator, and the input is drawn as a fraction.
	 */
	boolean fraction = false;
	/**
	 * Set when spin1 moves to a new category while not paused. The unit listeners then reset to
	 * the first unit and clear the input. The first digit or minus ends this state.
	 */
	boolean new_category = false;
	/**
	 * Last category handled by spin1's listener. doStartup_layout sets it to -1 so the callback
	 * that follows setting a new adapter counts as a change and loads the units.
	 */
	int old_position = -1;
	int old_from_position = -1;
	int old_to_position = -1;

	/**
	 * Size class from 1 to 6 computed in doStartup_layout from the screen diagonal and pixel
	 * count. It chooses text sizes, key heights and spinner heights.
	 */
	int screensize = 0;
	/**
	 * Colour scheme from 1 to 8, read from preferences. It picks the key backgrounds and the view
	 * colours.
	 */
	int design = 1;
	/**
	 * Vibration strength 1, 2 or 3, mapped to 15, 30 or 50 ms by the touch listener.
	 */
	int vibration = 3;
	/**
	 * Maximum digits after the point. doNumber uses it to limit typing, and formatNumber uses it
	 * to limit the shown decimals.
	 */
	int decimals = 4;
	/**
	 * Preference flags applied in doStartup_layout to the window's keep-screen-on and fullscreen
	 * flags.
	 */
	boolean screen_on = false;
	boolean full_screen = false;
	boolean vibration_mode = true;
	boolean language = false;		//flag for language
	boolean previous_language = false;		//flag for language
	boolean landscape = false;
	/**
	 * While true, the spinner callbacks record new positions without clearing or recomputing. It
	 * is set before each rebuild and ended by the next digit, point key, or by spin3's callback.
	 */
	boolean paused = false;			//app paused or not
	/**
	 * Stored and restored with the other state. Nothing shown here reads it otherwise.
	 */
	boolean language_paused = false;

	/**
	 * Category, from-unit and to-unit spinners. They are found again on each rebuild because
	 * setContentView replaces the views.
	 */
	Spinner spin1;
	Spinner spin2;
	Spinner spin3;

	/**
	 * Heading views. subhead2 also acts as the swap-units control.
	 */
	TextView header;
	TextView subhead1;
	TextView subhead2;
	TextView subhead3;

	/**
	 * Typefaces loaded once in onCreate: Roboto for keys and normal text, DroidSerif for the
	 * inline sup/sub fraction form, and Nutso2 for stacked fractions drawn through the afrc font
	 * feature.
	 */
	Typeface roboto;
	Typeface droidserif;
	Typeface nutso;


	/**
	 * Currency names and their rates in matching index order. They are filled from the database by
	 * doChooseUnits or from the network by getCurrencies. A null value means no currency data is
	 * available, and choosing the currency category then reports a network error.
	 */
	String[] currencies = null;
	String[] rates = null;
	/**
	 * Scratch lists that getCurrencies fills while scanning the JSON. They are cleared before each
	 * scan and copied into the arrays.
	 */
	ArrayList<String>mycurrencies = new ArrayList<String>();
	ArrayList<String>myrates = new ArrayList<String>();
	/**
	 * Timestamp in milliseconds of the last stored currency update, read from the database in
	 * doStartup_layout. It is 0 when none could be read, which forces a refresh and lets
	 * getCurrencies fill an empty table.
	 */
	long last_time = 0L;

	/**
	 * Equivalents of the typed sound level in each of the four units, computed by doAudio.
	 * doComputations picks y from it by to_position.
	 */
	String[] audio = null;
	/**
	 * Equivalents of the typed RF power in each of the six units, computed by doRF_Power.
	 */
	String[] rfp = null;


	/**
	 * Set for RF power (type 27). Its labels may lack parentheses, so rendering falls back to the
	 * text between tags.
	 */
	boolean rf_power = false;
	/**
	 * Set for blood sugar (type 31). Its unit labels are cut before the first comma, which
	 * getUnits and the spinner listeners insert in place of " de".
	 */
	boolean glucose = false;
	/**
	 * True from API 21 onward, set in doStartup_layout. It chooses the font-feature stacked
	 * fraction over the sup/sub HTML form.
	 */
	boolean stacked = false;
	/**
	 * Context for BigDecimal division: 308 significant digits with half-up rounding. Without it, a
	 * quotient that does not terminate, such as 1 divided by 3, would throw ArithmeticException.
	 */
	MathContext mc = new MathContext(308, RoundingMode.HALF_UP);

	// Vibrates on touch down according to the chosen strength, stops on touch up
	private View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Does nothing when vibration is switched off in the preferences.
			if(vibration_mode) {
				// A press starts a short pulse whose length comes from the strength preference.
				// Values outside 1 to 3 match no case and give no vibration.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					switch(vibration) {
					case 1:
						vibrator.vibrate(15L);
						break;
					case 2:
						vibrator.vibrate(30L);
						break;
					case 3:
						vibrator.vibrate(50L);
						break;
					}
				}
				// Releasing the key cancels any pulse still running.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					vibrator.cancel();
				}
			}
			// Returns false so the click and long-click listeners still receive the event.
			return false;
		}
	};

	/**
	 * Routes keypad clicks and taps on subhead2, which shares this listener. The digit mapping
	 * follows the keypad layout, e.g. convert_button1 enters 7 and convert_button10 enters 1.
	 */
	private View.OnClickListener btn1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// subhead2 is checked first because it is not a keypad button and swaps the units
			// instead of typing.
			int id = view.getId();
			if(id == R.id.convert_subhead2) {
				doSwapunits();
			} else {
				switch(id) {
				case R.id.convert_button1:
					doNumber(7);
					break;
				case R.id.convert_button2:
					doNumber(8);
					break;
				case R.id.convert_button3:
					doNumber(9);
					break;
				case R.id.convert_button4:
					doAllclear();
					break;
				case R.id.convert_button5:
					doNumber(3);
					break;
				case R.id.convert_button6:
					doNumber(4);
					break;
				case R.id.convert_button7:
					doNumber(5);
					break;
				case R.id.convert_button8:
					doNumber(6);
					break;
				case R.id.convert_button9:
					doNumber(2);
					break;
				case R.id.convert_button10:
					doNumber(1);
					break;
				case R.id.convert_button11:
					doNumber(0);
					break;
				case R.id.convert_button12:
					doDecimalpoint();
					break;
				case R.id.convert_button13:
					doClear();
					break;
				case R.id.convert_button14:
					doMinus();
					break;
				case R.id.convert_button15:
					doDMS();
					break;
				}
			}
			// After every key the output typeface is set again, since the key may have started or
			// ended fraction mode: Nutso for stacked fractions, DroidSerif for the sup/sub form,
			// and Roboto otherwise.
			if(fraction) {
				if(stacked) {
					output.setTypeface(nutso);
				} else {
					output.setTypeface(droidserif);
				}
			} else {
				output.setTypeface(roboto);
			}
		}
	};

	// Long press on a number button opens the favorite conversion for it
	private View.OnLongClickListener myLongClickHandler = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// Long press on digits 1 to 9 opens the favourite for that digit, and on the point key
			// starts a fraction. Other keys have no long-click listener set.
			switch(view.getId()) {
			case R.id.convert_button1:
				doFavorite(7);
				break;
			case R.id.convert_button2:
				doFavorite(8);
				break;
			case R.id.convert_button3:
				doFavorite(9);
				break;
			case R.id.convert_button5:
				doFavorite(3);
				break;
			case R.id.convert_button6:
				doFavorite(4);
				break;
			case R.id.convert_button7:
				doFavorite(5);
				break;
			case R.id.convert_button8:
				doFavorite(6);
				break;
			case R.id.convert_button9:
				doFavorite(2);
				break;
			case R.id.convert_button10:
				doFavorite(1);
				break;
			// The point key's long press starts a fraction rather than opening a favourite.
			case R.id.convert_button12:
				doFraction();
				break;
			}
			if(fraction) {
				if(stacked) {
					output.setTypeface(nutso);
				} else {
					output.setTypeface(droidserif);
				}
			} else {
				output.setTypeface(roboto);
			}
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the typefaces are prepared here. The layout, spinners and state come from onStart,
		// which calls doStartup_layout before any view is used.
		super.onCreate(savedInstanceState);
		// restore saved state
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}

		//Typefaces
		roboto = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf");
		// These faces are set on the output by the key listeners according to the fraction style.
		droidserif = Typeface.createFromAsset(getApplicationContext().getAssets(), "DroidSerif-Regular.ttf");
		nutso =  Typeface.createFromAsset(getApplicationContext().getAssets(), "Nutso2.otf");
		

	}

	 

	/**
	 * Name of the private SharedPreferences file that writeInstanceState and readInstanceState use
	 * for the conversion state.
	 */
	public static final String PREFERENCES_FILE="QuickConvertPrefs";




	/*
	 * Favorite unit conversion buttons
	 */
	public static final int FAV_CONVERSION_RESULT=1;
	/**
	 * Database helper. Each use creates a new one and closes it after the query.
	 */
	DatabaseHelper dh;

	/**
	 * Long-press handler for the digit keys. The database stores one "type,from,to" string per
	 * button, and "0,0,0" marks an empty slot. An empty slot, or one equal to the current
	 * conversion, opens FavConversions to choose one. Otherwise the stored positions are applied
	 * and the screen is rebuilt with the current input, e.g. "0,5,11" selects distance from unit 5
	 * to unit 11.
	 */
	public void doFavorite(int buttonNumber) {
		List<String> fav_conversions = new ArrayList<String>();
		// If the database read fails, the key does nothing.
		try {
			dh = new DatabaseHelper(QuickConvert.this);
			fav_conversions = dh.selectFavConversions();
			dh.close();
		} catch (Exception e) {
			return;
		}		
		// Button numbers are 1-based, so button 1 reads list entry 0.
		String button_conv = fav_conversions.get(buttonNumber - 1);	
		// The current conversion is written in the same format, so a long press on the favourite
		// already shown goes to the chooser to change it.
		String keep_conv = type_position + "," + from_position + "," + to_position;			
		if(button_conv.equals("0,0,0") || button_conv.equals(keep_conv)) {
		
			Intent QuickConvertIntent = new Intent().setClass(this,
			    FavConversions.class);
			Bundle extras = new Bundle();
			extras.putInt("button_number", buttonNumber);
			QuickConvertIntent.putExtras(extras);
			// The choice comes back through onActivityResult with request code
			// FAV_CONVERSION_RESULT.
			startActivityForResult(QuickConvertIntent, FAV_CONVERSION_RESULT);
			
		} else {
			try{
				// A stored string with fewer than three fields or with non-numeric parts throws
				// and is handled by the catch below.
				String[]parms = button_conv.split(",");
				type_position = Integer.parseInt(parms[0]);
				from_position = Integer.parseInt(parms[1]);
				to_position = Integer.parseInt(parms[2]);
				// The previous positions are set to the new ones before layout so the spinners
				// restore this selection rather than the old one; in alphabetical order they are
				// positions in the sorted lists, which set4Alphabetic works out.
				if(alphabetic) {
					set4Alphabetic();
				} else {
					previous_type_position = type_position;
					previous_from_position = from_position;
					previous_to_position = to_position;
				}
				// paused stops the spinner callbacks fired by the rebuild from clearing the input.
				paused = true;
				// The state is saved first because doStartup_layout reloads it through
				// readInstanceState. Without this, the new positions would be replaced by the
				// previously saved ones.
				writeInstanceState(QuickConvert.this);	
				doStartup_layout();
				// Recomputes y for the kept input under the new units.
				doComputations();
				// Refreshes myunit_from and myunit_to for the render from the previous positions
				// set above.
				getUnits(previous_from_position, previous_to_position);
				// Saved again so setOutput, which rereads the state, sees the new y and unit
				// labels.
				writeInstanceState(QuickConvert.this);
				// Draws the line from the saved state without recomputing.
				setOutput();
			} catch (Exception e){
				// A stored entry that cannot be applied is reported, the category is reset to the
				// first one, and the slot is cleared to "0,0,0" so the next long press opens the
				// chooser.
				try {
					showLongToast(getString(R.string.q_converter_null_favorite));
					spin1.setSelection(0);
					dh = new DatabaseHelper(QuickConvert.this);
					dh.updateFavConversions("0,0,0", Integer.toString(buttonNumber));
					dh.close();
				} catch (Exception dbe) {
					//Nothing to do
				}			
			}
		}

	}



	/*
	 * 
	 * Following code works out the positions for the alphabetic option
	 * of the conversion type and unit Spinners
	 * 
	 */


	protected ArrayAdapter<Spanned>mAdapter1;
	/**
	 * Adapters for the three spinners. mAdapter2 and mAdapter3 are built over the same label array
	 * in doChooseUnits.
	 */
	protected ArrayAdapter<Spanned>mAdapter2;
	protected ArrayAdapter<Spanned>mAdapter3;
	/**
	 * Category labels in display order. In alphabetical mode doStartup_layout overwrites the
	 * resource array with the sorted names.
	 */
	String[]types;

	/**
	 * pos[i] is the resource index of the category shown at spinner position i, or i itself when
	 * not alphabetical. It is sized in doStartup_layout.
	 */
	int[] pos = null;
	/**
	 * Same mapping for the units of the current category, shared by both unit spinners and rebuilt
	 * by doChooseUnits.
	 */
	int[] pos_from = null;
	boolean alphabetic = false;		//preference of presenting units alphabetically or not
	/**
	 * Sort preference at the last pause. onResume compares it with the current one and resets all
	 * spinners when it changed.
	 */
	boolean old_alphabetic = false;
	/**
	 * Fraction style at the last pause. onResume clears fraction input when the style has changed.
	 */
	boolean old_stacked = false;



	/**
	 * Turns type_position, from_position and to_position, which are resource indices, into the
	 * spinner positions they take in alphabetical order, and stores them in the previous_* fields
	 * for the spinners to restore. Category names are sorted case-insensitively after replacing a
	 * leading accented capital in French, Spanish and Portuguese, so such names sort under their
	 * plain letter; the accent is put back after sorting. It writes into pos, which
	 * doStartup_layout sizes.
	 */
	public void set4Alphabetic() {

		// Alphabetize type of conversion
		String[]unalphabetize = getResources().getStringArray(R.array.convert_types);

		// A second copy is sorted and overwritten, while unalphabetize keeps the resource order
		// for the final lookup.
		String[] alphabetize = getResources().getStringArray(R.array.convert_types);

		List<String>types_alpha = new ArrayList<String>();

		// For example, in French "Énergie" is sorted as "Energie", and in Spanish "Área" as
		// "Area".
		for(String s: alphabetize) {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")
					&& s.substring(0, 1).equals("É")) {
				s = s.replace("É", "E");
				types_alpha.add(s);
			}
			else if((Locale.getDefault().getLanguage().equalsIgnoreCase("es")
					|| Locale.getDefault().getLanguage().equalsIgnoreCase("pt"))
					&& s.substring(0, 1).equals("Á")) {
				s = s.replace("Á", "A");
				types_alpha.add(s);
			}
			else if(Locale.getDefault().getLanguage().equalsIgnoreCase("pt")
					&& s.substring(0, 1).equals("Â")) {
				s = s.replace("Â", "A");
				types_alpha.add(s);
			}
			else {
				types_alpha.add(s);
			}
		}

		// Case-insensitive order keeps lower-case initials among the capitals.
		Collections.sort(types_alpha, String.CASE_INSENSITIVE_ORDER);

		// For each sorted name, find its resource index with the accent restored, and store it as
		// pos[i] = j.
		for(int i = 0; i < types_alpha.size(); ++i) {
			for(int j = 0; j < alphabetize.length; ++j) {
				if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
					if(types_alpha.get(i).replace("Energie", "Énergie").equals(alphabetize[j])) {
						pos[i] = j;
						break;
					}
				}
				else if(Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
					if(types_alpha.get(i).replace("Area", "Área").replace("Angulos", "Ángulos").equals(alphabetize[j])) {
						pos[i] = j;
						break;
					}
				}
				else if(Locale.getDefault().getLanguage().equalsIgnoreCase("pt")) {
					if(types_alpha.get(i).replace("Area", "Área").replace("Angulos", "Ângulos").equals(alphabetize[j])) {
						pos[i] = j;
						break;
					}
				}
				else if(types_alpha.get(i).equals(alphabetize[j])) {
					pos[i] = j;
					break;
				}
			}
		}

		// The sorted names are written back with their accents, so alphabetize becomes the list
		// the spinner shows.
		for(int i = 0; i < types_alpha.size(); ++i) {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr") 
					&& types_alpha.get(i).equals("Energie")) {
				alphabetize[i] = "Énergie";
			} else if((Locale.getDefault().getLanguage().equalsIgnoreCase("es") 
					|| Locale.getDefault().getLanguage().equalsIgnoreCase("pt"))
					&& types_alpha.get(i).equals("Area")) {
				alphabetize[i] = "Área";
			} else if(Locale.getDefault().getLanguage().equalsIgnoreCase("es") 
					&& types_alpha.get(i).equals("Angulos")) {
				alphabetize[i] = "Ángulos";
			} else if(Locale.getDefault().getLanguage().equalsIgnoreCase("pt") 
					&& types_alpha.get(i).equals("Angulos")) {
				alphabetize[i] = "Ângulos";
			} else {
				alphabetize[i] = types_alpha.get(i);
			}
		}


		// The category's spinner position is the place where its resource name appears in the
		// sorted list.
		for(int i = 0; i < alphabetize.length; ++i) {
			if(alphabetize[i].equals(unalphabetize[type_position])) {
				previous_type_position = i;
				break;
			}
		}

		// Alphabetize type of unit
		String[] units = null;
		// Loads the unit labels of the current category in resource order, so that from_position
		// and to_position index them directly.
		switch(type_position) {
		case 0:
			units = getResources().getStringArray(R.array.distance);
			break;
		case 1:
			units = getResources().getStringArray(R.array.area);
			break;
		case 2:
			units = getResources().getStringArray(R.array.volume);
			break;
		case 3:
			units = getResources().getStringArray(R.array.weight);
			break;
		case 4:
			units = getResources().getStringArray(R.array.density);
			break;
		case 5:
			units = getResources().getStringArray(R.array.speed);
			break;
		case 6:
			units = getResources().getStringArray(R.array.pressure);
			break;
		case 7:
			units = getResources().getStringArray(R.array.energy);
			break;
		case 8:
			units = getResources().getStringArray(R.array.power);
			break;
		case 9:
			units = getResources().getStringArray(R.array.frequency);
			break;
		case 10:
			units = getResources().getStringArray(R.array.magflux);
			break;
		case 11:
			units = getResources().getStringArray(R.array.viscosity);
			break;
		case 12:
			units = getResources().getStringArray(R.array.temperature);
			break;
		case 13:
			units = getResources().getStringArray(R.array.heat_transfer);
			break;
		case 14:
			units = getResources().getStringArray(R.array.time);
			break;
		case 15:
			units = getResources().getStringArray(R.array.angles);
			break;
		case 16:
			units = getResources().getStringArray(R.array.data);
			break;
		case 17:			
			// Currencies have no resource array and use the loaded names. Without them the
			// category is reset to the first one and a network error is shown.
			if(currencies != null){
				units = new String[currencies.length];
				System.arraycopy(currencies, 0, units, 0, currencies.length);   
			} else {
				spin1.setSelection(0);
				showLongToast(getMyString(R.string.network_error));
				return;
			}
			break;
		case 18:
			units = getResources().getStringArray(R.array.fuel_efficiency);
			break;
		case 19:
			units = getResources().getStringArray(R.array.sound_audio);
			break;
		case 20:
			units = getResources().getStringArray(R.array.torque);
			break;
		case 21:
			units = getResources().getStringArray(R.array.force);
			break;
		case 22:
			units = getResources().getStringArray(R.array.radioactivity);
			break;
		case 23:
			units = getResources().getStringArray(R.array.radiation_absorbed);
			break;
		case 24:
			units = getResources().getStringArray(R.array.radiation_equivalent);
			break;
		case 25:
			units = getResources().getStringArray(R.array.radiation_rate);
			break;
		case 26:
			units = getResources().getStringArray(R.array.data_transfer_rate);
			break;
		case 27:
			units = getResources().getStringArray(R.array.rf_power);
			break;
		case 28:
			units = getResources().getStringArray(R.array.luminance);
			break;
		case 29:
			units = getResources().getStringArray(R.array.illuminance);
			break;					
		case 30:
			units = getResources().getStringArray(R.array.electric_current);
			break;					
		case 31:
			units = getResources().getStringArray(R.array.blood_sugar);
			break;					
		case 32:
			units = getResources().getStringArray(R.array.volume_flow);
			break;					
		case 33:
			units = getResources().getStringArray(R.array.typography);
			break;
		}


		// Sorted copy of the unit labels used to look up the spinner positions.
		List<String>units_alpha = new ArrayList<String>();

		// units stays null only for a type outside 0 to 33, and then the unit positions are left
		// unchanged.
		if(units != null) {

			Collections.addAll(units_alpha, units);

			Collections.sort(units_alpha, String.CASE_INSENSITIVE_ORDER);

			// Both units are matched by label. E.g. labels [m, cm, ft] sort to [cm, ft, m], so
			// from_position 0 (m) gives previous_from_position 2.
			for(int i = 0; i < units_alpha.size(); ++i) {
				if(units_alpha.get(i).equals(units[from_position])) {
					previous_from_position = i;
				}
				if(units_alpha.get(i).equals(units[to_position])) {
					previous_to_position = i;
				}
			}
		}
	}
	
	/**
	 * Loads the unit labels for type_position in resource order and sets unit_from, unit_to,
	 * myunit_from and myunit_to from the two given indices. No spinner is changed. Currencies are
	 * reloaded from the database, and a missing list resets the category and shows a network
	 * error.
	 */
	public void getUnits(final int position1, final int position2) {
		// Determine the unit arrays
		switch (type_position) {
			case 0:
				items = getResources().getStringArray(R.array.distance);
				break;
			case 1:
				items = getResources().getStringArray(R.array.area);
				break;
			case 2:
				items = getResources().getStringArray(R.array.volume);
				break;
			case 3:
				items = getResources().getStringArray(R.array.weight);
				break;
			case 4:
				items = getResources().getStringArray(R.array.density);
				break;
			case 5:
				items = getResources().getStringArray(R.array.speed);
				break;
			case 6:
				items = getResources().getStringArray(R.array.pressure);
				break;
			case 7:
				items = getResources().getStringArray(R.array.energy);
				break;
			case 8:
				items = getResources().getStringArray(R.array.power);
				break;
			case 9:
				items = getResources().getStringArray(R.array.frequency);
				break;
			case 10:
				items = getResources().getStringArray(R.array.magflux);
				break;
			case 11:
				items = getResources().getStringArray(R.array.viscosity);
				break;
			case 12:
				items = getResources().getStringArray(R.array.temperature);
				break;
			case 13:
				items = getResources().getStringArray(R.array.heat_transfer);
				break;
			case 14:
				items = getResources().getStringArray(R.array.time);
				break;
			case 15:
				items = getResources().getStringArray(R.array.angles);
				break;
			case 16:
				items = getResources().getStringArray(R.array.data);
				break;
			case 17:
				try {
					// Only the names are reloaded. The rates array keeps whatever doChooseUnits or
					// getCurrencies last set.
					dh = new DatabaseHelper(this);
					
					List<String> currencylist = dh.selectAllCurrencies();
					
					List<String> currencyvalues = dh.selectAllCurrency_Values();
					
					// The names are replaced only when the rates query returned a list. Otherwise
					// the names from before are kept.
					if (currencyvalues != null) {
						currencies = new String[currencylist.size()];
						
						for (int i = 0; i < currencylist.size(); i++) {
							currencies[i] = currencylist.get(i);
						}
					}
					
					dh.close();
					
				} catch (Exception e) {
					// Do nothing
				}
				
				// With no currency names from the database or from before, the category falls back
				// to the first one.
				if (currencies != null) {
					items = currencies;
				} else {
					spin1.setSelection(0);
					showLongToast(getMyString(R.string.network_error));
					return;
				}
				
				break;
			case 18:
				items = getResources().getStringArray(R.array.fuel_efficiency);
				break;
			case 19:
				items = getResources().getStringArray(R.array.sound_audio);
				break;
			case 20:
				items = getResources().getStringArray(R.array.torque);
				break;
			case 21:
				items = getResources().getStringArray(R.array.force);
				break;
			case 22:
				items = getResources().getStringArray(R.array.radioactivity);
				break;
			case 23:
				items = getResources().getStringArray(R.array.radiation_absorbed);
				break;
			case 24:
				items = getResources().getStringArray(R.array.radiation_equivalent);
				break;
			case 25:
				items = getResources().getStringArray(R.array.radiation_rate);
				break;
			case 26:
				items = getResources().getStringArray(R.array.data_transfer_rate);
				break;
			case 27:
				items = getResources().getStringArray(R.array.rf_power);
				break;
			case 28:
				items = getResources().getStringArray(R.array.luminance);
				break;
			case 29:
				items = getResources().getStringArray(R.array.illuminance);
				break;
			case 30:
				items = getResources().getStringArray(R.array.electric_current);
				break;
			case 31:
				items = getResources().getStringArray(R.array.blood_sugar);
				break;
			case 32:
				items = getResources().getStringArray(R.array.volume_flow);
				break;
			case 33:
				items = getResources().getStringArray(R.array.typography);
				break;
			default:
				break;
		}
		
		Spanned[] unit_item_array = null;
		
		// items keeps its earlier value if the type matched no case, so this check only guards the
		// very first use.
		if (items != null) {
			unit_item_array = new Spanned[items.length];
			
			for (int i = 0; i < items.length; i++) {
				unit_item_array[i] = Html.fromHtml(items[i]);
			}
			
			// position1 and position2 must be valid indices into the list, or this throws to the
			// caller.
			unit_from = unit_item_array[position1];
			// Html.toHtml wraps the text in a paragraph tag. Removing the opening tag leaves a
			// string in which render code can search for '(' or '>'.
			myunit_from = Html.toHtml(unit_from).replaceAll("<p dir=\"ltr\">", "");
			// Blood sugar units: replace " de" with a comma
			if (type_position == 31) {
				// Blood sugar labels use " de" before their qualifier; the comma put in its place
				// is where render code cuts the symbol.
				myunit_from = myunit_from.replace(" de", ",");
			}
			unit_to = unit_item_array[position2];
			myunit_to = Html.toHtml(unit_to).replaceAll("<p dir=\"ltr\">", "");
			// Blood sugar units: replace " de" with a comma
			if (type_position == 31) {
				myunit_to = myunit_to.replace(" de", ",");
			}
		}
	}
	
	/**
	 * Called by tapping subhead2. It swaps the unit indices and labels, then rewrites x into the
	 * input form the new source unit expects: a fraction becomes a decimal, decimal degrees become
	 * "d m s", DMS becomes decimal degrees, decimal feet become "f i", and feet and inches become
	 * decimal feet. Finally it recomputes, saves and rebuilds the screen.
	 */
	public void doSwapunits() { // Swaps units AND Computes current input
		// With equal units there is nothing to swap, and no digit could have been entered.
		if (from_position != to_position) {// swap only when the units differ
			
			// Swap Units
			int from_swap = from_position;
			int to_swap = to_position;
			from_position = to_swap;
			to_position = from_swap;
			
			// Swap variables
			String toswap = myunit_from;
			myunit_from = myunit_to;
			myunit_to = toswap;
			
			// After the swap the fraction unit is the target, so the typed fraction is evaluated,
			// e.g. "3|4" gives 0.75, written with twelve places as ".750000000000". A bare "3|"
			// keeps just "3".
			if (fraction) // fraction to decimal
			{
				// A trailing '|' means no denominator was typed yet.
				if (x.substring(x.length() - 1).equals("|")) {
					x = x.substring(0, x.indexOf("|"));
				} else {
					DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
					df.applyPattern("#.000000000000");
					String num = x.substring(0, x.indexOf("|"));
					String denom = x.substring(x.indexOf("|") + 1, x.length());
					x = df.format(Double.parseDouble(num) / Double.parseDouble(denom));
				}
				// Reset flag
				fraction = false;
			}
			
			// dms means the old target was DMS, which after the swap is the source, so the decimal
			// degrees in x are split into degrees, minutes and seconds.
			if (dms) // decimal degrees input to degrees minutes seconds
			{
				// The flags move with the unit: the new source is DMS, so doComputations will read
				// x as separated fields.
				dms = false; // Turn off dms flag
				from_dms = true; // Turn on from_dms flag
				
				// Check that the input has a fraction
				if (x.contains(".")) {
					// Twelve places keep the split close to the typed value before formatNumber
					// rounds it for display.
					DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
					df.applyPattern("0.000000000000");
					String d = x.substring(0, x.indexOf("."));
					String whole_minutes = "";
					String m;
					String s;
					m = "0" + x.substring(x.indexOf("."));
					
					// m is the fractional degrees as "0.xxx", and times 60 gives minutes, e.g.
					// 0.51 becomes 30.6.
					m = df.format(Double.parseDouble(m) * 60);
					if (m.contains(".")) {
						// The fractional minutes become seconds. For example, 12.51 gives m
						// 30.600000000000, so x becomes "12 30 36.000000000000".
						whole_minutes = m.substring(0, m.indexOf("."));
						// The fractional minutes become seconds. For example, 12.51 gives m
						// 30.600000000000, so x becomes "12 30 36.000000000000".
						s = m.substring(m.indexOf("."));
						s = "0" + s;
						
						s = df.format(Double.parseDouble(s) * 60);
						
						m = whole_minutes;
					} else {
						s = "0";
					}
					
					x = d + " " + m + " " + s;
					dms_points = 2; // 3 input points
				} else {
					dms_points = 0; // 1 input point
				}
			} else if (from_dms) // degrees minutes seconds input to decimal degrees
			{
				// from_dms means the old source was DMS, now the target, so the fields are merged
				// into decimal degrees.
				from_dms = false; // Turn off from_dms flag
				dms = true; // Turn on dms flag
				
				String d, m, s;
				d = "";
				m = "0";
				s = "0";
				
				// Split the input into its points
				if (dms_points == 0) {
					d = x;
				} else if (dms_points == 1) {
					String[] parts = x.split(" ");
					d = parts[0];
					m = parts[1];
				} else if (dms_points == 2) {
					String[] parts = x.split(" ");
					d = parts[0];
					m = parts[1];
					s = parts[2];
				}
				
				// Do the conversions from degrees, minutes, seconds
				// to decimal degrees
				try {
					// E.g. "12 30 36" gives (30*60 + 36)/3600 = 0.51, so x becomes 12.51. A
					// leading minus on the degrees applies to the whole angle.
					double decdeg = (Double.parseDouble(m) * 60 + Double.parseDouble(s)) / 3600;
					// The sign is taken off before adding minutes and seconds, so "-12 30" gives
					// -12.5 rather than -11.5.
					if (d.contains("-")) {
						x = Double.toString(-(Double.parseDouble(d.substring(1)) + decdeg));
					} else {
						x = Double.toString(Double.parseDouble(d) + decdeg);
					}
				} catch (Exception ex) {
					// cannot convert value to double
					x = "";
					dms_points = 0;
				}
				
				// Throw away 3 point data
				// Keep only decimal degrees
				dms_points = 0; // 1 input point
			}
			// feet and inches
			if (feet_inches) {
				// Decimal feet become "feet inches", e.g. 5.5 gives "5 6.000000000000". Input
				// without a fraction stays as plain feet.
				feet_inches = false;
				from_feet_inches = true;
				
				if (x.contains(".")) {
					DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
					df.applyPattern("#.000000000000");
					String d = x.substring(0, x.indexOf("."));
					String i = "0" + x.substring(x.indexOf("."));
					
					i = df.format(Double.parseDouble(i) * 12);
					
					x = d + " " + i;
					ftin_points = 1; // 2 input points
				} else {
					ftin_points = 0; // 1 input point
				}
			} else if (from_feet_inches) {
				// Feet and inches become decimal feet for the new source unit.
				from_feet_inches = false;
				feet_inches = true;
				
				DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
				df.applyPattern("#.000000000000");
				
				String f = "";
				String i = "0";
				
				// Split the input into feet and inches
				if (ftin_points == 0) {
					f = x;
				} else if (ftin_points == 1) {
					String[] parts = x.split(" ");
					f = parts[0];
					i = parts[1];
				}
				// Do the conversions from feet.inches to feet
				try {
					double I = Double.parseDouble(i);
					
					// Inches divided by 12 are rounded to twelve places before being added, e.g.
					// "5 6" gives 5 + 0.5 = 5.5.
					double difference = I / 12;
					double temp = Double.parseDouble(df.format(difference));
					double converted_difference;
					
					if (f.contains("-")) {
						converted_difference = -(Double.parseDouble(f.substring(1)) + temp);
					} else {
						converted_difference = temp + Double.parseDouble(f);
					}
					
					x = Double.toString(converted_difference);
					
				} catch (Exception ex) {
					// cannot convert value to double
					x = "";
					ftin_points = 0;
				}
				
				ftin_points = 0; // 1 input point
			}
			
			// Only computes when there is input left to convert.
			if (x.length() > 0) {
				// Do Computations
				doComputations();
			}
			
			// paused keeps the rebuild's spinner callbacks from clearing x. The previous positions
			// tell the rebuilt spinners which units to select.
			paused = true;
			// Save The Current position
			previous_type_position = type_position;
			previous_from_position = from_position;
			previous_to_position = to_position;
			
			// Saved before doStartup_layout because that method reloads the state from
			// preferences.
			writeInstanceState(QuickConvert.this);
			
			doStartup_layout();
			
			// Draws the converted line from the just-saved state.
			setOutput();
		}
	}
	
	/**
	 * Empties the input and result and resets every mode flag, but keeps the category and units.
	 * On large landscape screens (screensize over 4) the intro's line breaks become spaces so it
	 * fits on one line.
	 */
	public void doAllclear() { // Erase down to intro text
		
		x = "";
		y = "";
		
		// reset
		decimal_point = false;
		dms = false;
		from_dms = false;
		feet_inches = false;
		from_feet_inches = false;
		fuel = false;
		sound = false;
		fraction = false;
		rf_power = false;
		glucose = false;
		dms_points = 0;
		ftin_points = 0;
		
		// Large landscape layouts show the intro on one line.
		if (landscape && screensize > 4) {
			setOutputTexts(getString(R.string.q_converter_intro).replaceAll("<br />", " "));
		} else {
			setOutputTexts(getString(R.string.q_converter_intro));
		}
	}


    /**
     * Backspace. Removes the last character of x after undoing what it meant: a '.' clears
     * decimal_point, a '|' clears fraction, and a space lowers the DMS or feet-inch counter. If
     * that exposes a separator space at the end, the space is removed too and a toast says which
     * field was reset. The line is then redrawn with the same branches doNumber uses, and any
     * exception falls back to doAllclear.
     */
    public boolean doClear() {
        // Nothing to delete. The method still returns true like the other key handlers.
        if (x.length() == 0)
            return true;

        if (x.substring(x.length() - 1).equals(".")) {
            decimal_point = false;
        }

        if (x.substring(x.length() - 1).equals("|")) {
            fraction = false;
        }

        // Deleting a field separator takes its counter down with it.
        if (x.substring(x.length() - 1).equals(" ")) {
            // A deleted space belongs to the angle fields when dms_points is above zero, otherwise
            // to the feet-inch fields.
            if (dms_points > 0) {
                dms_points--;
            } else if (ftin_points > 0) {
                ftin_points--;
            }
        }

        // The character itself is removed only after its flag has been updated.
        x = x.substring(0, x.length() - 1);

        // Any failure while computing or cutting labels in the render below leads to a full clear
        // in the catch.
        try {
            if (x.length() > 0) {
                // E.g. with dms_points 1, deleting '3' from "12 3" leaves "12 ". The space goes
                // too, dms_points drops to 0, and since no space remains the minutes-reset toast
                // is shown.
                if (x.substring(x.length() - 1).equals(" ")) {
                    x = x.substring(0, x.length() - 1);

                    if (dms_points > 0) {
                        dms_points--;
                        if (x.contains(" ")) {
                            showLongToast(getString(R.string.seconds_reset));
                        } else {
                            showLongToast(getString(R.string.minutes_reset));
                        }
                    } else if (ftin_points > 0) {
                        ftin_points--;
                        showLongToast(getString(R.string.inches_reset));
                    }
                }
            }

            if (x.length() > 0) {
                // A lone minus has nothing to convert, so it is shown as typed.
                if (x.substring(x.length() - 1).equals("-")) {
                    output.setText(x);
                } else if (x.substring(x.length() - 1).equals(".")) {
                    doComputations();
                    if (fuel || sound) {
                        if (x.length() == 0) {
                            setOutputTexts("0" + point + "0 " + myunit_from + " = 0" + point + "0 " + myunit_to);
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<")) + " = "
                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<")));
                        }
                    } else if (glucose) {
                        // A lone '.' is shown as 0.0 on both sides.
                        if (x.length() == 1) {
                            String point = "0" + this.point + "0";
                            setOutputTexts(point + " " + myunit_from.substring(0, myunit_from.indexOf(","))
                                    + " = " + point + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(0, myunit_from.indexOf(","))
                                    + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                        }
                    } else if (rf_power) {
                        // RF power labels carry their symbol in parentheses. A label without them
                        // is read between its HTML tags.
                        String from, to;
                        if (myunit_from.contains("(")) {
                            from = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                        } else {
                            from = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                        }

                        if (myunit_to.contains("(")) {
                            to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                        } else {
                            to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                        }

                        if (x.length() == 0) {
                            // Index 5 of RF power is the logarithmic unit, for which zero has no
                            // value, so the undefined text is shown.
                            if (to_position == 5) {
                                setOutputTexts("0" + point + "0 " + from + " = " + getString(R.string.undefined) + " " + to);
                            } else {
                                setOutputTexts("0" + point + "0 " + from + " = 0" + point + "0 " + to);
                            }
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + from + " = " + formatNumber(y) + " " + to);
                        }
                    } else if (!dms && !from_dms && !feet_inches && !from_feet_inches) {
                        if (x.length() == 1) {
                            String point = "0" + this.point + "0";
                            setOutputTexts(point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                    + point + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        }
                    } else {
                        // For DMS or feet-inch input, the typed point goes into z just before its
                        // closing mark, e.g. 12° 30' 15" becomes 12° 30' 15.". A '0' is added
                        // after the point when the point directly follows a separator space.
                        if (from_dms || from_feet_inches) {
                            String point = this.point;
                            if (x.substring(x.length() - 2, x.length() - 1).equals(" ")) {
                                point = point + "0";
                            }

                            setOutputTexts(z.substring(0, z.length() - 1) + point + z.substring(z.length() - 1) + " = " + formatNumber(y) + " "
                                    + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                        }
                    }
                } else {
                    // a trailing zero after the decimal point is shown as typed, not formatted
                    boolean as_is = decimal_point && x.substring(x.length() - 1).equals("0");
                    // doComputations can set the category flags, such as fuel or glucose, so the
                    // branches below are chosen after it runs.
                    doComputations();
                    if (as_is) {
                        if (fuel || sound) {
                            // A trailing zero after the point is shown raw with only the separator
                            // localized, so "2.50" keeps its zero instead of becoming 2.5.
                            setOutputTexts((x.replace(".", point)) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                        } else if (glucose) {
                            setOutputTexts((x.replace(".", point)) + " " + myunit_from.substring(0, myunit_from.indexOf(","))
                                    + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                        } else if (rf_power) {
                            String from, to;
                            if (myunit_from.contains("(")) {
                                from = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                            } else {
                                from = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                            }

                            if (myunit_to.contains("(")) {
                                to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                            } else {
                                to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                            }

                            setOutputTexts((x.replace(".", point)) + " " + from + " = " + formatNumber(y) + " " + to);
                        } else if (!dms && !from_dms && !feet_inches && !from_feet_inches) {
                            setOutputTexts((x.replace(".", point)) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        } else {
                            if (from_dms || from_feet_inches) {
                                setOutputTexts(z + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                            } else {
                                setOutputTexts((x.replace(".", point)) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                            }
                        }
                    } else {
                        if (fuel || sound) {
                            setOutputTexts(formatNumber(x) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                        } else if (glucose) {
                            setOutputTexts(formatNumber(x) + " " + myunit_from.substring(0, myunit_from.indexOf(","))
                                    + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                        } else if (rf_power) {
                            String from, to;
                            if (myunit_from.contains("(")) {
                                from = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                            } else {
                                from = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                            }

                            if (myunit_to.contains("(")) {
                                to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                            } else {
                                to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                            }

                            setOutputTexts(formatNumber(x) + " " + from + " = " + formatNumber(y) + " " + to);
                        } else if (dms || from_dms || feet_inches || from_feet_inches || fraction) {
                            if (from_dms || from_feet_inches) {
                                setOutputTexts(z + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                            } else {
                                // Fraction input is drawn as numerator over denominator. A missing
                                // denominator shows empty in the stacked form and as 1 in the
                                // sup/sub form.
                                if (fraction) {
                                    if (stacked) {
                                        String summary;

                                        // The part from '|' onward is longer than one character
                                        // once a denominator has been typed.
                                        if ((x.substring(x.indexOf("|"))).length() > 1) {
                                            // FractionTagHandler turns the afrc element into a
                                            // FractionSpan, so "n/d" is drawn with the afrc font
                                            // feature of the Nutso face.
                                            summary = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" + x.substring(x.indexOf("|") + 1) + "</afrc>";
                                        } else {
                                            summary = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/</afrc>";
                                        }

                                        // Written to output directly rather than through
                                        // setOutputTexts, so the tag handler can be passed to
                                        // fromHtml. The four-argument form exists from API 24.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            output.setText(Html.fromHtml(summary + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                                            + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")),
                                                    Html.FROM_HTML_MODE_LEGACY, null, new FractionTagHandler()));
                                        } else {
                                            //noinspection deprecation
                                            output.setText(Html.fromHtml(summary + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                                            + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")),
                                                    null, new FractionTagHandler()));
                                        }
                                    } else {
                                        String summary;

                                        if ((x.substring(x.indexOf("|"))).length() > 1) {
                                            summary = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>" + x.substring(x.indexOf("|") + 1) + "</small></sub>";
                                        } else {
                                            summary = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>1</small></sub>";
                                        }
                                        setOutputTexts(summary + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                                + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                                    }
                                } else {
                                    setOutputTexts(formatNumber(x) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                                }
                            }
                        } else {
                            setOutputTexts(formatNumber(x) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        }
                    }
                }
            } else {
                // With the input gone, the display string is dropped and the intro is shown.
                z = "";
                if (landscape && screensize > 4) {
                    setOutputTexts(getString(R.string.q_converter_intro).replaceAll("<br />", " "));
                } else {
                    setOutputTexts(getString(R.string.q_converter_intro));
                }
            }
        } catch (Exception e) {
            // Parse or index errors while redrawing reset the whole input.
            doAllclear();
        }
        return true;
    }

    /**
     * Adds a minus when x is empty, so it can only be the first character. With equal units it is
     * refused with a toast, as doNumber does.
     */
    public boolean doMinus() {
        // A minus after other input is ignored.
        if (x.length() > 0)
            return true;

        if (from_position == to_position) {
            showLongToast(getString(R.string.q_converter_from_equals_to));
        } else {
            x = x + "-";
            output.setText(x);

            if (new_category) {
                new_category = false;
            }
        }
        return true;
    }

    /**
     * The DMS or feet-inch key adds a separator space, moving from degrees to minutes to seconds
     * (at most two spaces) or from feet to inches (one space). It does nothing on empty input,
     * right after a space or a decimal point, or unless doComputations has marked the source as
     * DMS or feet and inches.
     */
    public boolean doDMS() {
        if (x.length() != 0) {
            // Fields hold whole numbers until the last one, so a space is refused once a point has
            // been typed.
            if (!x.substring(x.length() - 1).equals(" ") && !decimal_point) {
                // angles and from_dms together mean the source is DMS. dms_points below 2 leaves
                // room for another field.
                if (angles && from_dms && dms_points < 2) {
                    x = x + " ";
                    dms_points++;
                }

                if (distance && from_feet_inches && ftin_points < 1) {
                    x = x + " ";
                    ftin_points++;
                }
            }
        }
        return true;
    }

    /**
     * Html.TagHandler for the custom afrc element. On opening it leaves a zero-width mark span at
     * the current end of the text; on closing it replaces that mark with a FractionSpan covering
     * the text in between. Other tags, including the test element written before afrc, are
     * ignored.
     */
    private static class FractionTagHandler implements Html.TagHandler {
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            // Tags are compared ignoring case.
            if (!"afrc".equalsIgnoreCase(tag)) return;

            // get length of current text
            int len = output.length();

            // SPAN_MARK_MARK keeps the zero-width span at its position while text is appended
            // after it.
            if (opening) {
                // open a fraction by keeping track of the current text length,
                // to be used later to mark start of range to be superscripted
                output.setSpan(new FractionSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                // close a fraction by getting last marked position...
                Object obj = getLast(output);
                // ...then get its position in the spanned string...
                int where = output.getSpanStart(obj);
                // ...then remove it, because we're done with it...
                output.removeSpan(obj);

                // ...then make sure it's not zero length...
                if (where != len) {
                   // ...and then set the span on the fraction
                    output.setSpan(new FractionSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Finds the most recent open mark among FractionSpans, searching from the end. It returns
         * null when none carries the mark flag.
         */
        private Object getLast(Editable text) {
            // This knows that the last returned object from getSpans()
            // will be the most recently added
            Object[] objs = text.getSpans(0, text.length(), FractionSpan.class);

            if (objs.length == 0) {
                return null;
            } else {
                for (int i=objs.length; --i >= 0;) { // backwards traversal
                    if (text.getSpanFlags(objs[i]) == Spannable.SPAN_MARK_MARK) {
                        return objs[i];
                    }
                }
                return null;
            }
        }
    }


    /**
     * Long press on the point key. In the distance category, with source index 9, no point typed
     * and no fraction yet, it appends '|' to end the numerator and draws the fraction with an
     * empty (stacked) or 1 (sup/sub) denominator. In any other case it does nothing.
     */
    public void doFraction() {
        if(distance) {
            // from_position 9 is the unit that takes fraction input, and a fraction cannot also
            // have a decimal point.
            if (from_position == 9 && !decimal_point && !fraction) {
                // add marker | (pipe) to mark end of numerator and start of denominator
                x = x + "|";
                // display user input in fractional HTML format
                if (stacked) {
                    String f = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/</afrc>";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        output.setText(Html.fromHtml(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), Html.FROM_HTML_MODE_LEGACY, null, new FractionTagHandler()));
                    } else {
                        output.setText(Html.fromHtml(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), null, new FractionTagHandler()));
                    }
                } else {
                    String f = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>1</small></sub>";
                    setOutputTexts(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                }
                // From here on, digits go into the denominator and doComputations divides.
                fraction = true;
            }
        }
    }

    /**
     * Appends a digit to x, enforces the field limits, recomputes and draws the line. It refuses
     * the digit when the units are equal (with a toast), when the decimals limit is reached, and
     * when minutes would exceed 59, seconds reach 60 or inches reach 12. A limit is checked by
     * parsing the field with the new digit appended, e.g. minutes "5" plus 9 gives 59 and is
     * allowed, while "6" plus 0 gives 60 and is refused.
     */
    public boolean doNumber(int digit) {

        // Converting a unit to itself is refused before anything is typed.
        if (from_position == to_position) {
            showLongToast(getString(R.string.q_converter_from_equals_to));
            return true;
        }
        // Disallow numbers with more than the max amount of decimals.
        if (decimal_point && x.contains(".")) {

            // d includes the point, so with decimals at 4, d reads ".1234" (length 5) after four
            // digits and a fifth is refused.
            String d = x.substring(x.lastIndexOf("."));
            if (d.length() > decimals) {

                return true;
            }
        }
        // don't allow exceeding limits
        if (x.contains(" ") && !x.substring(x.length() - 1).equals(" ")) {
            // The first space has been typed and minutes are being entered. The minutes field is
            // everything after the first space.
            if (dms_points == 1) {
                Double m = Double.parseDouble(x.substring(x.indexOf(" ")+1) + digit);
                if (m > 59) {
                    showLongToast(getString(R.string.minutes_max));
                    return true;
                } else {
                    x = x + digit;
                }
            } else if (dms_points == 2) {
                // Seconds come after the last space. For example 59.9 is allowed and 60 is not.
                Double s = Double.parseDouble(x.substring(x.lastIndexOf(" ")+1) + digit);
                if (s >= 60) {
                    showLongToast(getString(R.string.seconds_max));
                    return true;
                } else {
                    x = x + digit;
                }
            } else if (ftin_points == 1) {
                // Inches come after the space, e.g. "5 1" plus 1 gives 11 and is allowed, while
                // plus 2 gives 12 and is refused.
                Double i = Double.parseDouble(x.substring(x.indexOf(" ")+1) + digit);
                if (i >= 12) {
                    showLongToast(getString(R.string.inches_max));
                    return true;
                } else {
                    x = x + digit;
                }
            }
        } else {
            x = x + digit;
        }
        // check for trailing zero after decimal point
        boolean tz = decimal_point && x.substring(x.length() - 1).equals("0");
        // Recomputes y and the mode flags before choosing how to draw the line.
        doComputations();
        // Render errors, such as a label missing the expected '(' or ',', fall back to a full
        // clear.
        try {
            if (tz) {
                if (fuel || sound) {
                    setOutputTexts(x.replace(".", point) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                } else if (glucose) {
                    setOutputTexts(x.replace(".", point) + " " + myunit_from.substring(0, myunit_from.indexOf(",")) + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                } else if (rf_power) {
                    String f;
                    String t;
                    if (myunit_from.contains("(")) {
                        f = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                    } else {
                        f = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                    }
                    if (myunit_to.contains("(")) {
                        t = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                    } else {
                        t = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                    }
                    setOutputTexts(x.replace(".", point) + " " + f + " = " + formatNumber(y) + " " + t);
                } else if (dms || from_dms || feet_inches || from_feet_inches) {
                    if (from_dms || from_feet_inches) {
                        setOutputTexts(z + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    } else {
                        setOutputTexts(x.replace(".", point) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                    }
                } else {
                    setOutputTexts(x.replace(".", point) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                }
            } else {
                if (fuel || sound) {
                    setOutputTexts(formatNumber(x) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                } else if (glucose) {
                    setOutputTexts(formatNumber(x) + " " + myunit_from.substring(0, myunit_from.indexOf(",")) + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                } else if (rf_power) {
                    String f;
                    String t;
                    if (myunit_from.contains("(")) {
                        f = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                    } else {
                        f = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                    }
                    if (myunit_to.contains("(")) {
                        t = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                    } else {
                        t = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                    }
                    setOutputTexts(formatNumber(x) + " " + f + " = " + formatNumber(y) + " " + t);
                } else if (dms || from_dms || feet_inches || from_feet_inches || fraction) {
                    if (from_dms || from_feet_inches) {
                        setOutputTexts(z + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    } else {
                        if (fraction) {
                            if (stacked) {
                                String f = x.substring(x.indexOf("|"));
                                if (f.length() > 1) {
                                    f = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" + x.substring(x.indexOf("|") + 1) + "</afrc>";
                                } else {
                                    f = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" + "</afrc>";
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    output.setText(Html.fromHtml(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), Html.FROM_HTML_MODE_LEGACY, null, new FractionTagHandler()));
                                } else {
                                    output.setText(Html.fromHtml(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), null, new FractionTagHandler()));
                                }
                            } else {
                                String f = x.substring(x.indexOf("|"));
                                if (f.length() > 1) {
                                    f = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>" + x.substring(x.indexOf("|") + 1) + "</small></sub>";
                                } else {
                                    f = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>1</small></sub>";
                                }
                                setOutputTexts(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                            }
                        } else {
                            setOutputTexts(formatNumber(x) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                        }
                    }
                } else {
                    setOutputTexts(formatNumber(x) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                }
            }
        }catch(Exception e) {
            // Any failure while drawing clears the input and skips the flag updates below.
            doAllclear();

            return true;
        }

        // Typing ends the paused state, so later spinner changes clear or recompute again.
        if (paused) {
            paused = false;
        }
        if (new_category) {
            new_category = false;
        }

        return true;
    }

    /**
     * Adds '.' when x has at most 12 characters, no point yet, and no fraction. The line is drawn
     * first, with the localized point appended by hand because x does not hold it yet; x is
     * extended and decimal_point set afterwards.
     */
    public boolean doDecimalpoint() {
        // In all other cases the key is ignored and the method returns at the else branch.
        if (x.length() <= 12 && !decimal_point && !fraction) {
            // Degrees, minutes and seconds only take decimals on the seconds...
            if (from_dms) {
                if (dms_points < 2) {
                    showLongToast(getString(R.string.decimal_seconds));
                    return true;
                }
            }
            // ...and feet and inches only on the inches.
            if (from_feet_inches) {
                if (ftin_points < 1) {
                    showLongToast(getString(R.string.decimal_inches));
                    return true;
                }
            }
            // Flag fuel consumption, sound level, RF power and blood sugar when nothing has been entered yet.
            if (x.length() == 0) {
                // These flags are normally set by doComputations. When '.' is the first key that
                // has not run yet, so they are set here so that the branches below pick the right
                // label format.
                if (type_position == 18) {
                    fuel = true;
                }
                if (type_position == 19) {
                    sound = true;
                }
                if (type_position == 27) {
                    rf_power = true;
                }

                if (type_position == 31) {
                    glucose = true;
                }
            }
            // A failure while drawing clears the input and leaves x without the point.
            try {
                // The fuel and sound label is used whole here, in contrast with the cut between
                // tags in setOutput.
                if (fuel || sound) {
                    if (x.length() == 0) {
                        // Empty input shows "0.0 unit = 0.0 unit".
                        setOutputTexts("0" + point + "0 " + myunit_from + " = 0" + point + "0 " + myunit_to);
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                    }
                } else if (glucose) {
                    if (x.length() == 0) {
                        setOutputTexts("0" + point + "0 " + myunit_from.substring(0, myunit_from.indexOf(",")) + " = 0" + point + "0 " + myunit_to.substring(0, myunit_to.indexOf(",")));
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(0, myunit_from.indexOf(",")) + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                    }
                } else if (rf_power) {
                    String f;
                    String t;
                    if (myunit_from.contains("(")) {
                        f = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                    } else {
                        f = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                    }
                    if (myunit_to.contains("(")) {
                        t = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                    } else {
                        t = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                    }
                    if (x.length() == 0) {
                        if (to_position == 5) {
                            setOutputTexts("0" + point + "0 " + f + " = " + getString(R.string.undefined) + " " + t);
                        } else {
                            setOutputTexts("0" + point + "0 " + f + " = " + "0" + point + "0 " + t);
                        }
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + f + " = " + formatNumber(y) + " " + t);
                    }
                } else if (dms || from_dms || feet_inches || from_feet_inches) {
                    if (from_dms || from_feet_inches) {
                        // Add a zeroth decimal if needed.
                        //
                        String point = this.point;
                        // A point right after a separator space is shown as ".0", so the field
                        // never appears as a bare point.
                        if (x.substring(x.length() - 1).equals(" ")) {
                            point = point + "0";
                        }
                        setOutputTexts(z.substring(0, z.length() - 1) + point + z.substring(z.length() - 1) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                    }
                } else {
                    if (x.length() == 0) {
                        setOutputTexts("0" + point + "0 " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + "0" + point + "0 " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    }
                }
            }catch(Exception e) {
                doAllclear();

                return true;
            }

            // x gets the point only after a successful draw.
            x = x + ".";
            decimal_point = true;
        } else {
            // Input too long, already has a decimal point, or is a fraction.
            //
            return true;
        }
        if (paused) {
            paused = false;
        }
        if (new_category) {
            new_category = false;
        }

        return true;
    }

    /**
     * Called when a unit spinner changes. A trailing '.' is dropped, and a lone '-' is removed,
     * which leaves x empty. The DMS and feet-inch flags are dropped when the new units no longer
     * use index 3 of angles or index 11 of distance. Then the line is recomputed and drawn, and
     * empty input clears everything.
     */
    public void doNewoutput() {
        // builds the output line for the current input, or clears all when there is no input
        if (!x.equals("-")) {
            if (x.length() > 0) {
                String last_char = x.substring(x.length() - 1);
                if (last_char.equals(".")) {
                    // drop a trailing . (decimal point) before calculating
                    x = x.substring(0, x.length() - 1);

                }
            }
        } else {
            // x equals "-" here, so removing its last character leaves it empty and the branch
            // below clears all.
            x = x.substring(0, x.length() - 1);

        }

        // The checks below clear a mode whose unit is no longer selected, before doComputations
        // sets the flags again for the current units.
        if (x.length() > 0) {
            // reset the special modes when the selected units no longer match them
            if (from_feet_inches == true) {
                // Index 11 is the feet-and-inch unit in the distance list, matching the test in
                // doComputations.
                if (from_position != 11) {
                    // not a feet and inches to decimal feet type
                    from_feet_inches = false;
                }
            }
            if (feet_inches == true) {
                if (to_position != 11) {
                    // not a decimal feet to feet and inches type
                    feet_inches = false;
                }
            }
            // Index 3 is the DMS unit in the angle list, matching the test in doComputations.
            if (from_dms == true) {
                if (from_position != 3) {
                    // not a degrees.nm to decimal degrees type
                    from_dms = false;
                }
            }
            if (dms == true) {
                if (to_position != 3) {
                    // not a decimal degrees to degrees.nm type
                    dms = false;
                }
            }

            boolean calctest = false; // true if the input ends in 0 after a decimal point
            String lastchar = x.substring(x.length() - 1);
            if (decimal_point == true && lastchar.equals("0")) {
                calctest = true;
            }

            doComputations(); //will calculate which ever way the conversion does and is placed in  y

            if (calctest == true) {  // determines if "0" should be at the end of the x output
                if (fuel || sound) {
                    String listings = x.replace(".", point) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to;
                    setOutputTexts(listings);
                }
                // glucose
                else if (glucose) {
                    int xindex = myunit_from.indexOf(",");
                    String x_pre_str = myunit_from.substring(0, xindex);

                    int yindex = myunit_to.indexOf(",");
                    String y_pre_str = myunit_to.substring(0, yindex);
                    String listings = x.replace(".", point) + " " + x_pre_str
                            + " = " +
                            formatNumber(y) + " " + y_pre_str;
                    setOutputTexts(listings);
                }
                else if (rf_power) {
                    String pre_rf_x = "";
                    if (myunit_from.contains("(")) {
                        // if other than watts, take units of measurement from between ( )
                        pre_rf_x = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                    } else {
                        //if go down to Watts exact
                        pre_rf_x = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                    }

                    String pre_rf_y = "";

                    if (myunit_to.contains("(")) {
                        // if other than watts, take units of measurement from between ( )
                        pre_rf_y = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                    } else {
                        //if go down to Watts exact
                        pre_rf_y = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                    }


                    String x_replace_decimal = x.replace(".", point);
                    String listing = x_replace_decimal + " " + pre_rf_x + " = " + formatNumber(y) + " " + pre_rf_y;
                    setOutputTexts(listing);

                } else if (dms || from_dms || feet_inches || from_feet_inches) {
                    // With a DMS or feet-inch target, y already holds the marks, so it is shown
                    // without a unit. With a DMS or feet-inch source, z is shown in place of x.
                    String replace_point = null;
                    if (!from_dms && !from_feet_inches) {
                        replace_point = x.replace(".", point);
                        int new_index = myunit_from.indexOf("(");
                        String x_pre_str = myunit_from.substring(new_index + 1, myunit_from.lastIndexOf(")"));
                        setOutputTexts(replace_point + " " + x_pre_str + " = " + y);
                    } else {
                        replace_point = z;
                        int new_index = myunit_to.indexOf("(");
                        String y_pre_str = myunit_to.substring(new_index + 1, myunit_to.lastIndexOf(")"));
                        setOutputTexts(replace_point + " = " + formatNumber(y) + " " + y_pre_str);
                    }
                } else {
                    int new_index = myunit_from.indexOf("(");
                    String x_pre_str = myunit_from.substring(new_index + 1, myunit_from.lastIndexOf(")"));

                    int yindex = myunit_to.indexOf("(");
                    String y_pre_str = myunit_to.substring(yindex + 1, myunit_to.lastIndexOf(")"));
                    String replace_point = x.replace(".", point);
                    String line = replace_point + " " + x_pre_str + " = " + formatNumber(y) + " " + y_pre_str;
                    setOutputTexts(line);
                }
            } else {
                if (fuel || sound) {
                    String listings = formatNumber(x) + " " + myunit_from + " = " +
                            formatNumber(y) + " " + myunit_to;
                    setOutputTexts(listings);
                }
                // glucose
                else if (glucose) {
                    int xindex = myunit_from.indexOf(",");
                    String x_pre_str = myunit_from.substring(0, xindex);

                    int yindex = myunit_to.indexOf(",");
                    String y_pre_str = myunit_to.substring(0, yindex);
                    String listings = formatNumber(x) + " " + x_pre_str
                            + " = " +
                            formatNumber(y) + " " + y_pre_str;
                    setOutputTexts(listings);
                }
                else if (rf_power) {
                    String pre_rf_x = "";
                    if (myunit_from.contains("(")) {
                        // if other than watts, take units of measurement from between ( )
                        pre_rf_x = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                    } else {
                        //if go down to Watts exact
                        pre_rf_x = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                    }

                    String pre_rf_y = "";

                    if (myunit_to.contains("(")) {
                        // if other than watts, take units of measurement from between ( )
                        pre_rf_y = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                    } else {
                        //if go down to Watts exact
                        pre_rf_y = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                    }


                    String x_replace_decimal = formatNumber(x);
                    String listing = x_replace_decimal + " " + pre_rf_x + " = " + formatNumber(y) + " " + pre_rf_y;
                    setOutputTexts(listing);
                } else if (dms || from_dms || feet_inches || from_feet_inches || fraction){ // includes dms & fraction
                    // Fraction and DMS-target cases show x in a special form. A DMS or feet-inch
                    // source shows z instead.
                    String replace_point = null;
                    if (!from_dms && !from_feet_inches) {
                        // The fraction is drawn in the form chosen by stacked, with the same
                        // markup as doNumber.
                        if(fraction) {
                            if (stacked) {
                                String html_fraction = "";
                                    if(x.substring(x.indexOf("|")).length() >1) {
                                        String fraction1 = x.substring(0, x.indexOf("|"));
                                        String fraction2 = x.substring(x.indexOf("|") + 1);
                                        html_fraction = "<test><afrc>" + fraction1 + "/" + fraction2 + "</afrc>";
                                    } else {
                                        String fraction1 = x.substring(0, x.indexOf("|"));
                                        String fraction2 = "";
                                        html_fraction = "<test><afrc>" + fraction1 + "/" + fraction2 + "</afrc>";
                                    }
                                // The four-argument fromHtml with a mode flag exists only from API 24.
                                // Older releases take the deprecated three-argument form with the
                                // same image getter and tag handler. This branch writes to output
                                // directly, not through setOutputTexts, so that the tag handler is
                                // used.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    output.setText(Html.fromHtml(html_fraction + " "+
                                                    myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +" = "
                                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")),
                                            Html.FROM_HTML_MODE_LEGACY, null, new FractionTagHandler()));
                                } else {
                                    //noinspection deprecation
                                    output.setText(Html.fromHtml(html_fraction + " "+
                                                    myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +" = "
                                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")),
                                            null, new FractionTagHandler()));
                                }
                            } else { // superscript/subscript version
                                String html_fraction = "";
                                if(x.substring(x.indexOf("|")).length() >1) {
                                    String fraction1 = x.substring(0, x.indexOf("|"));
                                    String fraction2 = x.substring(x.indexOf("|") + 1);
                                    html_fraction = "<sup><small>" + fraction1 + "</small></sup><small>&frasl;</small><sub><small>" + fraction2 + "</small></sub>";
                                } else {
                                    String fraction1 = x.substring(0, x.indexOf("|"));
                                    html_fraction = "<sup><small>" + fraction1 + "</small></sup><small>&frasl;</small><sub><small>" + "1" + "</small></sub>" ;
                                }
                                int new_index = myunit_from.indexOf("(");
                                String x_pre_str = myunit_from.substring(new_index + 1, myunit_from.lastIndexOf(")"));

                                int yindex = myunit_to.indexOf("(");
                                String y_pre_str = myunit_to.substring(yindex + 1, myunit_to.lastIndexOf(")"));
                                String line = html_fraction + " " + x_pre_str + " = " + formatNumber(y) + " " + y_pre_str;
                                setOutputTexts(line);
                            }
                        } else { // dms
                            int new_index = myunit_from.indexOf("(");
                            String x_pre_str = myunit_from.substring(new_index + 1, myunit_from.lastIndexOf(")"));
                            replace_point = formatNumber(x);
                            String line = replace_point + " " + x_pre_str + " = " + y;
                            setOutputTexts(line);
                        }
                    } else {
                        replace_point = z;
                        int new_index = myunit_to.indexOf("(");
                        String y_pre_str = myunit_to.substring(new_index + 1, myunit_to.lastIndexOf(")"));
                        setOutputTexts(replace_point + " = " + formatNumber(y) + " " + y_pre_str);
                    }
                }
                else {
                    int new_index = myunit_from.indexOf("(");
                    String x_pre_str = myunit_from.substring(new_index + 1, myunit_from.lastIndexOf(")"));

                    int yindex = myunit_to.indexOf("(");
                    String y_pre_str = myunit_to.substring(yindex + 1, myunit_to.lastIndexOf(")"));
                    String replace_point = formatNumber(x);
                    String line = replace_point + " " + x_pre_str + " = " + formatNumber(y) + " " + y_pre_str;
                    setOutputTexts(line);
                }
            }
        } else { // All clear
            // No input is left after dropping a trailing point or minus.
            doAllclear();
        }
    }

	/**
	 * Converts x between units of the type chosen by type_position and writes the text result to y.
	 *
	 *  This is where the computations are performed. It searches through the arrays and uses the values
	 *  to determine the conversion factor and the output required. It also handles the special cases
	 *  as well as the more common ones. 
	 **/
	public void doComputations() {
		// Any failure, such as a partial input like "-" that BigDecimal cannot parse or a missing
		// rates array, ends in doAllclear.
		try {
			// Ratios are strings in resource order. For most categories the result is x *
			// ratio[from] / ratio[to], so each ratio is that unit's size in a shared base unit: x
			// from-units is x * ratio[from] base units, which is x * ratio[from] / ratio[to]
			// target units.
			String[] usedRatios = null;
			
			switch(type_position) {
			case 0:
				usedRatios = getResources().getStringArray(R.array.distance_ratios);
				break;
			case 1:
				usedRatios = getResources().getStringArray(R.array.area_ratios);
				break;
			case 2:
				usedRatios = getResources().getStringArray(R.array.volume_ratios);
				break;
			case 3:
				usedRatios = getResources().getStringArray(R.array.weight_ratios);
				break;
			case 4:
				usedRatios = getResources().getStringArray(R.array.density_ratios);
				break;
			case 5:
				usedRatios = getResources().getStringArray(R.array.speed_ratios);
				break;
			case 6:
				usedRatios = getResources().getStringArray(R.array.pressure_ratios);
				break;
			case 7:
				usedRatios = getResources().getStringArray(R.array.energy_ratios);
				break;
			case 8:
				usedRatios = getResources().getStringArray(R.array.power_ratios);
				break;
			case 9:
				usedRatios = getResources().getStringArray(R.array.frequency_ratios);
				break;
			case 10:
				usedRatios = getResources().getStringArray(R.array.magflux_ratios);
				break;
			case 11:
				usedRatios = getResources().getStringArray(R.array.viscosity_ratios);
				break;
			case 12:
				usedRatios = getResources().getStringArray(R.array.temperature_ratios);
				break;
			case 13:
				usedRatios = getResources().getStringArray(R.array.heat_transfer_ratios);
				break;
			case 14:
				usedRatios = getResources().getStringArray(R.array.time_ratios);
				break;
			case 15:
				usedRatios = getResources().getStringArray(R.array.angles_ratios);
				break;
			case 16:
				usedRatios = getResources().getStringArray(R.array.data_ratios);
				break;
			case 17:
				// Currency rates come from the loaded array. If it is null this throws and the
				// input is cleared.
				usedRatios = new String[rates.length];
				System.arraycopy(rates, 0, usedRatios, 0, rates.length);
				break;
			case 18:
				usedRatios = getResources().getStringArray(R.array.fuel_efficiency_ratios);
				break;
			case 19:
				// Sound and RF power compute the equivalents in every unit at once from x. A
				// switch further down picks the target one from the array this fills.
				usedRatios = doAudio(x, from_position);
				break;
			case 20:
				usedRatios = getResources().getStringArray(R.array.torque_ratios);
				break;
			case 21:
				usedRatios = getResources().getStringArray(R.array.force_ratios);
				break;
			case 22:
				usedRatios = getResources().getStringArray(R.array.radioactivity_ratios);
				break;
			case 23:
				usedRatios = getResources().getStringArray(R.array.radiation_absorbed_ratios);
				break;
			case 24:
				usedRatios = getResources().getStringArray(R.array.radiation_equivalent_ratios);
				break;
			case 25:
				usedRatios = getResources().getStringArray(R.array.radiation_rate_ratios);
				break;
			case 26:
				usedRatios = getResources().getStringArray(R.array.data_transfer_rate_ratios);
				break;
			case 27:
				// Fills rfp, which the RF branch below reads by to_position.
				usedRatios = doRF_Power(x, from_position);
				break;
			case 28:
				usedRatios = getResources().getStringArray(R.array.luminance_ratios);
				break;
			case 29:
				usedRatios = getResources().getStringArray(R.array.illuminance_ratios);
				break;
			case 30:
				usedRatios = getResources().getStringArray(R.array.electric_current_ratios);
				break;
			case 31:
				usedRatios = getResources().getStringArray(R.array.blood_sugar_ratios);
				break;
			case 33:
				usedRatios = getResources().getStringArray(R.array.typography_ratios);
				break;
			case 32:
				usedRatios = getResources().getStringArray(R.array.volume_flow_ratios);
				break;
			}
			
			/*
			 * Temperature scales have offsets as well as ratios, so every pair of scales is handled on its own.
			 */
			if(type_position == 12) {
				
				// Temperature scales have offsets, so each ordered pair of the eight scales
				// (indices 0 to 7) has its own branch, and equal indices match none and leave y
				// unchanged. Most branches subtract the source offset, multiply by
				// ratio[from]/ratio[to] and add the target offset, e.g. from 1 to 0, x is reduced
				// by 32 before scaling. Index 6 counts downward, so its branches subtract from a
				// fixed point, and several pairs with indices 4 to 7 use fixed fractions such as
				// 15/8 instead of the ratio array.
				if(from_position == 0 && to_position == 1)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("32")))
							.toPlainString();
				
				else if(from_position == 0 && to_position == 2)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("273.15")))
							.toPlainString();
				
				else if(from_position == 0 && to_position == 3)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("491.67")))
							.toPlainString();
				
				else if(from_position == 0 && to_position == 4)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
								.divide(new BigDecimal(usedRatios[to_position]),mc)))
								.toPlainString();

				else if(from_position == 0 && to_position == 5)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("7.5")))
							.toPlainString();
				
				else if(from_position == 0 && to_position == 6)
					y = (new BigDecimal("100").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 0 && to_position == 7)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 1 && to_position == 0)
					y = (new BigDecimal(x).subtract(new BigDecimal("32")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 1 && to_position == 2)
					y = (new BigDecimal(x).subtract(new BigDecimal("32")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("273.15")))
							.toPlainString();
				
				else if(from_position == 1 && to_position == 3)
					y = (new BigDecimal(x).subtract(new BigDecimal("32")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("491.67")))
							.toPlainString();
				
				else if(from_position == 1 && to_position == 4)
					y = (new BigDecimal(x).subtract(new BigDecimal("32")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 1 && to_position == 5)
					y = (new BigDecimal(x).subtract(new BigDecimal("32")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("7.5")))
							.toPlainString();
				
				else if(from_position == 1 && to_position == 6)
					y = (new BigDecimal("212").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 1 && to_position == 7)
					y = (new BigDecimal(x).subtract(new BigDecimal("32")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 2 && to_position == 0)
					y = (new BigDecimal(x).subtract(new BigDecimal("273.15")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 2 && to_position == 1)
					y = (new BigDecimal(x).subtract(new BigDecimal("273.15")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("32")))
							.toPlainString();
				
				else if(from_position == 2 && to_position == 3)
					y = (new BigDecimal(x).subtract(new BigDecimal("273.15")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("491.67")))
							.toPlainString();
				
				else if(from_position == 2 && to_position == 4)
					y = (new BigDecimal(x).subtract(new BigDecimal("273.15")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 2 && to_position == 5)
					y = (new BigDecimal(x).subtract(new BigDecimal("273.15")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("7.5")))
							.toPlainString();
				
				else if(from_position == 2 && to_position == 6)
					y = (new BigDecimal("373.15").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 2 && to_position == 7)
					y = (new BigDecimal(x).subtract(new BigDecimal("273.15")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 3 && to_position == 0)
					y = (new BigDecimal(x).subtract(new BigDecimal("491.67")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 3 && to_position == 1)
					y = (new BigDecimal(x).subtract(new BigDecimal("491.67")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("32")))
							.toPlainString();
				
				else if(from_position == 3 && to_position == 2)
					y = (new BigDecimal(x).subtract(new BigDecimal("491.67")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("273.15")))
							.toPlainString();
				
				else if(from_position == 3 && to_position == 4)
					y = (new BigDecimal(x).subtract(new BigDecimal("491.67")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 3 && to_position == 5)
					y = Double.toString(((Double.parseDouble(x) - 491.67) * Double.parseDouble(usedRatios[from_position]) / 
							Double.parseDouble(usedRatios[to_position]) + 7.5));
				
				else if(from_position == 3 && to_position == 6)
					y = (new BigDecimal("671.67").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 3 && to_position == 7)
					y = (new BigDecimal(x).subtract(new BigDecimal("491.67")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 4 && to_position == 0)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 4 && to_position == 1)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("32")))
							.toPlainString();
				
				else if(from_position == 4 && to_position == 2)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("273.15")))
							.toPlainString();
				
				else if(from_position == 4 && to_position == 3)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("491.67")))
							.toPlainString();
				
				else if(from_position == 4 && to_position == 5)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("7.5")))
							.toPlainString();
				
				else if(from_position == 4 && to_position == 6)
					y = (new BigDecimal("80").subtract(new BigDecimal(x))
							.multiply(new BigDecimal("15").divide(new BigDecimal("8"),mc)))
							.toPlainString();
				
				else if(from_position == 4 && to_position == 7)
					y = (new BigDecimal(x)
							.multiply(new BigDecimal("33").divide(new BigDecimal("80"),mc)))
							.toPlainString();
				
				else if(from_position == 5 && to_position == 0)
					y = (new BigDecimal(x).subtract(new BigDecimal("7.5")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 5 && to_position == 1)
					y = (new BigDecimal(x).subtract(new BigDecimal("7.5")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("32")))
							.toPlainString();
				
				else if(from_position == 5 && to_position == 2)
					y = (new BigDecimal(x).subtract(new BigDecimal("7.5")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("273.15")))
							.toPlainString();
				
				else if(from_position == 5 && to_position == 3)
					y = (new BigDecimal(x).subtract(new BigDecimal("7.5")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("491.67")))
							.toPlainString();
				
				else if(from_position == 5 && to_position == 4)
					y = (new BigDecimal(x).subtract(new BigDecimal("7.5")).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 5 && to_position == 6)
					y = (new BigDecimal("60").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 5 && to_position == 7)
					y = (new BigDecimal(x).subtract(new BigDecimal("7.5"))
							.multiply(new BigDecimal("22").divide(new BigDecimal("35"),mc)))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 0)
					y = (new BigDecimal("100").subtract(new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc))))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 1)
					y = (new BigDecimal("212").subtract(new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc))))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 2)
					y = (new BigDecimal("373.15").subtract(new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc))))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 3)
					y = (new BigDecimal("671.67").subtract(new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc))))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 4)
					y = (new BigDecimal("80").subtract((new BigDecimal(x).multiply(new BigDecimal("8").divide(new BigDecimal("15"),mc)))))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 5)
					y = (new BigDecimal("60").subtract((new BigDecimal(x).multiply(new BigDecimal("7").divide(new BigDecimal("20"),mc)))))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 7)
					y = (new BigDecimal("33").subtract((new BigDecimal(x).multiply(new BigDecimal("11").divide(new BigDecimal("50"),mc)))))
							.toPlainString();
				
				else if(from_position == 7 && to_position == 0)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 7 && to_position == 1)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("32")))
							.toPlainString();
				
				else if(from_position == 7 && to_position == 2)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("273.15")))
							.toPlainString();
				
				else if(from_position == 7 && to_position == 3)
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("491.67")))
							.toPlainString();
				
				else if(from_position == 7 && to_position == 4)
					y = (new BigDecimal(x)
							.multiply(new BigDecimal("80").divide(new BigDecimal("33"),mc)))
							.toPlainString();
				
				else if(from_position == 7 && to_position == 5)
					y = (new BigDecimal(x)
							.multiply(new BigDecimal("35").divide(new BigDecimal("22"),mc)).add(new BigDecimal("7.5")))
							.toPlainString();
				
				else if(from_position == 7 && to_position == 6)
					y = (new BigDecimal("33").subtract(new BigDecimal(x))
							.multiply(new BigDecimal("50").divide(new BigDecimal("11"),mc)))
							.toPlainString();
			}
			else if(distance) {
				// Distance: source index 11 takes feet-and-inch input, target index 11 produces
				// feet and inches, fraction handles "n|d" input, and all other cases use the plain
				// ratio product in doubles.
				if(usedRatios != null) {
					// Input is "feet" or "feet inches". z shows it as 5' 6", and the value becomes
					// decimal feet before the ratio is applied, e.g. "5 6" gives 5.5, then 5.5 *
					// ratio[11] / ratio[to].
					if(from_position == 11) {
						// Twelve places limit the inch fraction before it is added to the feet.
						DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ENGLISH);
						decimalFormat.applyPattern("#.000000000000");
						from_feet_inches = true;
						String inches = "0";
						String feet = "";
						
						//Feet and inches are separated by a space in the input
						if(ftin_points == 0) {
							feet = x;
						}
						else if(ftin_points == 1) {
							String[] splitData = x.split(" ");
							feet = splitData[0];
							inches = splitData[1];
						}
						// z is what the renderers show in place of x for this source unit.
						z = formatNumber(feet) + "' " + formatNumber(inches) + "\"";
						double d =  Double.parseDouble(decimalFormat.format(Double.parseDouble(inches)/12));
						
						String s1;
						// A leading minus applies to the whole length, so "-5 6" gives -5.5 rather
						// than -4.5.
						if(!feet.contains("-"))
							s1 = Double.toString(Double.parseDouble(feet) + d);
						else {
							s1 = Double.toString(-(Double.parseDouble(feet.substring(1)) + d));
						}
						
						s1 = Double.toString(Double.parseDouble(s1) * Double.parseDouble(usedRatios[from_position])
								/ Double.parseDouble(usedRatios[to_position]));
						y = s1;
					}
					else if(to_position == 11) {
						// Target in feet and inches: the decimal result is split at the point, and
						// the fraction times 12 gives the inches, e.g. 5.5 gives 5' 6".
						String s1 = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position]).
								divide(new BigDecimal(usedRatios[to_position]), mc))).toPlainString();
						
						String inches = "0";
						String feet = "0";
						
						//Further discrimination of the entity between foot and inch
						if(s1.contains(".")) {
							// Cutting at the point truncates toward zero, so the feet keep the
							// sign of a negative result.
							feet = s1.substring(0,s1.indexOf("."));
							inches = Double.toString(12 * Double.parseDouble("0".concat(s1.substring(s1.indexOf(".")))));
						}
						else {
							feet = s1;
						}
						
						// Inches that formatNumber rounds to 12 are carried into the feet, e.g.
						// with four decimals 5.99999 ft becomes 6' 0".
						if(formatNumber(inches).equals("12")) {
							feet = Double.toString( Double.parseDouble(feet) + 1);
							inches = "0";
						}
						
						// feet_inches tells the renderers that y already holds its marks.
						y = formatNumber(feet) + "' " + formatNumber(inches) + "\"";
						feet_inches = true;
					}
					else if(fraction) {
						// Fraction input: "n|" alone uses n, otherwise n divided by d rounded to
						// twelve places, e.g. "3|4" gives 0.75, which is then scaled by the ratio.
						double conversion = 0;
						String s;
						//This condition handles for dismissing the user's pipe input
						if(x.substring(x.length() - 1).equals("|")) {
							s = x.substring(0, x.indexOf("|")); 
							conversion = Double.parseDouble(s);
						}
						else {
							DecimalFormat decimal = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ENGLISH);
							decimal.applyPattern("#.000000000000");
							String s2 = x.substring(0, x.indexOf("|"));
							String s3 = x.substring(x.indexOf("|") + 1);
							
							conversion = Double.parseDouble(decimal.format(Double.parseDouble(s2)/Double.parseDouble(s3)));
						}
						conversion = conversion * Double.parseDouble(usedRatios[from_position]) / 
								Double.parseDouble(usedRatios[to_position]);
						y = Double.toString(conversion);
					}
					else {
						// Plain distance conversion in double precision.
						y = Double.toString(Double.parseDouble(x) * Double.parseDouble(usedRatios[from_position]) / Double.parseDouble(usedRatios[to_position]));
					}
				}
			}
			else if(angles) {
				// Angles: source index 3 takes DMS input, target index 3 produces DMS, and other
				// pairs use the BigDecimal ratio product.
				if(usedRatios != null) {
					// Input is "d", "d m" or "d m s", split by the dms_points count.
					if(from_position == 3) {
						from_dms = true;
						String degrees = "";
						String minutes = "0";
						String seconds = "0";
						if(dms_points == 0) {
							degrees = x;
						}
						else if(dms_points == 1) {
							String[] splitData = x.split(" ");
							degrees = splitData[0];
							minutes = splitData[1];
						}
						else if(dms_points == 2) {
							String[] splitData = x.split(" ");
							degrees = splitData[0];
							minutes = splitData[1];
							seconds = splitData[2];
						}
						// z shows the fields with degree, minute and second marks, e.g. 12° 30'
						// 36".
						z = formatNumber(degrees) + "\u00B0 " + formatNumber(minutes) + "' " + formatNumber(seconds) + "\"";
						
						String s1;
						// E.g. "12 30 36" gives 12 + (60*30 + 36)/3600 = 12.51 degrees.
						double d = (60 * Double.parseDouble(minutes) + Double.parseDouble(seconds))/3600;
						if(!degrees.contains("-"))
							s1 = Double.toString(Double.parseDouble(degrees) + d);
						else {
							s1 = Double.toString(-(Double.parseDouble(degrees.substring(1)) + d));
						}
						
						// The degree value is divided by ratio[to] alone; ratio[3] is not applied
						// on this path.
						s1 = Double.toString(Double.parseDouble(s1) / Double.parseDouble(usedRatios[to_position]));
						y = s1;
					}
					else if(to_position == 3) {
						String s1;
						// Converts to the DMS unit's scale first, then splits into fields.
						s1 = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position]).
								divide(new BigDecimal(usedRatios[to_position]), mc))).toPlainString();
						
						String degrees = "0";
						String minutes = "0";
						String seconds = "0";
						BigDecimal tempMinutes;
						BigDecimal tempSeconds;
						
						//Further discrimination of the entity between degrees, minutes and seconds
						if(s1.contains(".")) {
							// E.g. 12.51 degrees: the fraction 0.51 times 3600 is 1836 seconds;
							// 1836 mod 60 leaves 36 seconds, and (1836 - 36)/60 gives 30 minutes,
							// so y is 12° 30' 36".
							degrees = s1.substring(0,s1.indexOf("."));
							minutes = "0".concat(s1.substring(s1.indexOf(".")));
							tempMinutes = new BigDecimal(minutes).multiply(new BigDecimal("3600"));
							tempSeconds = tempMinutes.remainder(new BigDecimal("60"), mc);
							tempMinutes = tempMinutes.subtract(tempSeconds).divide(new BigDecimal("60"), mc);
							
							// A full 60 seconds or minutes is carried into the next field.
							if(tempSeconds.compareTo(new BigDecimal("60")) == 0) {
								tempMinutes = tempMinutes.add(BigDecimal.ONE);
								tempSeconds = BigDecimal.ZERO;
							}
							if(tempMinutes.compareTo(new BigDecimal("60")) == 0) {
								degrees = (new BigDecimal(degrees)).add(BigDecimal.ONE).toPlainString();
								tempMinutes = BigDecimal.ZERO;
							}
							
							degrees = formatNumber(degrees);
							
							minutes = tempMinutes.toPlainString();
							minutes = formatNumber(minutes);
							
							seconds = tempSeconds.toPlainString();
							seconds = formatNumber(seconds);
							
							y = degrees + "\u00B0 " + minutes + "' " + seconds + "\"";
						}
						else
							y = formatNumber(s1) + "\u00B0 0' 0\"";
						// dms tells the renderers that y already contains its marks.
						dms = true;
					}
					else {
						y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position]).
								divide(new BigDecimal(usedRatios[to_position]), mc))).toPlainString();
					}
				}
			}
			else if(type_position == 17 || type_position == 33) {
				// Currency and typography use the opposite direction, ratio[to] / ratio[from], so
				// their ratios count units per base unit, e.g. rates 1 and 0.9 turn 10 into 9.
				y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[to_position]).
						divide(new BigDecimal(usedRatios[from_position]), mc))).toPlainString();
			}
			else if(type_position == 18) {
				// fuel mixes direct and reciprocal units, so doFuel_efficiency goes through a
				// common value instead of a single ratio.
				fuel = true;
				y = doFuel_efficiency(Double.parseDouble(x), usedRatios, from_position, to_position);
			}
			else if(type_position == 19) {
				
				sound = true;
				
				// Picks the target from the array that doAudio filled during the usedRatios switch
				// above. That order is required.
				switch(to_position) {
				case 0:
					y = audio[0];
					break;
				case 1:
					y = audio[1];
					break;
				case 2:
					y = audio[2];
					break;
				case 3:
					y = audio[3];
					break;
				}
			}
			else if(type_position == 25) {
				// Radiation rates also use ratio[to] / ratio[from], computed in doubles.
				y = Double.toString(Double.parseDouble(x) * Double.parseDouble(usedRatios[to_position] ) 
						/ Double.parseDouble(usedRatios[from_position]));
			}
			else if(type_position == 27) {
				rf_power = true;
				
				switch(to_position) {
				case 0:
					y = rfp[0];
					break;
				case 1:
					y = rfp[1];
					break;
				case 2:
					y = rfp[2];
					break;
				case 3:
					y = rfp[3];
					break;
				case 4:
					y = rfp[4];
					break;
				case 5:
					// Zero power has no logarithm, so the undefined text is shown instead of
					// rfp[5].
					if(Double.parseDouble(x) == 0)
						y = getString(R.string.undefined);
					else
						y = rfp[5];
					break;
				}
			}
			else {
				// glucose only changes how the labels are cut; the arithmetic is the common ratio
				// product.
				if(type_position == 31)
					glucose = true;
				if(usedRatios != null) {
					// The general case: BigDecimal keeps exact decimal ratios, and mc bounds the
					// division.
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position]).
							divide(new BigDecimal(usedRatios[to_position]), mc))).toPlainString();
				}
			}
		}
		catch(Exception e) {
			//Do all clear
			doAllclear();
		}
	}

	/**
	 * Among its conversions, this class provides the mathematical functions for:
	 *
	 * Fuel Efficiency between various units
	 * Audio levels: (volume)
	 * dB |    dBv    |    dBu    |  dBfs
	 * into volts (and sets of related values)
	 * RF Power
	 * picoWatt, nanoWatt, microWatt, milliWatt, Watt  and  dBm
	 */

	//The main method for Fuel Efficiency measurements
	public String doFuel_efficiency(double value, String[] fe, int from, int to){
		// Converts value to an intermediate figure (named mpg) and then to the target. Indices 0,
		// 7, 8, 10 and 11 scale by fe[i]; indices 1 to 6 are reciprocal, so fe[i] is divided by
		// the value; index 9 divides by fe[9] on the way in and multiplies on the way out. E.g. if
		// fe[1] were 200, a value of 8 at index 1 gives mpg 25, and index 1 as target turns 25
		// back into 8.
		double mpg=0.0;
		switch (from){
            case 0: mpg=value*Double.parseDouble(fe[0]);
                break;

            case 1: mpg=Double.parseDouble(fe[1])/value;
                break;

            case 2: mpg = Double.parseDouble(fe[2])/value;
                break;

            case 3: mpg = Double.parseDouble(fe[3])/value;
                break;

            case 4: mpg = Double.parseDouble(fe[4])/value;
                break;

            case 5: mpg = Double.parseDouble(fe[5])/value;
                break;

            case 6: mpg = Double.parseDouble(fe[6])/value;
                break;

            case 7: mpg = value * Double.parseDouble(fe[7]);
                break;

            case 8:mpg = value * Double.parseDouble(fe[8]);
                break;

            case 9: mpg = value / Double.parseDouble(fe[9]);
                break;

            case 10: mpg = value * Double.parseDouble(fe[10]);
                break;

            case 11: mpg = value * Double.parseDouble(fe[11]);
                break;
		}
		// An index outside 0 to 11 leaves mpg at 0 on the way in, or value unchanged on the way
		// out.
		switch (to){
            case 0: value = mpg/Double.parseDouble(fe[0]);
                break;
            case 1: value = Double.parseDouble(fe[1])/mpg;
                break;
            case 2: value = Double.parseDouble(fe[2])/mpg;
                break;
            case 3: value = Double.parseDouble(fe[3])/mpg;
                break;
            case 4: value = Double.parseDouble(fe[4])/mpg;
                break;
            case 5: value = Double.parseDouble(fe[5])/mpg;
                break;
            case 6: value = Double.parseDouble(fe[6])/mpg;
                break;
            case 7: value = mpg/Double.parseDouble(fe[7]);
                break;
            case 8: value = mpg/Double.parseDouble(fe[8]);
                break;
            case 9: value =  mpg * Double.parseDouble(fe[9]);
                break;
            case 10: value = mpg/Double.parseDouble(fe[10]);
                break;
            case 11: value = mpg/Double.parseDouble(fe[11]);
                break;
		}
		// A zero value for a reciprocal unit divides by zero and yields an infinite double rather
		// than an exception.
		return Double.toString(value);
	}

	//The main method for the Audio measurements dB, into a set of values and back again
	//It returns a set of equivalent values
	public String[] doAudio(String value, int from){

		// Builds all four equivalents from value and the source index, and stores them in the
		// audio field that doComputations reads by to_position. The level conversions use (20 / ln
		// 10) * ln(a), which equals 20 * log10(a).
		audio = new String[4];

		switch (from){
            //dB
            case 0:
                audio[0] = value;
                // Each case sets its own index to the input unchanged and derives the other three
                // from it.
                audio[1] = Double.toString((20/Math.log(10)) *
                        Math.log(0.7745966*(Math.pow(10,(Double.parseDouble(value)/20)))));
                //dBv
                audio[2] = Double.toString(0.7745966*(Math.pow(10,(Double.parseDouble(value)/20))));
                //dBu
                audio[3] = Double.toString(2.190890034372775*(Math.pow(10,(Double.parseDouble(value)/20))));
                //dBfs
            break;
            //dBv
            case 1:
               audio[0] = Double.toString((20/Math.log(10)) *
               Math.log((Math.pow(10,(Double.parseDouble(value)/20)))/0.7745966));

                audio[1] = value;
                //dBv
                audio[2] = Double.toString(Math.pow(10,(Double.parseDouble(value)/20)));
                //dBu
                audio[3] = Double.toString(2.828427125*(Math.pow(10,(Double.parseDouble(value)/20))));
                //dBfs
            break;
            //dBu
            case 2:
                // Logarithms of zero or a negative value give negative infinity or NaN, which
                // Double.toString writes out.
                audio[0] = Double.toString((20/Math.log(10)) * Math.log(Double.parseDouble(value)/0.7745966));
                audio[1] = Double.toString((20/Math.log(10)) * Math.log(Double.parseDouble(value)));
                //dBv
                audio[2] = value;
                //dBu
                audio[3] = Double.toString(Double.parseDouble(value)*2.828427125);
                //dBfs
            break;
            //dBfs
            case 3:
                audio[0] = Double.toString((20/Math.log(10)) * Math.log(((Double.parseDouble(value)/0.7745966)/2.828427125)));
                //dB

                audio[1] = Double.toString((20/Math.log(10))*(Math.log(Double.parseDouble(value)/2.828427125)));
                //dBv

                audio[2] = Double.toString((Double.parseDouble(value)/2.828427125));
                //dBu

                audio[3] = value;
                //dBfs

                break;
		}
		// The same array is returned and also kept in the audio field.
		return audio;
	}

	//The same as Audio, but for the equivalent Radio Frequency levels
	public String[] doRF_Power(String value, int from){
        // Builds all six equivalents from value. Indices 0 to 4 differ by factors of 1000, and
        // index 5 is 10 * log10 of the value expressed in units of index 3. E.g. from index 3, a
        // value of 1 gives 0.001 at index 4 and 10 * log10(1) = 0 at index 5.
        rfp = new String[6];

        //Converts and array of equivalent values to and from various units
        switch (from){
            //From picoWatts to dBm
            case 0:

                // The source's own entry is the typed string, unchanged.
                rfp[0] = value;
                //pW
                rfp[1] = Double.toString(Double.parseDouble(value)/1000);
                //nW
                rfp[2] = Double.toString(Double.parseDouble(value)/(1000*1000));
                //uW
                rfp[3] = Double.toString(Double.parseDouble(value)/(1000*1000*1000));
                //mW
                rfp[4] = Double.toString(Double.parseDouble(value)/1E12);
                //W
                rfp[5] = Double.toString((Math.log10((Double.parseDouble(value)*1000)/1E12)*10));
                //dBm

            break;
            //From nW to dBm
            case 1:

                rfp[0] = Double.toString(Double.parseDouble(value)*1000);
                //pW
                rfp[1] = value;
                //nW
                rfp[2] = Double.toString(Double.parseDouble(value)/1000);
                //uW
                rfp[3] = Double.toString(Double.parseDouble(value)/(1000*1000));
                //mW
                rfp[4] = Double.toString(Double.parseDouble(value)/(1000*1000*1000));
                //W
                rfp[5] = Double.toString((Math.log10((Double.parseDouble(value)*1000)/(1000*1000*1000))*10));
                //dBm

                break;
            //From uW to dBm
            case 2:

                rfp[0] = Double.toString(Double.parseDouble(value)*(1000*1000));
                //pW
                rfp[1] = Double.toString(Double.parseDouble(value)*1000);
                //nW
                rfp[2] = value;
                //uW
                rfp[3] = Double.toString(Double.parseDouble(value)/(1000));
                //mW
                rfp[4] = Double.toString(Double.parseDouble(value)/(1000*1000));
                //W
                rfp[5] = Double.toString((Math.log10((Double.parseDouble(value)*1000)/(1000*1000))*10));
                //dBm

                break;
            //From milliWatts to dBm
            case 3:
                rfp[0] = Double.toString(Double.parseDouble(value)*(1000*1000*1000));
                //pW
                rfp[1] = Double.toString(Double.parseDouble(value)*(1000*1000));
                //nW
                rfp[2] = Double.toString(Double.parseDouble(value)*1000);
                //uW
                rfp[3] = value;
                //mW
                rfp[4] = Double.toString(Double.parseDouble(value)/1000);
                //W
                rfp[5] = Double.toString((Math.log10((Double.parseDouble(value)*1000)/1000)*10));
                //dBm

                break;
            //From Watts to dBm
            case 4:
                rfp[0] = Double.toString(Double.parseDouble(value)*1E12);
                //pW
                rfp[1] = Double.toString(Double.parseDouble(value)*(1000*1000*1000));
                //nW
                rfp[2] = Double.toString(Double.parseDouble(value)*(1000*1000));
                //uW
                rfp[3] = Double.toString(Double.parseDouble(value)*1000);
                //mW
                rfp[4] = value;
                //W
                rfp[5] = Double.toString((Math.log10((Double.parseDouble(value)*1000))*10));
                //dBm

                break;
            //From dBm to W
            case 5:
                // From index 5 the value goes back through 10^((v - 30)/10) for index 4, and the
                // others scale from that, e.g. 30 gives 1 at index 4 and 1000 at index 3.
                rfp[0] = Double.toString((Math.pow(10,((Double.parseDouble(value)-30)/10))*1E12));
                //pW
                rfp[1] = Double.toString((Math.pow(10,((Double.parseDouble(value)-30)/10))*(1000*1000*1000)));
                //nW
                rfp[2] = Double.toString((Math.pow(10,((Double.parseDouble(value)-30)/10))*(1000*1000)));
                //uW
                rfp[3] = Double.toString((Math.pow(10,((Double.parseDouble(value)-30)/10))*1000));
                //mW
                rfp[4] = Double.toString((Math.pow(10,((Double.parseDouble(value)-30)/10))));
                //W
                rfp[5] = value;
                //dBm

                break;
        }
		// The array is also kept in rfp, which doComputations reads.
		return rfp;

	}

	// Unit-list setup for the selected category, the unit selection listeners and the activity lifecycle callbacks.

	public void doChooseUnits() {
		// Sets distance and angles for the new category, loads its unit labels, builds pos_from,
		// installs fresh adapters and listeners on spin2 and spin3, and relabels the DMS or
		// feet-inch key. For currencies it also loads the rates that doComputations needs.
		distance = false;
		angles = false;
		// Other categories leave both flags false, which turns off DMS and feet-inch handling.
		switch (type_position) {
		case 0:
			items = getResources().getStringArray(R.array.distance);
			distance = true;
			break;
		case 1:
			items = getResources().getStringArray(R.array.area);
			break;
		case 2:
			items = getResources().getStringArray(R.array.volume);
			break;
		case 3:
			items = getResources().getStringArray(R.array.weight);
			break;
		case 4:
			items = getResources().getStringArray(R.array.density);
			break;
		case 5:
			items = getResources().getStringArray(R.array.speed);
			break;
		case 6:
			items = getResources().getStringArray(R.array.pressure);
			break;
		case 7:
			items = getResources().getStringArray(R.array.energy);
			break;
		case 8:
			items = getResources().getStringArray(R.array.power);
			break;
		case 9:
			items = getResources().getStringArray(R.array.frequency);
			break;
		case 10:
			items = getResources().getStringArray(R.array.magflux);
			break;
		case 11:
			items = getResources().getStringArray(R.array.viscosity);
			break;
		case 12:
			items = getResources().getStringArray(R.array.temperature);
			break;
		case 13:
			items = getResources().getStringArray(R.array.heat_transfer);
			break;
		case 14:
			items = getResources().getStringArray(R.array.time);
			break;
		case 15:
			items = getResources().getStringArray(R.array.angles);
			angles = true;
			break;
		case 16:
			items = getResources().getStringArray(R.array.data);
			break;
		case 17:

			// Currency names and rates are read together, so the two arrays stay aligned by index.
			try {
				dh = new DatabaseHelper(this);
				List<String> allcurrencies = dh.selectAllCurrencies();
				List<String> allcurrency_rates = dh.selectAllCurrency_Values();
				
				//load currency names and values to arrays
				if (allcurrency_rates != null && !allcurrency_rates.isEmpty()) {
					// Rates replace the arrays only when the database returned a non-empty list.
					// Otherwise the earlier arrays, if any, are kept.
					currencies = new String[allcurrencies.size()];
					rates = new String[allcurrencies.size()];
					for (int i = 0; i < allcurrencies.size(); i++) {
						currencies[i] = allcurrencies.get(i);
						rates[i] = allcurrency_rates.get(i);
					}
				}
				dh.close();
			} catch (Exception e) {
			}
			// Without names the category is reset and the method returns before touching the unit
			// spinners.
			if (currencies != null) {
				items = currencies;
			} else {
				spin1.setSelection(0);
				showLongToast(getMyString(R.string.network_error));
				return;
			}
			break;
		case 18:
			items = getResources().getStringArray(R.array.fuel_efficiency);
			break;
		case 19:
			items = getResources().getStringArray(R.array.sound_audio);
			break;
		case 20:
			items = getResources().getStringArray(R.array.torque);
			break;
		case 21:
			items = getResources().getStringArray(R.array.force);
			break;
		case 22:
			items = getResources().getStringArray(R.array.radioactivity);
			break;
		case 23:
			items = getResources().getStringArray(R.array.radiation_absorbed);
			break;
		case 24:
			items = getResources().getStringArray(R.array.radiation_equivalent);
			break;
		case 25:
			items = getResources().getStringArray(R.array.radiation_rate);
			break;
		case 26:
			items = getResources().getStringArray(R.array.data_transfer_rate);
			break;
		case 27:
			items = getResources().getStringArray(R.array.rf_power);
			break;
		case 28:
			items = getResources().getStringArray(R.array.luminance);
			break;
		case 29:
			items = getResources().getStringArray(R.array.illuminance);
			break;
		case 30:
			items = getResources().getStringArray(R.array.electric_current);
			break;
		case 31:
			items = getResources().getStringArray(R.array.blood_sugar);
			break;
		case 32:
			items = getResources().getStringArray(R.array.volume_flow);
			break;
		case 33:
			items = getResources().getStringArray(R.array.typography);
			break;
		}
		
		final Spanned[] myarray;
		if (items != null) {
			//pos_from contains array positions before units are sorted alphabetically
			 pos_from = new int[items.length];
			 
		    // Alphabetical mode sorts the labels case-insensitively after replacing a leading Å
		    // (and in French a leading É) with its plain letter. It then maps each sorted position
		    // back to its resource index in pos_from, and writes the sorted labels, accents
		    // restored, into items.
		    if (alphabetic) {
		    	//sort units alphabetically
		    	ArrayList<String> al = new ArrayList<>();
		    	boolean found = false;
		    	String temp1 = "";
		    	for (String s : items) {
		    		temp1 = s;
		    		found = false;
					// For example "Ångströms" sorts as "Angströms", among the A labels.
					if (temp1.substring(0, 1).equals("Å")) {	//Angstroms symbol is Å
						temp1 = temp1.replace("Å", "A");
						al.add(temp1);
						found = true;
					}
					if (!found && Locale.getDefault().getLanguage().equalsIgnoreCase("fr")
					   && temp1.substring(0, 1).equals("É")) {		//Électron-volts
						temp1 = temp1.replace("É", "E");
						al.add(temp1);
						found = true;
					}
					if (!found) al.add(temp1);
		    	}
		    	// Case-insensitive sort, so "cm" and "Cm" sit together.
		    	Collections.sort(al, String.CASE_INSENSITIVE_ORDER);
		    	// Each sorted label is matched to the resource label with its accent restored, and
		    	// pos_from[i] records that resource index.
		    	for (int i=0; i<al.size(); i++) {
		    		for (int i2=0; i2<items.length; i2++) {
		    			if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
							if (al.get(i).replace("Electron-volts","Électron-volts").replace("Angströms","Ångströms").equals(items[i2])) {
								pos_from[i] = i2;
								break;
							}
						} else if (al.get(i).replace("Angströms","Ångströms").equals(items[i2])) {
							pos_from[i] = i2;
							break;
						}
		    		}
		    	}
		    	// The sorted labels replace items so the spinners show them, with accents
		    	// restored.
		    	for (int i=0; i<al.size(); i++) {
					if (al.get(i).contains("Angströms")) {
						items[i] = al.get(i).replace("Angströms", "Ångströms");
					} else {
						if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && al.get(i).contains("Electron-volts")) {
							items[i] = al.get(i).replace("Electron-volts", "Électron-volts");
						} else {
							items[i] = al.get(i);
						}
					}
		    	}
			} else {
				// Without sorting, spinner positions equal resource indices.
				for (int i=0; i<items.length; i++) {
					pos_from[i] = i;	//array positions don't change
				}
			}
			
			// Labels are HTML, so they are parsed into Spanned text for display.
			myarray = new Spanned[items.length];

			for (int i=0; i<items.length; i++) {
				myarray[i] = Html.fromHtml(items[i]);
			}

			// Each unit spinner gets its own adapter over the same labels.
			mAdapter2 = new CustomArrayAdapter(this, myarray);
			mAdapter3 = new CustomArrayAdapter(this, myarray);
		} else {
			spin1.setSelection(0);
			showLongToast(getMyString(R.string.network_error));
			return;
		}
		
		//load unit spinners
		spin2.setAdapter(mAdapter2);

		// The saved from-unit label is looked up to reselect it after the rebuild.
		int k = mAdapter2.getPosition(unit_from);
		
		// An empty label means no unit was saved, so the spinner keeps its default first item.
		if (!unit_from.equals(new SpannedString(""))) {
			spin2.setSelection(k);
		}

		// Runs after the adapter and selection are set, and on each user choice. It settles which
		// position to honour, then updates from_position and redraws when the unit really changed.
		spin2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
			{
				// position2 is the position actually used, which may differ from the tapped one
				// while a saved position is being restored.
				int position2 = position;
				// In alphabetical mode, previous_from_position differing from pos_from[0] marks a
				// pending restore. It is applied once, and the field is then set to pos_from[0] so
				// later callbacks take the user's choice.
				if (alphabetic) {
					//restores the previously selected unit unless the category is new
					if (new_category) {
						spin2.setSelection(0);
						position2 = 0;
						previous_from_position = pos_from[0];
					} else {
						// Restores the saved sorted position, then disarms the restore.
						if (previous_from_position != pos_from[0]) {
							spin2.setSelection(previous_from_position);
							position2 = previous_from_position;
							previous_from_position = pos_from[0];
						} else {
							spin2.setSelection(position);
						}
					}
				} else {
					//restores the previously selected unit
					if (previous_from_position > 0) {
						spin2.setSelection(previous_from_position);
						position2 = previous_from_position;
						previous_from_position = 0;
					}
				}
				
				try {
					// The label comes from the shown order, and pos_from maps it back to the
					// resource index the ratio arrays use.
					unit_from = myarray[position2];
					
					//strip the paragraph tag added by Html.toHtml()
					myunit_from = Html.toHtml(unit_from).replaceAll("<p dir=\"ltr\">", "");
					if (type_position == 31) {
						myunit_from = myunit_from.replace(" de",",");
					}
					
					// pos_from turns the shown position into the resource index used by
					// doComputations.
					from_position = pos_from[position2];

					if (old_from_position != from_position) {		//only respond to a changed unit
						// While paused the change is recorded without clearing or recomputing. In
						// a new category the input is cleared instead of converted.
						if (!paused) {
							if (new_category)
								doAllclear();
							else
								doNewoutput();
						}
					}
					old_from_position = from_position;
				} catch (Exception e) {		//index error
					// An index outside the labels resets the category and the input.
					spin1.setSelection(0);
					doAllclear();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});

		spin3.setAdapter(mAdapter3);

		int h = mAdapter3.getPosition(unit_to);

		if (!unit_to.equals(new SpannedString(""))) {
			spin3.setSelection(h);
		}

		spin3.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
			{
				int position2 = position;
				if (alphabetic) {
					//restores the previously selected unit unless the category is new
					if (new_category) {
						// A new category starts at the first sorted unit.
						spin3.setSelection(0);
						position2 = 0;
						// The to-spinner also clears the input and ends the new-category state, so
						// the next unit change recomputes.
						previous_to_position = pos_from[0];
						doAllclear();
						new_category = false;
					} else {
						if (previous_to_position != pos_from[0]) {
							spin3.setSelection(previous_to_position);
							position2 = previous_to_position;
							previous_to_position = pos_from[0];
						} else {
							spin3.setSelection(position);
						}
					}
				} else {
					//restores the previously selected unit
					if (previous_to_position > 0) {
						spin3.setSelection(previous_to_position);
						position2 = previous_to_position;
						previous_to_position = 0;
					}
				}
				
				try {
					unit_to = myarray[position2];
					
					//strip the paragraph tag added by Html.toHtml()
					myunit_to = Html.toHtml(unit_to).replaceAll("<p dir=\"ltr\">", "");
					if (type_position == 31) {
						myunit_to = myunit_to.replace(" de",",");
					}
					
					to_position = pos_from[position2];
					
					if (old_to_position != to_position) {		//only respond to a changed unit
						if (!paused) {
							if (new_category)
								doAllclear();
							else
								doNewoutput();
						}
					}
					old_to_position = to_position;
					// The to-spinner callback ends the paused state once it has handled its
					// selection.
					if (paused) paused = false;
				} catch (Exception e) {		//index error
					// As with the from spinner, an index error resets the category and the input.
					spin1.setSelection(0);
					doAllclear();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});

		// Key 15 shows the feet-inch symbol in distance or the DMS symbol in angles. In other
		// categories it is blank and has no content description.
		Button button15 = findViewById(R.id.convert_button15);
		if (distance) {
			button15.setText(getString(R.string.feet_inch_symbol));
		} else if (angles) {
			button15.setText(getString(R.string.dms_symbol));
		} else {
			button15.setText("");
			button15.setContentDescription("");
		}
	}

	/**
	 * Renders s as HTML into output. The form that takes a mode flag exists from API 24; older
	 * releases use the one-argument form.
	 */
	public void setOutputTexts(String s) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			output.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
		} else {
			output.setText(Html.fromHtml(s));
		}
	}

	@Override
	public void onDestroy() {
		// Detaches the banner from its parent and destroys it before the activity goes away.
		if (adView != null) {
			// Remove the ad from the parent and release resources.
			ViewGroup parent = (ViewGroup)adView.getParent();
			if (parent != null) parent.removeView(adView);
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override		//app hidden or stopped
	protected void onStop()
	{
		super.onStop();
	}
	/**
	 * Saves the state for the next start. The previous_* fields get the spinner positions to
	 * restore, found by searching pos and pos_from in alphabetical mode. paused is stored as true
	 * so the rebuild does not clear the input.
	 */
	@Override
	protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
		super.onPause();
		
		// Remembers the language choice so onResume can detect a change made in the preferences.
		previous_language = language;
		
		// The previous positions must be spinner positions, so resource indices are looked up in
		// the sort maps.
		if (alphabetic) {
			if (pos != null) {
				for (int i=0; i<pos.length; i++) {
					if (pos[i] == type_position) {
						previous_type_position = i;
						break;
					}
				}
			}
			// Both unit indices are looked up in the same pass over pos_from.
			if (pos_from != null) {
				for (int i=0; i<pos_from.length; i++) {
					if (pos_from[i] == from_position) {
						previous_from_position = i;
					}
					if (pos_from[i] == to_position) {
						previous_to_position = i;
					}
				}
			}
		} else {
			// Without sorting, the spinner positions equal the resource indices.
			previous_type_position = type_position;
			previous_from_position = from_position;
			previous_to_position = to_position;
		}
		// Remembered so onResume can tell whether these preferences changed while away.
		old_alphabetic = alphabetic;
		old_stacked = stacked;
		paused = true;
		// Written before leaving, so a restart finds this state in the preferences file.
		writeInstanceState(this);
	}
	/**
	 * Reloads the state and preferences, then handles settings that changed: a new fraction style
	 * clears fraction input, a new language restarts the activity under the new locale, and a new
	 * sort order resets all spinners. Otherwise the current line is redrawn.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        // Resumes the banner that onPause paused.
        if (adView != null) {
            adView.resume();
        }
		
		// A first run with nothing saved starts blank.
		if (!readInstanceState(this)) {
			setInitialState();
		}

		// Preferences are read after the state, so the comparisons below use the new values.
		getPrefs();
		if ((old_stacked != stacked) && fraction) {	//for changing fractions presentation (stacked or single row)
			if (x.length() > 0)
				doAllclear();
		}
		
		if (language != previous_language) {	//language setting has been changed
			// myLocale stays null only if every branch below fails to set it.
			Locale myLocale = null;
			if (language) {
				myLocale = new Locale("en");	//activate English
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						// With English switched off, the app uses the first system locale, or the
						// second one when the first is English.
						if (LocaleList.getDefault().size() > 1 && LocaleList.getDefault().get(0).getLanguage().equals("en")) {	//first locale is English
							myLocale = LocaleList.getDefault().get(1);
						} else {
							myLocale = LocaleList.getDefault().get(0);
						}
					} catch (Exception e) {
						myLocale = Locale.getDefault();
					}
				} else {
					myLocale = Locale.getDefault();
				}
			}
			// The chosen locale is written into the app's resource configuration.
			if (myLocale != null) {
				Resources res = getApplicationContext().getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration config = res.getConfiguration();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					config.setLocale(myLocale);
				} else {
					config.locale = myLocale;
				}
				// Updates the resources to the new locale. The activity is then restarted so its
				// layout and strings reload.
				res.updateConfiguration(config, dm);
			}
			// The same intent restarts the activity.
			Intent refresh = getIntent();
			// Together with overridePendingTransition(0, 0), the no-animation flag makes the
			// restart under the new locale appear seamless.
			refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);	//populate intent with flag
			// Together with overridePendingTransition(0, 0) on both sides of the restart, this
			// makes the locale change appear without an animation.
			finish();					//exit current activity
			overridePendingTransition(0, 0);//no transition animation

			startActivity(refresh);		//restart the activity
			overridePendingTransition(0, 0);
		} else if (language) {
			// With English already chosen, English is applied again when the default locale
			// differs.
			if (!Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
				Locale myLocale = new Locale("en");						//execute if app locale is not English
				Resources res = getApplicationContext().getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration config = res.getConfiguration();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					config.setLocale(myLocale);
				} else {
					config.locale = myLocale;
				}
				res.updateConfiguration(config, dm);
			}
		}

		if (old_alphabetic != alphabetic) {					//refresh necessary for updating unit arrays
			// Sorted and unsorted positions differ, so the input is cleared and every spinner
			// returns to position 0.
			doAllclear();
			old_alphabetic = alphabetic;
			previous_type_position = 0;
			previous_from_position = 0;
			previous_to_position = 0;
			spin1.setSelection(0);
			spin2.setSelection(0);
			spin3.setSelection(0);
		} else {
			// Nothing changed, so the saved line is drawn again.
			setOutput();
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Requests hardware acceleration for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// The whole screen, including spinners and listeners, is rebuilt on each start.
		doStartup_layout();
	}

	/**
	 * Reloads the saved state and preferences, starts a currency refresh when needed, picks a size
	 * class and layout, styles the keypad and text views, and sets up the category spinner, whose
	 * callback chains into doChooseUnits. The old_* fields are set to -1 first, so the callbacks
	 * fired by the new adapters count as changes.
	 */
	public void doStartup_layout() {
		// -1 is never a valid position, so the first callback after the rebuild always counts as a
		// change.
		old_position = -1;
		old_from_position = -1;
		old_to_position = -1;

		// false means nothing was ever saved.
		boolean restore_prefs = readInstanceState(QuickConvert.this);

		if (!restore_prefs) { // no saved state
			setInitialState();
		}

		// Preferences decide the design, size handling and sort order used below.
		getPrefs();

		// Without a network no refresh is tried, and the stored rates stay in use.
		if (isNetworkAvailable()) {
			// Currency timestamps are taken in one fixed time zone, here and in getCurrencies, so
			// they compare consistently.
			DateTimeZone zone = DateTimeZone.forID("Asia/Taipei");

			DateTime date = new DateTime(zone);
			long check_time = date.getMillis();
			boolean refresh = false;
			try {
				dh = new DatabaseHelper(this);
				// A missing or unparsable date reads as 0, which forces a refresh.
				last_time = Long.parseLong(dh.selectCurrency_date());
				dh.close();
			} catch (Exception ex) {
				last_time = 0;
				if (dh!=null) {
					dh.close();
				}
			}

			// refresh when no stored date, when it is over an hour old, or when a new hour has started since
			if (last_time == 0 || check_time-last_time>SIXTY_MINUTES || (check_time%SIXTY_MINUTES>SIX_MINUTES && last_time%SIXTY_MINUTES>check_time%SIXTY_MINUTES)) {
				// E.g. stored at minute 50 and now at minute 10 of the next hour: 10 is past 6 and
				// 50 is later than 10, so a refresh runs although less than an hour has passed.
				refresh=true;

			}


			// The refresh runs in the background, and the screen is built meanwhile with the
			// current data.
			if (refresh) {
				try {
					// The class lookup guards the task start. Any Throwable skips the refresh.
					Class.forName("android.os.AsyncTask");
					new UpdateCurrencies().execute();
				} catch (Throwable t) {
					// failed
				}
			}
		}

		// The vibrator is fetched only when vibration is on, matching the check in the touch
		// listener.
		if(vibration_mode) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}

		// Size class from the physical diagonal and pixel count, e.g. a 5.5-inch phone is class 4
		// and a 10-inch tablet class 6. A diagonal that matches no range falls back to the
		// pixel-count test.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float xInches = metrics.widthPixels / metrics.xdpi;
		float yInches = metrics.heightPixels / metrics.ydpi;
		double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));

		// The first matching branch wins, so for overlapping ranges such as 6.4 to 6.5 inches the
		// earlier class applies.
		if (diagonalInches<=3.5 && metrics.widthPixels * metrics.heightPixels<150000) {
			screensize = 1;
		} else if (diagonalInches<=3.5 && metrics.widthPixels * metrics.heightPixels<200000) {
			screensize = 2;
		} else if (diagonalInches>3.5 && diagonalInches<=4.5 && metrics.widthPixels * metrics.heightPixels<200000) {
			screensize = 2;
		} else if (diagonalInches>4.7 && diagonalInches<6.5) {
			screensize = 4;
		} else if (diagonalInches>6.4 && diagonalInches<8.1) {
			screensize = 5;
		} else if (diagonalInches>8.0) {
			screensize = 6;
		} else if (metrics.widthPixels * metrics.heightPixels>500000) {
			screensize = 4;
		} else {
			screensize = 3;
		}


		// Window flags follow the preferences on each rebuild, so changes made in the settings
		// screen take effect.
		if (full_screen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (screen_on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}


		// Orientation comes from the window metrics: wider than tall is landscape, which selects
		// the landscape layout.
		DisplayMetrics metrics2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics2);

		// Are we in landscape?
		if (metrics2.widthPixels > metrics2.heightPixels) {
			landscape = true;
		} else {
			landscape = false;
		}
		// Views are created here, so every reference below must be found again after this call.
		if(landscape) {
			setContentView(R.layout.q_convert_land);
		} else {
			setContentView(R.layout.q_convert);
		}
		// Stacked fractions need the font-feature API, present from API 21. Below that, fractions
		// use the sup/sub HTML form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			stacked = true;
		}

		// btn[i] holds convert_button(i+1), so btn[11] is the point key.
		Button[] btn = new Button[15];
		btn[0] = findViewById(R.id.convert_button1);
		btn[1] = findViewById(R.id.convert_button2);
		btn[2] = findViewById(R.id.convert_button3);
		btn[3] = findViewById(R.id.convert_button4);
		btn[4] = findViewById(R.id.convert_button5);
		btn[5] = findViewById(R.id.convert_button6);
		btn[6] = findViewById(R.id.convert_button7);
		btn[7] = findViewById(R.id.convert_button8);
		btn[8] = findViewById(R.id.convert_button9);
		btn[9] = findViewById(R.id.convert_button10);
		btn[10] = findViewById(R.id.convert_button11);
		btn[11] = findViewById(R.id.convert_button12);
		btn[12] = findViewById(R.id.convert_button13);
		btn[13] = findViewById(R.id.convert_button14);
		btn[14] = findViewById(R.id.convert_button15);

		DecimalFormat d9 = new DecimalFormat("#,###.###");
		// If the locale formats 123.456 with the localized comma string, the point key and the
		// shown separator use it. x keeps '.' internally.
		if (d9.format(Double.parseDouble("123.456")).contains(getString(R.string.comma_point))) {
			btn[11].setText(Html.fromHtml(getString(R.string.comma_point)));
			point = getString(R.string.comma_point);
		} else {
			point = ".";
		}

		// Long press is set on the keys for digits 1 to 9 and on the point key. The 0, clear-all,
		// clear, minus and DMS keys have none.
		btn[0].setOnLongClickListener(myLongClickHandler);
		btn[1].setOnLongClickListener(myLongClickHandler);
		btn[2].setOnLongClickListener(myLongClickHandler);
		btn[4].setOnLongClickListener(myLongClickHandler);
		btn[5].setOnLongClickListener(myLongClickHandler);
		btn[6].setOnLongClickListener(myLongClickHandler);
		btn[7].setOnLongClickListener(myLongClickHandler);
		btn[8].setOnLongClickListener(myLongClickHandler);
		btn[9].setOnLongClickListener(myLongClickHandler);

		btn[11].setOnLongClickListener(myLongClickHandler);

		// Density turns dp into pixels, e.g. 24 dp at density 2 is 48 px.
		float scale = getResources().getDisplayMetrics().density; //for custom button size

		// Every key gets Roboto, the vibration listener, a size for its size class and
		// orientation, and the colours of the chosen design.
		for (int i=0;i<15;i++) {
			btn[i].setTypeface(roboto);
			btn[i].setOnTouchListener(myOnTouchListener);

			// Only the height is set, and the layout keeps its width.
			ViewGroup.LayoutParams params = btn[i].getLayoutParams();
			switch (screensize) {
				case 1:
					if (landscape) {
						btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						params.height = (int) Math.floor(24 * scale);//dp
					} else {
						btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						params.height = (int) Math.floor(33 * scale);//dp
					}
					break;
				case 2:
					if (landscape) {
						btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						params.height = (int) Math.floor(24 * scale);//dp
					}
					break;
				case 4:
					// Class 4 phones under 4.75 inches get smaller keys than larger ones.
					if (diagonalInches<4.75) {
						if (landscape) {
							btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
							params.height = (int) Math.floor(30 * scale);//dp
						} else {
							btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
							params.height = (int) Math.floor(60 * scale);//dp
						}
					} else {
						if (landscape) {
							btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
							params.height = (int) Math.floor(40 * scale);//dp
						} else {
							// On dense screens under 5.3 inches, key index 12, the clear key, gets
							// slightly smaller text.
							if (scale > 2 && diagonalInches<5.3 && i==12) {
								btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
							} else {
								btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
							}

							params.height = (int) Math.floor(70 * scale);//dp
						}

					}
					break;
				case 3:

					if (landscape) {
						btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						params.height = (int) Math.floor(24 * scale);//dp
					}
					break;
				default:
					break;
			}
			// Designs outside 1 to 8 keep the layout's own button look.
			switch (design) {
				case 1:
					btn[i].setBackgroundResource(R.drawable.my_black_selector_button);
					btn[i].setTextColor(Color.WHITE);
					break;
				case 2:
					btn[i].setBackgroundResource(R.drawable.my_blue_selector_button);
					btn[i].setTextColor(Color.BLACK);
					break;
				case 3:
					btn[i].setBackgroundResource(R.drawable.my_green_selector_button);
					btn[i].setTextColor(Color.BLACK);
					break;
				case 4:
					btn[i].setBackgroundResource(R.drawable.my_orange_selector_button);
					btn[i].setTextColor(Color.BLACK);
					break;
				case 5:
					btn[i].setBackgroundResource(R.drawable.my_purple_selector_button);
					btn[i].setTextColor(Color.BLACK);
					break;
				case 6:
					btn[i].setBackgroundResource(R.drawable.my_red_selector_button);
					btn[i].setTextColor(Color.BLACK);
					break;
				case 7:
					btn[i].setBackgroundResource(R.drawable.my_violet_selector_button);
					btn[i].setTextColor(Color.BLACK);
					break;
				case 8:
					btn[i].setBackgroundResource(R.drawable.my_yellow_selector_button);
					btn[i].setTextColor(Color.BLACK);
					break;
			}
			// The same listener handles all fifteen keys.
			btn[i].setOnClickListener(btn1Listener);
		}

		// Heading views are styled in Roboto. Their sizes and colours are set further down.
		header = findViewById(R.id.convert_header);
		header.setTypeface(roboto);
		subhead1 = findViewById(R.id.convert_subhead1);
		subhead1.setTypeface(roboto);
		subhead2 = findViewById(R.id.convert_subhead2);
		subhead2.setTypeface(roboto);
		subhead3 = findViewById(R.id.convert_subhead3);
		subhead3.setTypeface(roboto);

		// output starts in Roboto, and the key listeners switch it for fractions.
		output = findViewById(R.id.output_text);
		output.setTypeface(roboto);

		// The middle subheading doubles as the swap control.
		subhead2.setClickable(true);
		subhead2.setOnClickListener(btn1Listener);

		// Below size class 5 the subheadings keep only the text after their first word. A bold
		// arrow glyph is appended to subhead2 in a colour that depends on whether design 8 is in
		// use.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
				if (screensize < 5) {
					String q_converter_head_2 = getString(R.string.q_converter_head_2);
					String q_converter_head_3 = getString(R.string.q_converter_head_3);
					// The text before the first space is dropped and the rest trimmed.
					subhead3.setText(q_converter_head_3.substring(q_converter_head_3.indexOf(" ")).trim());
					if (design == 8) {
						subhead2.setText(Html.fromHtml(q_converter_head_2.substring(q_converter_head_2.indexOf(" ")).trim() + " <b><font color=#D4A017>&#8198;&#8645;&#8198;</font></b>", Html.FROM_HTML_MODE_LEGACY));
					} else {
						subhead2.setText(Html.fromHtml(q_converter_head_2.substring(q_converter_head_2.indexOf(" ")).trim() + " <b><font color=#FFFF00>&#8198;&#8645;&#8198;</font></b>", Html.FROM_HTML_MODE_LEGACY));
					}
				} else {
					if (design == 8) {
						subhead2.setText(Html.fromHtml(getString(R.string.q_converter_head_2) + " <b><font color=#D4A017>&#8198;&#8645;&#8198;</font></b>", Html.FROM_HTML_MODE_LEGACY));
					} else {
						subhead2.setText(Html.fromHtml(getString(R.string.q_converter_head_2) + " <b><font color=#FFFF00>&#8198;&#8645;&#8198;</font></b>", Html.FROM_HTML_MODE_LEGACY));
					}
				}

		} else {
				if (screensize < 5) {
					String q_converter_head_2 = getString(R.string.q_converter_head_2);
					String q_converter_head_3 = getString(R.string.q_converter_head_3);
					subhead3.setText(q_converter_head_3.substring(q_converter_head_3.indexOf(" ")).trim());
					if (design == 8) {
						subhead2.setText(Html.fromHtml(q_converter_head_2.substring(q_converter_head_2.indexOf(" ")).trim() + " <b><font color=#D4A017>&#8198;&#8645;&#8198;</font></b>"));
					} else {
						subhead2.setText(Html.fromHtml(q_converter_head_2.substring(q_converter_head_2.indexOf(" ")).trim() + " <b><font color=#FFFF00>&#8198;&#8645;&#8198;</font></b>"));
					}
				} else {
					if (design == 8) {
						subhead2.setText(Html.fromHtml(getString(R.string.q_converter_head_2) + " <b><font color=#D4A017>&#8198;&#8645;&#8198;</font></b>"));
					} else {
						subhead2.setText(Html.fromHtml(getString(R.string.q_converter_head_2) + " <b><font color=#FFFF00>&#8198;&#8645;&#8198;</font></b>"));
					}
				}

		}

		// Spinners are found before the size block below, which sets their minimum heights.
		spin1 = findViewById(R.id.convert_spinner1);
		spin2 = findViewById(R.id.convert_spinner2);
		spin3 = findViewById(R.id.convert_spinner3);

		// Text sizes and minimum heights by size class and orientation. Classes 5 and 6 keep the
		// sizes from the layout.
		if (screensize<4) {
			if (screensize<3) {
				// smallest size
				if (landscape) {
					header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					subhead1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					subhead2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					subhead3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					output.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					//landscape height: 30 dp min
					output.setMinHeight((int) Math.floor(30 * scale));
					// The landscape layout has a spacer text view whose size is matched here, and
					// the try covers layouts without it.
					TextView dummy = findViewById(R.id.convert_dummy);
					try {
						dummy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					} catch (Exception ex) {
						//dummy view may be missing
					}
					spin1.setMinimumHeight((int) Math.floor(24 * scale));
					spin2.setMinimumHeight((int) Math.floor(24 * scale));
					spin3.setMinimumHeight((int) Math.floor(24 * scale));
				} else {
					header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					subhead1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					subhead2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					subhead3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					output.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					//portrait height: 36 dp min
					output.setMinHeight((int) Math.floor(36 * scale));
				}
			} else {
				if (landscape) {
					header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					subhead1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					subhead2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					subhead3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					output.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					//landscape height: 36 dp min
					output.setMinHeight((int) Math.floor(36 * scale));
					TextView dummy = findViewById(R.id.convert_dummy);

					try {
						dummy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					} catch (Exception ex) {
						//dummy view may be missing
					}
					spin1.setMinimumHeight((int) Math.floor(30 * scale));
					spin2.setMinimumHeight((int) Math.floor(30 * scale));
					spin3.setMinimumHeight((int) Math.floor(30 * scale));
				}
			}
		} else if (screensize==4) {
			// Class 4 landscape sets larger text and minimum heights than the smaller classes.
			if (landscape) {
				header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				output.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				//landscape height: 50 dp min
				output.setMinHeight((int) Math.floor(50 * scale));

				TextView dummy = findViewById(R.id.convert_dummy);

				try {
					dummy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} catch (Exception ex) {
					//dummy view may be missing
				}
				spin1.setMinimumHeight((int) Math.floor(40 * scale));
				spin2.setMinimumHeight((int) Math.floor(40 * scale));
				spin3.setMinimumHeight((int) Math.floor(40 * scale));
			} else {
				header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				output.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
				//portrait height: 70 dp min
				output.setMinHeight((int) Math.floor(70 * scale));
				spin1.setMinimumHeight((int) Math.floor(50 * scale));
				spin2.setMinimumHeight((int) Math.floor(50 * scale));
				spin3.setMinimumHeight((int) Math.floor(50 * scale));
			}

		}

		// Design colours: design 1 is dark with white text, and 2 to 8 are light with black text.
		LinearLayout sv = findViewById(R.id.linearLayout);

		// Root, headings and output share the background colour of the chosen design.
		switch(design) {
			case 1:
				sv.setBackgroundColor(0xff434f60);
				header.setBackgroundColor(0xff434f60);
				header.setTextColor(0xffffffff);

				subhead1.setBackgroundColor(0xff434f60);
				subhead1.setTextColor(0xffffffff);
				subhead2.setBackgroundColor(0xff434f60);
				subhead2.setTextColor(0xffffffff);
				subhead3.setBackgroundColor(0xff434f60);
				subhead3.setTextColor(0xffffffff);
				output.setBackgroundColor(0xff434f60);
				output.setTextColor(0xffffffff);

				// In landscape on smaller screens, the spacer view's text takes the background
				// colour so it does not show.
				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = findViewById(R.id.convert_dummy);
						try {
							dummy.setBackgroundColor(0xff434f60);
							dummy.setTextColor(0xff434f60);
						} catch (Exception ex) {
							//dummy view may be missing
						}
					}
				}
				break;
			case 2:
				sv.setBackgroundColor(0xffabecff);
				header.setBackgroundColor(0xffabecff);
				header.setTextColor(0xff000000);
				subhead1.setBackgroundColor(0xffabecff);
				subhead1.setTextColor(0xff000000);
				subhead2.setBackgroundColor(0xffabecff);
				subhead2.setTextColor(0xff000000);
				subhead3.setBackgroundColor(0xffabecff);
				subhead3.setTextColor(0xff000000);
				output.setBackgroundColor(0xffabecff);
				output.setTextColor(0xff000000);

				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = findViewById(R.id.convert_dummy);
						try {
							dummy.setBackgroundColor(0xffabecff);
							dummy.setTextColor(0xffabecff);
						} catch (Exception ex) {
							//dummy view may be missing
						}
					}
				}
				break;

			case 3:
				sv.setBackgroundColor(0xffb4e1b4);
				header.setBackgroundColor(0xffb4e1b4);
				header.setTextColor(0xff000000);
				subhead1.setBackgroundColor(0xffb4e1b4);
				subhead1.setTextColor(0xff000000);
				subhead2.setBackgroundColor(0xffb4e1b4);
				subhead2.setTextColor(0xff000000);
				subhead3.setBackgroundColor(0xffb4e1b4);
				subhead3.setTextColor(0xff000000);
				output.setBackgroundColor(0xffb4e1b4);
				output.setTextColor(0xff000000);

				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = findViewById(R.id.convert_dummy);
						try {
							dummy.setBackgroundColor(0xffb4e1b4);
							dummy.setTextColor(0xffb4e1b4);
						} catch (Exception ex) {
							//dummy view may be missing
						}
					}
				}
				break;
			case 4:
				sv.setBackgroundColor(0xffffe65d);
				header.setBackgroundColor(0xffffe65d);
				header.setTextColor(0xff000000);
				subhead1.setBackgroundColor(0xffffe65d);
				subhead1.setTextColor(0xff000000);
				subhead2.setBackgroundColor(0xffffe65d);
				subhead2.setTextColor(0xff000000);
				subhead3.setBackgroundColor(0xffffe65d);
				subhead3.setTextColor(0xff000000);
				output.setBackgroundColor(0xffffe65d);
				output.setTextColor(0xff000000);

				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = findViewById(R.id.convert_dummy);
						try {
							dummy.setBackgroundColor(0xffffe65d);
							dummy.setTextColor(0xffffe65d);
						} catch (Exception ex) {
							//dummy view may be missing
						}
					}
				}
				break;
			case 5:
				sv.setBackgroundColor(0xffffa0ff);
				header.setBackgroundColor(0xffffa0ff);
				header.setTextColor(0xff000000);
				subhead1.setBackgroundColor(0xffffa0ff);
				subhead1.setTextColor(0xff000000);
				subhead2.setBackgroundColor(0xffffa0ff);
				subhead2.setTextColor(0xff000000);
				subhead3.setBackgroundColor(0xffffa0ff);
				subhead3.setTextColor(0xff000000);
				output.setBackgroundColor(0xffffa0ff);
				output.setTextColor(0xff000000);

				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = findViewById(R.id.convert_dummy);
						try {
							dummy.setBackgroundColor(0xffffa0ff);
							dummy.setTextColor(0xffffa0ff);
						} catch (Exception ex) {
							//dummy view may be missing
						}
					}
				}
				break;
			case 6:
				sv.setBackgroundColor(0xffff9696);
				header.setBackgroundColor(0xffff9696);
				header.setTextColor(0xff000000);
				subhead1.setBackgroundColor(0xffff9696);
				subhead1.setTextColor(0xff000000);
				subhead2.setBackgroundColor(0xffff9696);
				subhead2.setTextColor(0xff000000);
				subhead3.setBackgroundColor(0xffff9696);
				subhead3.setTextColor(0xff000000);
				output.setBackgroundColor(0xffff9696);
				output.setTextColor(0xff000000);

				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = findViewById(R.id.convert_dummy);
						try {
							dummy.setBackgroundColor(0xffff9696);
							dummy.setTextColor(0xffff9696);
						} catch (Exception ex) {
							//dummy view may be missing
						}
					}
				}
				break;
			case 7:
				sv.setBackgroundColor(0xffffdcff);
				header.setBackgroundColor(0xffffdcff);
				header.setTextColor(0xff000000);
				subhead1.setBackgroundColor(0xffffdcff);
				subhead1.setTextColor(0xff000000);
				subhead2.setBackgroundColor(0xffffdcff);
				subhead2.setTextColor(0xff000000);
				subhead3.setBackgroundColor(0xffffdcff);
				subhead3.setTextColor(0xff000000);
				output.setBackgroundColor(0xffffdcff);
				output.setTextColor(0xff000000);

				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = findViewById(R.id.convert_dummy);
						try {
							dummy.setBackgroundColor(0xffffdcff);
							dummy.setTextColor(0xffffdcff);
						} catch (Exception ex) {
							//dummy view may be missing
						}
					}
				}
				break;
			case 8:
				sv.setBackgroundColor(0xffffffbe);
				header.setBackgroundColor(0xffffffbe);
				header.setTextColor(0xff000000);
				subhead1.setBackgroundColor(0xffffffbe);
				subhead1.setTextColor(0xff000000);
				subhead2.setBackgroundColor(0xffffffbe);
				subhead2.setTextColor(0xff000000);
				subhead3.setBackgroundColor(0xffffffbe);
				subhead3.setTextColor(0xff000000);
				output.setBackgroundColor(0xffffffbe);
				output.setTextColor(0xff000000);

				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = findViewById(R.id.convert_dummy);
						try {
							dummy.setBackgroundColor(0xffffffbe);
							dummy.setTextColor(0xffffffbe);
						} catch (Exception ex) {
							//dummy view may be missing
						}
					}
				}
				break;
		}

		if (screensize < 5 || landscape) {
			//hide header completely
			header.setText("");
			header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 2);
		}

		// Category names in resource order. pos maps spinner positions to these indices, sorted
		// the same way as set4Alphabetic.
		types = getResources().getStringArray(R.array.convert_types);
		// Sized to the number of categories before it is filled below.
		pos=new int[types.length];


		// Accent handling matches set4Alphabetic, so both produce the same order.
		if (alphabetic) {
			ArrayList<String> qsortedL = new ArrayList<String>();
			for (String type:types) {
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && type.substring(0,1).equals("É")) {
					qsortedL.add(type.replace("É", "E"));
				} else if ((Locale.getDefault().getLanguage().equalsIgnoreCase("es") || Locale.getDefault().getLanguage().equalsIgnoreCase("pt")) && type.substring(0,1).equals("Á")) {
					qsortedL.add(type.replace("Á", "A"));
				} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("pt") && type.substring(0,1).equals("Â")) {
					qsortedL.add(type.replace("Â", "A"));
				} else {
					qsortedL.add(type);
				}
			}
			// Case-insensitive order, as for the units.
			Collections.sort(qsortedL, String.CASE_INSENSITIVE_ORDER);

			//set pos array to point to correct names
			for (int i=0;i<qsortedL.size();i++) {
				// Each sorted name is matched to its resource name with the accent restored.
				for (int j = 0; j < types.length; j++) {
					if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
						if (qsortedL.get(i).replace("Energie", "Énergie").equals(types[j])) {
							pos[i] = j;
							break;
						}
					} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
						if (qsortedL.get(i).replace("Area", "Área").replace("Angulos","Ángulos").equals(types[j])) {
							pos[i] = j;
							break;
						}
					} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("pt")) {
						if (qsortedL.get(i).replace("Area", "Área").replace("Angulos", "Ângulos").equals(types[j])) {
							pos[i] = j;
							break;
						}
					} else {
						if (qsortedL.get(i).equals(types[j])) {
							pos[i] = j;
							break;
						}
					}
				}
			}

			// set type array to point to correct names
			for (int i = 0; i < qsortedL.size(); i++) {
				// The sorted names replace types so spin1 shows them, with accents restored.
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr") && qsortedL.get(i).equals("Energie")) {
					types[i] = "Énergie";
				} else if ((Locale.getDefault().getLanguage().equalsIgnoreCase("es") || Locale.getDefault().getLanguage().equalsIgnoreCase("pt")) && qsortedL.get(i).equals("Area")) {
					types[i]="Área";
				} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es") && qsortedL.get(i).equals("Angulos")) {
					types[i]="Ángulos";
				} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("pt") && qsortedL.get(i).equals("Angulos")) {
					types[i]="Ângulos";
				} else {
					types[i] = qsortedL.get(i);

				}
			}
		} else {
			// Without sorting, spinner positions equal resource indices.
			for (int i=0;i<types.length;i++) {
				pos[i]=i;
			}
		}
		// Category names are HTML, so they are parsed into Spanned text for display.
		final Spanned[] mytypes = new Spanned[types.length];

		for (int i=0;i<types.length;i++)
			mytypes[i] = Html.fromHtml(types[i]);


		// A new adapter on each rebuild makes spin1 fire its callback once more.
		mAdapter1 = new CustomArrayAdapter(this,mytypes);
		spin1.setAdapter(this.mAdapter1);
		// The saved category is found by its label.
		int myPos = this.mAdapter1.getPosition(this.type);
		// An empty label means nothing was saved, so the first category stays selected.
		if (!this.type.equals(new SpannedString(""))) {
			spin1.setSelection(myPos);
		}

		// Fires after the adapter is set and on each user choice. A pending restore in
		// previous_type_position is applied once, as for the unit spinners. Then a real change
		// clears the input and marks a new category unless paused, and doChooseUnits loads the
		// units.
		spin1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int i2,
									   long arg3) {

				// In alphabetical mode, a saved position that differs from pos[0] marks a pending
				// restore; it is applied and then disarmed.
				if (alphabetic) {
					if (previous_type_position!=pos[0]) {
						spin1.setSelection(previous_type_position);
						i2=previous_type_position;
						previous_type_position=pos[0];
					} else {
						spin1.setSelection(i2);
					}
				} else {
					// Without sorting, a saved position above 0 is applied once and reset.
					if (previous_type_position > 0) {
						spin1.setSelection(previous_type_position);
						i2=previous_type_position;
						previous_type_position = 0;
					}
				}
				// The label follows the shown order, and pos maps the position to the resource
				// index.
				type = mytypes[i2];
				type_position = pos[i2];

				// only do stuff if spinner changed
				if (old_position!=type_position) {
					// While paused, the units are reloaded without clearing the input or starting
					// a new category.
					if (!paused) {
						doAllclear();
						new_category=true;
					}
					// Unit spinners are rebuilt for the newly selected category.
					doChooseUnits();
				}
				// Records the handled category so a repeated callback does nothing.
				old_position=type_position;

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The banner is requested on every rebuild, since setContentView discarded the old views.
		doFetchAd();


		}

    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    public void doFetchAd() {
        // Without an active network no ad views are added.
        if (isNetworkAvailable()) {
            LayoutInflater sysInflater;
            final ViewGroup adMob;
            // The container comes from the current layout and receives the inflated ad layout.
            adMob = findViewById(R.id.ad_container);
            sysInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (sysInflater != null) {
                // Inflated with a null parent and added by hand to ad_container.
                View childLayout = sysInflater.inflate(R.layout.ad_container, null);
                adMob.addView(childLayout);
                try {
                    // The ad is set up only when the WebView database is available. Any exception
                    // leaves the screen without an ad.
                    if (WebViewDatabase.getInstance(this) != null) {
                        LinearLayout adContainer = findViewById(R.id.ad_view_container);

                        adView = new AdView(this);
                        // Ad unit ID comes from string resources.
                        adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));

                        LinearLayout.LayoutParams advertParams = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                        advertParams.weight = 1;
                        advertParams.gravity = Gravity.CENTER;
                        // The height is fixed by a dimension resource, while the width wraps the
                        // banner.
                        int advertHeight = getResources().getDimensionPixelSize
                                (R.dimen.advert_container_height);
                        advertParams.height = advertHeight;
                        adView.setLayoutParams(advertParams);

                        // Get an adaptive banner size for the current orientation.
                        AdSize adSize = getAdSize();
                        // The size must be set before loadAd.
                        adView.setAdSize(adSize);

                        // Add the AdView to the view hierarchy. It stays hidden
                        // until the ad is loaded.
                        adContainer.addView(adView);

                        adView.setVisibility(View.GONE);
                        // The banner becomes visible on a successful load and is hidden again on
                        // failure.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Code to be executed when an ad finishes loading.
                                adView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Code to be executed when an ad request fails.
                                adView.setVisibility(View.GONE);
                            }
                        });

                        // A default request with no targeting.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The adaptive banner width is the screen width in dp, e.g. 1080 px at density 2.75 gives 392.
     */
    @SuppressLint("NewApi")
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        WindowManager windowManager = getWindowManager();
        // The default display's metrics give the full screen width in pixels.
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Determine the screen orientation to apply our new AdSize.
        if (widthPixels > heightPixels) {
            // Landscape and portrait use different anchored adaptive sizes for the same width.
            return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(this, adWidth);

        } else {
            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);

        }
    }

    /**
     * Redraws the line from the saved state without recomputing. It rereads x, y, z and the flags,
     * then formats them according to the last character of x, in the same way doClear renders. It
     * is used after rebuilds and on resume.
     */
    public void setOutput() {

        // Reloads the saved state, or starts blank when none was saved.
        if (readInstanceState(this)) {
        } else {
            setInitialState();
        }

        // With input, the line is rebuilt from x and the stored y. Without it, the intro is shown.
        if (x.length() > 0) {
            try {

                // The last character decides the layout: a trailing point, a lone minus, or a
                // number.
                String xlast = x.substring(x.length() - 1);

                switch (xlast) {

                    case ".":
                        // Input ends with a decimal separator
                        if (fuel || sound) {
                            // Fuel and sound labels are cut between '>' and '<' here, and the
                            // localized point is appended after the formatted number.
                            setOutputTexts(formatNumber(x) + point +
                                    " " + myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<")) +
                                    " = " + formatNumber(y) +
                                    " " + myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<")));
                        } else if (glucose) {
                            // A lone '.' shows 0.0 on both sides.
                            if (x.length() == 1) {
                                // A local copy, so the field point keeps the plain separator.
                                String point = "0" + this.point + "0";
                                setOutputTexts(point +
                                        " " + myunit_from.substring(0, myunit_from.indexOf(",")) +
                                        " = " + point +
                                        " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                            } else {
                                setOutputTexts(formatNumber(x) + point +
                                        " " + myunit_from.substring(0, myunit_from.indexOf(",")) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                            }
                        } else if (rf_power) {
                            // wunit and wunit_to hold the symbols cut from the labels, in
                            // parentheses when present.
                            String wunit;
                            String wunit_to;
                            if (myunit_from.contains("(")) {
                                wunit = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                            } else {
                                wunit = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                            }

                            if (myunit_to.contains("(")) {
                                wunit_to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                            } else {
                                wunit_to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                            }

                            if (x.length() == 0) {
                                if (to_position == 5) {
                                    setOutputTexts("0" + point + "0 " + wunit + " = " + getString(R.string.undefined) +
                                            " " + wunit_to);
                                } else {
                                    setOutputTexts("0" + point + "0 " + wunit + " = 0" + point + "0 " + wunit_to);
                                }
                            } else {
                                setOutputTexts(formatNumber(x) + point + " " + wunit + " = " + formatNumber(y) +
                                        " " + wunit_to);
                            }

                        } else if (dms || from_dms || feet_inches || from_feet_inches) {

                            if (from_dms || from_feet_inches) {
                                // A point right after a separator space is shown as ".0" inside z.
                                String point = this.point;
                                if (x.substring(x.length() - 2, x.length() - 1).equals(" ")) {
                                    point = point + "0";
                                }
                                setOutputTexts(z.substring(0, z.length() - 1) + point + z.substring(z.length() - 1) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));

                            } else {
                                setOutputTexts(formatNumber(x) + point +
                                        " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                        " = " + y);

                            }

                        } else {

                            // A lone '.' shows 0.0 on both sides.
                            if (x.length() == 1) {
                                String point = "0" + this.point + "0";
                                setOutputTexts(point +
                                        " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                        " = " + point +
                                        " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                            } else {
                                setOutputTexts(formatNumber(x) + point +
                                        " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                            }

                        }
                        break;

                    // A lone minus is shown as typed.
                    case "-":
                        output.setText(x);
                        break;

                    default:
                        // A trailing zero after the point is kept as typed rather than formatted
                        // away.
                        boolean toEndInZero = decimal_point && (x.substring(x.length() - 1)).equals("0");

                        if (toEndInZero) {

                            if (fuel || sound) {
                                setOutputTexts(x.replace(".", point) +
                                        " " + myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<")) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<")));
                            } else if (glucose) {
                                String xUnit = myunit_from.substring(0, myunit_from.indexOf(","));
                                String yUnit = myunit_to.substring(0, myunit_to.indexOf(","));
                                setOutputTexts(x.replace(".", point) +
                                        " " + xUnit +
                                        " = " + formatNumber(y) +
                                        " " + yUnit);
                            } else if (rf_power) {
                                String wunit;
                                String wunit_to;
                                if (myunit_from.contains("(")) {
                                    wunit = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                                } else {
                                    wunit = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                                }

                                if (myunit_to.contains("(")) {
                                    wunit_to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                                } else {
                                    wunit_to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                                }

                                setOutputTexts(x.replace(".", point) + " " + wunit + " = " + formatNumber(y) +
                                        " " + wunit_to);

                            } else if (dms || from_dms || feet_inches || from_feet_inches) {

                                if (from_dms || from_feet_inches) {
                                    setOutputTexts(z +
                                            " = " + formatNumber(y) +
                                            " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));

                                } else {
                                    setOutputTexts(x.replace(".", point) +
                                            " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                            " = " + y);

                                }

                            } else {

                                setOutputTexts(x.replace(".", point) +
                                        " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));

                            }

                        } else {

                            // No trailing zero: x goes through formatNumber for grouping and
                            // scientific notation.
                            if (fuel || sound) {
                                setOutputTexts(formatNumber(x) +
                                        " " + myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<")) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<")));
                            } else if (glucose) {
                                String xUnit = myunit_from.substring(0, myunit_from.indexOf(","));
                                String yUnit = myunit_to.substring(0, myunit_to.indexOf(","));
                                setOutputTexts(formatNumber(x) +
                                        " " + xUnit +
                                        " = " + formatNumber(y) +
                                        " " + yUnit);
                            } else if (rf_power) {
                                String wunit;
                                String wunit_to;
                                if (myunit_from.contains("(")) {
                                    wunit = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                                } else {
                                    wunit = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                                }

                                if (myunit_to.contains("(")) {
                                    wunit_to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                                } else {
                                    wunit_to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                                }

                                setOutputTexts(formatNumber(x) + " " + wunit + " = " + formatNumber(y) +
                                        " " + wunit_to);

                            } else if (dms || from_dms || feet_inches || from_feet_inches || fraction) {

                                if (from_dms || from_feet_inches) {
                                    setOutputTexts(z +
                                            " = " + formatNumber(y) +
                                            " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));

                                } else {

                                    if (fraction) {

                                        if (stacked) {

                                            // The fraction typeface is set here as well, since
                                            // this redraw does not pass through the key listeners.
                                            output.setTypeface(nutso);
                                            String fraction;
                                            if (x.substring(x.indexOf("|")).length() > 1) {

                                                fraction = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" +
                                                        x.substring(x.indexOf("|") + 1) + "</afrc>";
                                            } else {
                                                fraction = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" +
                                                        "</afrc>";
                                            }

                                            // The tag handler form of fromHtml is used, as in the
                                            // typing path, so afrc becomes a FractionSpan.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                output.setText(Html.fromHtml(fraction +
                                                        " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                                        " = " + formatNumber(y) +
                                                        " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), Html.FROM_HTML_MODE_LEGACY, null, new FractionTagHandler()));
                                            } else {
                                                output.setText(Html.fromHtml(fraction +
                                                        " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                                        " = " + formatNumber(y) +
                                                        " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), null, new FractionTagHandler()));
                                            }

                                        } else {

                                            // The sup/sub form uses DroidSerif, as the key
                                            // listeners do.
                                            output.setTypeface(droidserif);
                                            String fraction;
                                            if (x.substring(x.indexOf("|")).length() > 1) {

                                                fraction = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>" +
                                                        x.substring(x.indexOf("|") + 1) + "</small></sub>";
                                            } else {
                                                fraction = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>" +
                                                        "1" + "</small></sub>";
                                            }

                                            setOutputTexts(fraction +
                                                    " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                                    " = " + formatNumber(y) +
                                                    " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                                        }
                                    } else {
                                        setOutputTexts(formatNumber(x) +
                                                " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                                " = " + y);
                                    }

                                }

                            } else {

                                setOutputTexts(formatNumber(x) +
                                        " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));

                            }
                        }
                        break;
                }

            } catch (Exception ignore) {
                // If the saved strings cannot be drawn, the input is cleared.
                doAllclear();
            }
        } else {
            // With no input the display string is dropped and the intro shown, with line breaks
            // turned into spaces on large landscape screens.
            z = "";
            if (landscape && screensize > 4) {
                setOutputTexts(getString(R.string.q_converter_intro).replaceAll("<br />", " "));
            } else {
                setOutputTexts(getString(R.string.q_converter_intro));
            }
        }
    }

    public String getMyString(int id) {
        return getString(id);
    }

    
    /**
     * The menu comes from R.menu.menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    
    /**
     * Handles the item and then lets the base class see it too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        getMenuItems(item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    
    /**
     * Opens About, Help or Preferences for the matching item. Other ids do nothing.
     */
    public void getMenuItems(int id){
    	
    	switch(id){
    	case R.id.about:
    		Intent i = new Intent();
			i.setClass(this, About.class);
			startActivity(i);
    		break;
    	case R.id.help:
    		Intent i1 = new Intent();
			i1.setClass(this, Help.class);
			startActivity(i1);
    		break;
    	case R.id.settings:
    		Intent i2 = new Intent();
    		i2.setClass(this, Preferences.class);
    		startActivity(i2);
    		break;
    	}
    	
    }
    
    
   /**
    * Receives the choice made in FavConversions as a "type,from,to" string under the key
    * "position". It applies the choice only for the favourite request code with back_key
    * "notback", and rebuilds the screen as doFavorite does. Malformed data is ignored.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without data there is nothing to apply.
		if(data != null){
		
		try{
			
		Bundle b = data.getExtras();
		
		if(b != null){
			String callbacks = b.getString("back_key");
			String q = b.getString("position");
			
			// "notback" marks a real choice. Leaving the chooser any other way keeps the current
			// conversion.
			if(callbacks != null && callbacks.equals("notback") && requestCode == FAV_CONVERSION_RESULT){
				
				if(q != null){
				
					// E.g. "3,0,2" selects the third-category index 3 from unit 0 to unit 2.
					String[] q1 = q.split(",");
										
					type_position = Integer.parseInt(q1[0]);
					from_position = Integer.parseInt(q1[1]);
					to_position = Integer.parseInt(q1[2]);
				
					// In alphabetical mode the restore positions must be sorted positions, so
					// set4Alphabetic works them out.
					if(alphabetic)	{
						set4Alphabetic();
					}else{
						previous_type_position = type_position;
						previous_from_position = from_position;
						previous_to_position = to_position;						
					}	


					// paused keeps the rebuild's spinner callbacks from clearing the input.
					paused = true;

					// Saved before doStartup_layout, which reloads the state from preferences.
					writeInstanceState(QuickConvert.this);

					doStartup_layout();
							
					// Recomputes y for the kept input with the chosen units.
					doComputations();
					
					// getUnits receives the resource positions, which index the resource-order
					// list it loads.
					getUnits(from_position, to_position);
					
					// Saved again so setOutput sees the new y and labels.
					writeInstanceState(QuickConvert.this);
					
					setOutput();						

				}
				
			}
			
			
		   }
	    	
		}catch(Exception ignored){}
		}   	
    	
    }

	/**
	 * Formats a plain number string for display: grouping separators, at most decimals digits
	 * after the point, and long integers or very small fractions in scientific form as a mantissa
	 * times 10 to a superscript exponent in HTML. On a parse failure it returns the string as
	 * changed up to that point.
	 */
	public String formatNumber(String num) {
		
		// Empty input is returned unchanged.
		if(num.length() == 0){
			return num;
		}
		
		double base = 0;
		boolean use_sci = false;
		String sci_exp = "0";
		
		try{
		
			// ".5" becomes "0.5" and "5." becomes "5.0", so both parse as numbers.
			if(num.substring(0, 1).equals(".")){
				num = "0" + num;
			}else if(num.substring(num.length() - 1).equals(".")){
				num = num + "0";
			}
			
			boolean is_last_dot = num.substring(num.length() - 1).equals(".");
			
		// An integer of more than 12 digits is put into E form, e.g. "1234567890123" (13 digits)
		// becomes "1.234567890123E12".
		if(!num.contains(".") && !num.contains("E") && num.length() > 12){
			num = num.substring(0, 1) + "." + num.substring(1) + "E" + (num.length() - 1);
		}
		
		//write numbers with three or more zeros right after "0." in scientific form
		if(num.contains(".") && num.substring(0, num.indexOf(".")).equals("0") && num.length() > 4){
			// Three zeros right after "0." switch to E form, e.g. "0.000123": m counts three
			// zeros, y is "1", and z is "23", giving "1.23E-4".
			if(num.substring(num.indexOf(".") + 1, num.indexOf(".") + 4).equals("000")){
				
				String x = num.substring(num.indexOf(".") + 1);
				String y = "";
				String z = "";
				int m = 0;
				
				// Counts the zeros before the first significant digit and splits off the remaining
				// digits.
				for(int i = 0; i < x.length(); i++){
					if(!x.substring(i, i+1).equals("0")){
						y = x.substring(i, i+1);
						z = x.substring(i + 1);
						break;
					}
					m++;
				}
				
				// A single significant digit gets a "0" fraction, e.g. "0.0005" becomes "5.0E-4".
				if(z.equals("")){
					z = "0";
				}
				
				// All zeros, e.g. "0.0000", become "0".
				if(y.equals("")){
					num = "0";
				}else{
					num = y + "." + z + "E-" + (m + 1);
				}
				
			}
		}
		
		// Negative exponents down to -3 are expanded back into a plain number, and smaller ones
		// stay scientific. E.g. "2E-3" becomes 2 * 0.001 = 0.002.
		if(num.contains("E-")){
			String n3 = num.substring(num.indexOf("E") + 2);
			if(Integer.parseInt(n3) <= 3){
				StringBuilder bf = new StringBuilder();
				for(int j = 1; j < Integer.parseInt(n3); j++){
					bf.append("0");
				}
				num = Double.toString(Double.parseDouble(num.substring(0, num.indexOf("E"))) * Double.parseDouble("0." + bf.toString() + "1"));
			}else{
				base = Double.parseDouble(num.substring(0, num.indexOf("E")));
				sci_exp = num.substring(num.indexOf("E") + 1);
				use_sci = true;
			}
		}else if(num.contains("E")){
			// Positive exponents up to 11 are multiplied out, e.g. "1.5E3" gives 1.5 * 1000 =
			// 1500.0. From 12 up the number stays scientific.
			String n3 = num.substring(num.indexOf("E") + 1);
			if(Integer.parseInt(n3) <= 11){
				StringBuilder bf = new StringBuilder();
				for(int j = 0; j < Integer.parseInt(n3); j++){
					bf.append("0");
				}
				num = Double.toString(Double.parseDouble(num.substring(0, num.indexOf("E"))) * Double.parseDouble("1" + bf.toString()));
			}else{
				base = Double.parseDouble(num.substring(0, num.indexOf("E")));
				sci_exp = num.substring(num.indexOf("E") + 1);
				use_sci = true;
			}
		}
		
		// The pattern keeps as many optional decimals as the number has, capped by decimals, e.g.
		// "3.14159" with 4 gives "#,###.####" and prints 3.1416.
		StringBuilder bf1 = new StringBuilder();
		bf1.append(".");
		if(num.contains(".")){
			
			int decimal_len = (num.substring(num.indexOf(".") + 1)).length();
			
			if(decimal_len > this.decimals){
				decimal_len = this.decimals;
			}
			
			// A point with no decimals still gets one optional place.
			if(decimal_len == 0){
				bf1.append("#");
			}else{
				for(int i = 0; i < decimal_len; i++){
					bf1.append("#");
				}
			}
		}else{
			bf1.append("#");
		}
		
		String mydecimal_pattern = bf1.toString();
		
		DecimalFormat formatter;
        
        // The locale's own symbols are used unless the language is Arabic, or the shown separator
        // is '.' while the locale's format contains a comma. Those cases force '.' as the decimal
        // point and ',' for grouping.
        if(!Locale.getDefault().getLanguage().equalsIgnoreCase("ar") && (!point.equals(".") || !IsComma())){
        	
        	formatter = new DecimalFormat("#,###" + mydecimal_pattern);
			
		}else{
			//force a dot as decimal separator and a comma as grouping separator
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());			
			symbols.setDecimalSeparator('.');symbols.setGroupingSeparator(',');
			formatter = new DecimalFormat("#,###" + mydecimal_pattern,symbols);
        }
		
		if(use_sci){
			
			// Scientific output: the formatted mantissa, then ×10 with the exponent in superscript
			// HTML, which setOutputTexts renders.
			num = formatter.format(base) + "×<small>10</small><sup><small>" + sci_exp + "</small></sup>";
			
       }else{
		
		// A kept trailing point is shown after the formatted digits in the localized form.
		if(is_last_dot){
			num = formatter.format(Double.parseDouble(num)) + point;
		}else{
			num = formatter.format(Double.parseDouble(num));
		}
	
       }
        
		}catch(Exception ex){}
        
		// Returns the formatted text, or the partly changed string if parsing failed.
		return num;
	}
	
	/**
	 * True when the default locale's format of 123.456 contains a comma, as either its grouping or
	 * its decimal separator.
	 */
	public static boolean IsComma()
    {
		DecimalFormat numberFormat = new DecimalFormat("#,###.###");
		
		return numberFormat.format(Double.parseDouble("123.456")).contains(",");
    }

	//saves the conversion state to shared preferences

	public boolean writeInstanceState(Context c){

		// Writes every field that drawing and restoring need to the private preferences file.
		// commit is synchronous and returns whether the write succeeded.
		SharedPreferences settings = c.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("x", x);
		editor.putString("y", y);
		editor.putString("z", z);
		editor.putInt("dms_points", dms_points);
		editor.putInt("ftin_points", ftin_points);
		editor.putInt("previous_type_position", previous_type_position);
		editor.putInt("previous_from_position", previous_from_position);
		editor.putInt("previous_to_position", previous_to_position);
		editor.putInt("type_position", type_position);
		editor.putInt("from_position", from_position);
		editor.putInt("to_position", to_position);
		// Spanned labels are stored as HTML and parsed back in readInstanceState.
		editor.putString("type", Html.toHtml(type));
		editor.putString("unit_from", Html.toHtml(unit_from));
		editor.putString("unit_to", Html.toHtml(unit_to));
		editor.putString("myunit_from", myunit_from);
		editor.putString("myunit_to", myunit_to);


		// Mode flags are saved so a redraw after restart keeps the same layout. rf_power and
		// glucose are not among them; doComputations sets those again when it runs.
		editor.putBoolean("paused", paused);
		editor.putBoolean("language_paused", language_paused);
		editor.putBoolean("previous_language", previous_language);
		editor.putBoolean("decimal_point", decimal_point);
		editor.putBoolean("dms", dms);
		editor.putBoolean("angles", angles);
		editor.putBoolean("from_dms", from_dms);
		editor.putBoolean("feet_inches", feet_inches);
		editor.putBoolean("distance", distance);
		editor.putBoolean("from_feet_inches", from_feet_inches);
		editor.putBoolean("fuel", fuel);
		editor.putBoolean("sound", sound);
		editor.putBoolean("fraction", fraction);
		editor.putBoolean("new_category", new_category);
        
		editor.putBoolean("old_alphabetic", old_alphabetic);
		
		editor.putBoolean("old_stacked", old_stacked);

		// Synchronous, so a rebuild that follows immediately reads the new values.
		return editor.commit();
	}

	/**
	 * Each field keeps its current value when its key is missing. The return value tells whether a
	 * state was ever saved, judged by the "x" key.
	 */
	public boolean readInstanceState(Context c){
		SharedPreferences savedSession = c.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		this.x = savedSession.getString("x", x);
		this.previous_type_position = savedSession.getInt("previous_type_position", previous_type_position);
		this.previous_from_position = savedSession.getInt("previous_from_position", previous_from_position);
		this.previous_to_position = savedSession.getInt("previous_to_position", previous_to_position);
		this.y = savedSession.getString("y", y);
		this.z = savedSession.getString("z", z);
		this.dms_points = savedSession.getInt("dms_points", dms_points);
		this.ftin_points = savedSession.getInt("ftin_points", ftin_points);
		this.type_position = savedSession.getInt("type_position", type_position);
		this.from_position = savedSession.getInt("from_position", from_position);
		this.to_position = savedSession.getInt("to_position", to_position);
		// The stored HTML is parsed back into Spanned labels, and the current label is the
		// fallback.
		this.type = Html.fromHtml(savedSession.getString("type", Html.toHtml(type)));
		this.unit_from = Html.fromHtml(savedSession.getString("unit_from", Html.toHtml(unit_from)));
	    this.unit_to = Html.fromHtml(savedSession.getString("unit_to", Html.toHtml(unit_to)));
		this.myunit_from = savedSession.getString("myunit_from", myunit_from);
		this.myunit_to = savedSession.getString("myunit_to", myunit_to);

		this.paused = savedSession.getBoolean("paused", paused);
		this.language_paused = savedSession.getBoolean("language_paused", language_paused);
		this.previous_language = savedSession.getBoolean("previous_language", previous_language);
		this.decimal_point = savedSession.getBoolean("decimal_point", decimal_point);
		this.dms = savedSession.getBoolean("dms", dms);
		this.angles = savedSession.getBoolean("angles", angles);
		this.from_dms = savedSession.getBoolean("from_dms", from_dms);
		this.feet_inches = savedSession.getBoolean("feet_inches", feet_inches);
		this.distance = savedSession.getBoolean("distance", distance);
		this.from_feet_inches = savedSession.getBoolean("from_feet_inches", from_feet_inches);
		this.fuel = savedSession.getBoolean("fuel", fuel);
		this.sound = savedSession.getBoolean("sound", sound);
		this.fraction = savedSession.getBoolean("fraction", fraction);
		this.new_category = savedSession.getBoolean("new_category", new_category);
        
		this.old_alphabetic = savedSession.getBoolean("old_alphabetic", old_alphabetic);
		
		this.old_stacked = savedSession.getBoolean("old_stacked", old_stacked);

		// "x" is written on every save, so its presence marks a saved state.
		return (savedSession.contains("x")) ;
	}


	/**
	 * Blank state: first category, first units, empty labels and input, and all mode flags off.
	 */
	public void setInitialState(){

		type_position = 0;
		previous_type_position = 0;
		previous_from_position = 0;
		previous_to_position = 0;
		from_position = 0;
		to_position = 0;
		type = Html.fromHtml("");
		unit_from = Html.fromHtml("");
	    unit_to = Html.fromHtml("");
		myunit_from = "";
		myunit_to = "";

		x = "";
		y = "";
		z = "";
		dms_points = 0;
		ftin_points = 0;

		paused = false;
		language_paused = false;
		previous_language = false;
		decimal_point = false;
		dms = false;
		angles = false;
		from_dms = false;
		feet_inches = false;
		distance = false;
		from_feet_inches = false;
		fuel = false;
		sound = false;
		fraction = false;
	}


	/**
	 * Preference list values are stored as strings and parsed to ints. The defaults are design 1,
	 * vibration 3 and decimals 4.
	 */
	public void getPrefs(){
		
		// To get user preferences
    	
    	SharedPreferences get_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // A stored value that is not a number throws NumberFormatException to the caller.
        design = Integer.parseInt(get_prefs.getString("prefs_list1", "1"));
		vibration = Integer.parseInt(get_prefs.getString("prefs_list3", "3"));
		decimals = Integer.parseInt(get_prefs.getString("prefs_list2", "4"));
		   
		// Keep-screen-on, fullscreen, vibration, English-only and alphabetical sorting come from
		// checkboxes.
		screen_on = get_prefs.getBoolean("prefs_checkbox1", false);
		full_screen = get_prefs.getBoolean("prefs_checkbox2", false);
		vibration_mode = get_prefs.getBoolean("prefs_checkbox4", true);
		language = get_prefs.getBoolean("prefs_checkbox3", false);
		alphabetic = get_prefs.getBoolean("prefs_checkbox5", false);
		
	}
	
	/**
	 * Shows the message as HTML in the custom toast layout, centred vertically, for the long
	 * duration.
	 */
	public void showLongToast(String message){
        
        LayoutInflater inflater = getLayoutInflater();

        // The toast layout is inflated against the toast_layout_root view when the current layout
        // has one.
        View layout = inflater.inflate(R.layout.special_toast,findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.toast_text);
        text.setTypeface(roboto);
        text.setText(Html.fromHtml(message));

        // Uses the application context, so the toast is not tied to this activity.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    	
    }
	
	  /**
	   * True when any network is reported as active.
	   */
	  private boolean isNetworkAvailable() {
	      ConnectivityManager connectivityManager 
	            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	      return activeNetworkInfo != null;
	  }
	
	
	
	/**
	 * Runs on the UpdateCurrencies background thread. It downloads the rates JSON (its URL can be
	 * overridden by the rates.url system property), keeps the currencies listed in resources that
	 * have a rate, and when at least two do, publishes them to currencies and rates and writes
	 * them to the database with a new timestamp. A failed download or parse leaves everything as
	 * it was.
	 */
	public void getCurrencies(){
		
	   String jStr = null;
	   
	   try{

		// A system property can override the default rates URL.
		HttpURLConnection urlConnection = 
                (HttpURLConnection) new URL(System.getProperty("rates.url", "https://www.rates-host.example/~currencies.json")).openConnection();
		urlConnection.setRequestMethod("GET");
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  
	    
        //rename the old bolivar code VEF to VES
	    jStr = convertStreamToString(in).replace("VEF", "VES");
	   
	   }catch (Exception e1){
		   // Any network or read error leaves jStr null, and nothing is changed.
		   jStr = null;
	   }
		   
		   if(jStr != null){	
				try{
					
					// The two resource arrays are aligned by index: the names shown in the spinner
					// and the keys looked up under "rates".
					String[] currency_all_abbreviations = getResources().getStringArray(R.array.currencies);
					String[] currency_all_abbreviations_symbols = getResources().getStringArray(R.array.currency_symbols);
					
					// The rates are read from the "rates" object of the response.
					JSONObject json = new JSONObject(jStr);
					json = json.getJSONObject("rates");
					
					// The lists are cleared so a repeated run does not duplicate entries.
					if(mycurrencies.size() > 0){
						mycurrencies.clear();
					}
					
					if(myrates.size() > 0){
						myrates.clear();
					}
					
					String rate = "";
					
					// A missing key throws, leaving the rate empty, so that currency is skipped.
					for(int i = 0; i < currency_all_abbreviations_symbols.length;i++){
						try{
							rate = json.getString(currency_all_abbreviations_symbols[i]);	
						}catch(Exception e){
							rate = "";
						}
						
						// Names and rates are added together, so their lists stay aligned.
						if(rate.length() > 0){
							mycurrencies.add(currency_all_abbreviations[i]);
							myrates.add(rate);
						}
						
					}
					
					if (mycurrencies.size() > 1) { // only when at least two currencies have rates
						
						// The fields are replaced here on the background thread, and the database
						// is updated below.
						currencies = new String[mycurrencies.size()];
						rates = new String[mycurrencies.size()];
						
						for(int i = 0; i < currencies.length;i++){
							currencies[i] = mycurrencies.get(i);
							rates[i] = myrates.get(i);	
						}
						
						try{
							dh = new DatabaseHelper(QuickConvert.this);

							// A populated table is cleared and refilled. An empty one is filled
							// only when no timestamp was read earlier (last_time 0).
							if(dh.selectAllCurrencies().size() > 0 && currencies.length > 0){
								
								dh.deleteAllCurrencies();
								
								for(int m =0;m < currencies.length;m++){
									dh.insertCurrency_Values(currencies[m], rates[m]);	
								}
								
								// The timestamp uses the same fixed time zone as the check in
								// doStartup_layout.
								dh.updateCurrency_date(Long.toString(new DateTime(DateTimeZone.forID("Asia/Taipei")).getMillis()));
								
							}else if(last_time == 0 && currencies.length > 0){
								
								for(int i2 = 0; i2 < currencies.length;i2++){
									dh.insertCurrency_Values(currencies[i2], rates[i2]);	
								}
								
								dh.updateCurrency_date(Long.toString(new DateTime(DateTimeZone.forID("Asia/Taipei")).getMillis()));
							}	
							
							
							// Closed on success here, and in the catch on failure.
							dh.close();	
						}catch(Exception e){
							if(dh != null){
								dh.close();
							}
						}	
						
					 } 
					
						
				}catch(JSONException ignored){}
				
			}  
		
	}
	
	/**
	 * Reads the stream line by line into one string. A newline is appended after each line, so the
	 * result ends with one. The stream is closed in the finally block, and read errors are printed
	 * with what was read so far returned.
	 */
	private String convertStreamToString(InputStream is) {  
	    
    /*
     * To convert the InputStream to String we use the BufferedReader.readLine() 
     * method. We iterate until the BufferedReader return null which means 
     * there's no more data to read. Each line will appended to a StringBuilder 
     * and returned as String.
     */
   
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    // Collects the lines with their newlines.
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line).append('\n');
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            // Closed in finally, so a read error does not leave the stream open.
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	    
	}



	/**
	 * Span that turns on the afrc font feature for both measuring and drawing, so with the Nutso
	 * face set on the output, "n/d" is drawn as a stacked fraction.
	 */
	private static class FractionSpan extends MetricAffectingSpan{

		/**
		 * OpenType tag for alternative (stacked) fractions.
		 */
		private static final String FONT_FEATURE_SETTINGS = "afrc";

		@Override
		public void updateMeasureState(TextPaint p){
			// Setting it while measuring keeps the measured width in line with the drawn glyphs.
			p.setFontFeatureSettings(FONT_FEATURE_SETTINGS);
		}

		@Override
		public void updateDrawState(TextPaint tp){
			// Drawing uses the same feature, so the glyphs match the measured width.
			tp.setFontFeatureSettings(FONT_FEATURE_SETTINGS);
		}
	}
    /**
     * Runs getCurrencies off the main thread. The pre and post steps do nothing, so nothing on
     * screen changes when it ends.
     */
    private class UpdateCurrencies extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... unusedVar) {
            // The network call and database writes happen here, away from the UI thread.
            getCurrencies();
            return null;
        }

        @Override
        protected void onPostExecute(String unusedVar) {
        }
    }

    /**
     * Array adapter over Spanned labels using R.layout.spinnerlayout. It styles each view with
     * Roboto and a size chosen by the size class, and also sets the minimum height of all three
     * spinners.
     */
    class CustomArrayAdapter extends ArrayAdapter<Spanned> {

        /**
         * The array is used as given, and the parameter name does not limit it to currencies.
         */
        CustomArrayAdapter(Context context, Spanned[] currencies) {
            super(context, R.layout.spinnerlayout, currencies);
        }
        //Use Custom Typeface and custom size...
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If building the view throws, the catch clears the input and draws the first item
            // instead.
            try {
                //If an exception is thrown we reset the Spinners then get the view.
                View v = super.getView(position, convertView, parent);
                // The text view inside spinnerlayout is styled, not the whole row.
                TextView myText = v.findViewById(R.id.spinnerTarget);
                myText.setTypeface(roboto);
                final float scale = getResources().getDisplayMetrics().density;
                //Text size depends on screen size and orientation
                float size;
                // Text size by size class: 12 in small-screen landscape, 15 or 20 for class 4, 20
                // for class 5, 30 for class 6, and 15 otherwise.
                if (screensize < 4 & landscape) {
                    size = 12;
                } else if (screensize == 4) {
                    if (landscape) {
                        size = 15;
                    } else {
                        size = 20;
                    }
                } else {
                    if (screensize == 5) {
                        size = 20;
                    } else if (screensize == 6) {
                        size = 30;
                    } else {
                        size = 15;
                    }
                }
                // The height is 2.5 times the size in dp, rounded, e.g. size 20 at density 3 gives
                // (int)(150.5) = 150 px.
                int height = (int) (size * 2.5 * scale + 0.5);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                myText.setMinHeight(height);
                // Large screens in landscape use 2 times the size for the spinners instead.
                if (screensize > 4 && landscape){
                    height = (int) (size * 2.0 * scale + 0.5);
                }
                // Every spinner's minimum height is set from whichever adapter view was built
                // last.
                spin1.setMinimumHeight(height);
                spin2.setMinimumHeight(height);
                spin3.setMinimumHeight(height);
                return v;
            } catch (Exception e) {
                // If the position could not be drawn, the units are reset to the first and the
                // input is cleared.
                from_position=0;
                to_position=0;
                doAllclear();
                // The first item is drawn in place of the failed position.
                View v = super.getView(0, convertView, parent);
                TextView myText = v.findViewById(R.id.spinnerTarget);
                myText.setTypeface(roboto);
                final float scale = getResources().getDisplayMetrics().density;
                //Text size depends on screen size and orientation
                float size;
                if (screensize < 4 & landscape) {
                    size = 12;
                } else if (screensize == 4) {
                    if (landscape) {
                        size = 15;
                    } else {
                        size = 20;
                    }
                } else {
                    if (screensize == 5) {
                        size = 20;
                    } else if (screensize == 6) {
                        size = 30;
                    } else {
                        size = 15;
                    }
                }
                // Same sizing as the normal path, for the first item.
                int height = (int) (2.5 * size * scale + 0.5);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                myText.setMinHeight(height);
                if (screensize > 4 && landscape){
                    height = (int) (size * 2.0 * scale + 0.5);
                }
                spin1.setMinimumHeight(height);
                spin2.setMinimumHeight(height);
                spin3.setMinimumHeight(height);
                return v;
            }
        }
        //Use Custom Typeface and custom size...
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            //Set the font size of the spinner view contents if no exception was thrown...If not reset and get the view again.
            try {
                // The dropdown row reuses getView of the base class, then gets a white background
                // and its own size table.
                View v = super.getView(position, convertView, parent);
                TextView myText = v.findViewById(R.id.spinnerTarget);
                myText.setTypeface(roboto);
                // White row background for the dropdown list.
                myText.setBackgroundColor(getResources().getColor(R.color.white));
                final float scale = getResources().getDisplayMetrics().density;
                // Dropdown rows use fixed sizes and heights per size class. A class outside 1 to 6
                // keeps the layout's sizes.
                switch (screensize) {
                    case 1:
                        if (landscape) {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            myText.setMinHeight((int) (24 * scale + 0.5f));
                        } else {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            myText.setMinHeight((int) (30 * scale + 0.5f));
                        }
                        break;
                    case 2:
                        if (landscape) {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            myText.setMinHeight((int) (24 * scale + 0.5f));
                        } else {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            myText.setMinHeight((int) (30 * scale + 0.5f));
                        }
                        break;
                    case 3:
                        if (landscape) {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            myText.setMinHeight((int) (24 * scale + 0.5f));
                        } else {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            myText.setMinHeight((int) (30 * scale + 0.5f));
                        }
                        break;
                    case 4:
                        if (landscape) {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            myText.setMinHeight((int) (30 * scale + 0.5f));
                        } else {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                            myText.setMinHeight((int) (40 * scale + 0.5f));
                        }
                        break;
                    case 5:
                        myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        myText.setMinHeight((int) (40 * scale + 0.5f));
                        break;
                    case 6:
                        myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                        myText.setMinHeight((int) (60 * scale + 0.5f));
                        break;
                }
                return v;
            } catch (Exception e) {
                // On failure the units and input are reset, and row 0 is drawn in place of the
                // requested one.
                from_position=0;
                to_position=0;
                doAllclear();
                // Built with the same base-class view as the normal path, for position 0.
                View v = super.getView(0, convertView, parent);
                TextView myText = v.findViewById(R.id.spinnerTarget);
                myText.setTypeface(roboto);
                final float scale = getResources().getDisplayMetrics().density;
                switch (screensize) {
                    case 1:
                        if (landscape) {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            myText.setMinHeight((int) (24 * scale + 0.5f));
                        } else {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            myText.setMinHeight((int) (30 * scale + 0.5f));
                        }
                        break;
                    case 2:
                        if (landscape) {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            myText.setMinHeight((int) (24 * scale + 0.5f));
                        } else {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            myText.setMinHeight((int) (30 * scale + 0.5f));
                        }
                        break;
                    case 3:
                        if (landscape) {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            myText.setMinHeight((int) (24 * scale + 0.5f));
                        } else {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            myText.setMinHeight((int) (30 * scale + 0.5f));
                        }
                        break;
                    case 4:
                        if (landscape) {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            myText.setMinHeight((int) (30 * scale + 0.5f));
                        } else {
                            myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                            myText.setMinHeight((int) (40 * scale + 0.5f));
                        }
                        break;
                    case 5:
                        myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        myText.setMinHeight((int) (40 * scale + 0.5f));
                        break;
                    case 6:
                        myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                        myText.setMinHeight((int) (60 * scale + 0.5f));
                        break;
                }
                return v;
            }
        }
    }
}
