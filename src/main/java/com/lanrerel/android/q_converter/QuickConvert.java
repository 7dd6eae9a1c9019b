package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class QuickConvert extends Activity {

	private static final int ABOUT_ID = R.id.about;
	private static final int HELP_ID = R.id.help;
	private static final int SET_ID = R.id.settings;
	/**
	 * Durations in milliseconds: 3600000 ms is 60 minutes and 360000 ms is 6 minutes.
	 */
	private static final int SIXTY_MINUTES = 3600000;
	private static final int SIX_MINUTES = 360000;

	private AdView adView;

	Vibrator vibrator;

	TextView output;

	String[] items;

	int type_position = 0;
	int previous_type_position = 0;
	int previous_from_position = 0;
	int previous_to_position = 0;
	int from_position = 0;
	int to_position = 0;
	Spanned type = Html.fromHtml("");
	Spanned unit_from = Html.fromHtml("");
	Spanned unit_to = Html.fromHtml("");
	String myunit_from = "";
	String myunit_to = "";
	String x = "";
	String y = "";
	String z = "";
	int dms_points = 0;
	int ftin_points = 0;
	String point = ".";
	boolean decimal_point = false;
	boolean dms = false;
	boolean angles = false;
	boolean from_dms = false;
	boolean feet_inches = false;
	boolean distance = false;
	boolean from_feet_inches = false;
	boolean fuel = false;
	boolean sound = false;
	boolean fraction = false;
	boolean new_category = false;
	int old_position = -1;
	int old_from_position = -1;
	int old_to_position = -1;

	int screensize = 0;
	int design = 1;
	int vibration = 3;
	int decimals = 4;
	boolean screen_on = false;
	boolean full_screen = false;
	boolean vibration_mode = true;
	boolean language = false;
	boolean previous_language = false;
	boolean landscape = false;
	boolean paused = false;
	boolean language_paused = false;

	Spinner spin1;
	Spinner spin2;
	Spinner spin3;

	TextView header;
	TextView subhead1;
	TextView subhead2;
	TextView subhead3;

	Typeface roboto;
	Typeface droidserif;
	Typeface nutso;


	String[] currencies = null;
	String[] rates = null;
	ArrayList<String>mycurrencies = new ArrayList<String>();
	ArrayList<String>myrates = new ArrayList<String>();
	long last_time = 0L;

	String[] audio = null;
	String[] rfp = null;


	boolean rf_power = false;
	boolean glucose = false;
	boolean stacked = false;

	/**
	 * Arithmetic context of 308 significant digits, with ties rounded half up.
	 */
	MathContext mc = new MathContext(308, RoundingMode.HALF_UP);

	// Vibrates on touch down according to the chosen strength, stops on touch up
	private View.OnTouchListener myOnTouchLister = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only vibration strengths 1 to 3 vibrate (15, 30 or 50 ms); any other value does
			// nothing on touch down.
			if(vibration_mode) {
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
				if(event.getAction() == MotionEvent.ACTION_UP) {
					vibrator.cancel();
				}
			}
			// Returning false leaves the event unconsumed, so the button's click and long-click
			// listeners still fire.
			return false;
		}
	};

	private View.OnClickListener btn1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Tapping the second subheading swaps the from and to units instead of entering a key.
			if(id == R.id.convert_subhead2) {
				doSwapunits();
			} else {
				// Buttons map to a keypad layout, so button numbers do not match their digits
				// (button1 enters 7, button10 enters 1).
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
			// The output typeface is reset after every key because a key may switch fraction or
			// stacked display.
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
			// Button 11 (digit 0) has no favorite, so slots run 1 to 9; button 12 calls doFraction
			// instead.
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
			// Returning true consumes the long press, so the short-click handler does not also run
			// for it.
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// restore saved state
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}

		//Typefaces
		roboto = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Regular.ttf");
		droidserif = Typeface.createFromAsset(getApplicationContext().getAssets(), "DroidSerif-Regular.ttf");
		nutso =  Typeface.createFromAsset(getApplicationContext().getAssets(), "Nutso2.otf");
		

	}

	 

	public static final String PREFERENCES_FILE="QuickConvertPrefs";




	/*
	 * Favorite unit conversion buttons
	 */
	public static final int FAV_CONVERSION_RESULT=1;
	DatabaseHelper dh;

	/**
	 * Favorites are stored as "type,from,to" position strings, one per button, with "0,0,0"
	 * marking an empty slot.
	 */
	public void doFavorite(int buttonNumber) {
		List<String> fav_conversions = new ArrayList<String>();
		// If the database read fails, the list stays empty.
		try {
			dh = new DatabaseHelper(QuickConvert.this);
			fav_conversions = dh.selectFavConversions();
			dh.close();
		} catch (Exception e) {
		}		
		// Slot index is buttonNumber - 1, so button 1 reads element 0.
		String button_conv = fav_conversions.get(buttonNumber - 1);	
		String keep_conv = type_position + "," + from_position + "," + to_position;			
		// An empty slot, or one that matches the current conversion, opens the editor for this
		// button instead of applying it.
		if(button_conv.equals("0,0,0") || button_conv.equals(keep_conv)) {
		
			Intent QuickConvertIntent = new Intent().setClass(this,
			    FavConversions.class);
			Bundle extras = new Bundle();
			extras.putInt("button_number", buttonNumber);
			QuickConvertIntent.putExtras(extras);
			startActivityForResult(QuickConvertIntent, FAV_CONVERSION_RESULT);
			
		} else {
			try{
				// Any malformed or non-numeric entry throws here and falls through to resetting
				// the slot below.
				String[]parms = button_conv.split(",");
				type_position = Integer.parseInt(parms[0]);
				from_position = Integer.parseInt(parms[1]);
				to_position = Integer.parseInt(parms[2]);
				// The previous positions are set to the new ones before layout so the spinners
				// restore this selection rather than the old one.
				previous_type_position = type_position;
				previous_from_position = from_position;
				previous_to_position = to_position;
				paused = true;
				// State is saved before the layout is rebuilt and again after the units are
				// resolved, so both steps see the new positions.
				writeInstanceState(QuickConvert.this);	
				doStartup_layout();
				doComputations();
				getUnits(previous_from_position, previous_to_position);
				writeInstanceState(QuickConvert.this);
				setOutput();
			} catch (Exception e){
				// A favorite that cannot be applied is reported, the type spinner returns to its
				// first entry and the slot is cleared to "0,0,0".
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
	protected ArrayAdapter<Spanned>mAdapter2;
	protected ArrayAdapter<Spanned>mAdapter3;
	String[]types;

	int[] pos = null;
	int[] pos_from = null;

	boolean alphabetic = false;
	boolean old_alphabetic = false;
	boolean old_stacked = false;



	/**
	 * pos must already hold an array at least as long as the type list; it is null until then.
	 * Fills pos so that pos[i] is the resource index of the i-th type in alphabetical order.
	 */
	public void set4Alphabetic() {

		// Alphabetize type of conversion
		String[]unalphabetize = getResources().getStringArray(R.array.convert_types);

		String[] alphabetize = getResources().getStringArray(R.array.convert_types);

		List<String>types_alpha = new ArrayList<String>();

		// In French, Spanish and Portuguese a leading accented capital is replaced by its plain
		// letter, so "Área" sorts among the A entries rather than after Z.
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

		Collections.sort(types_alpha, String.CASE_INSENSITIVE_ORDER);

		// Maps each sorted name back to its original index. Only the names "Energie", "Area" and
		// "Angulos" get their accents restored before comparing; other accented names would not
		// match.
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

		// Overwrites alphabetize with the display order, putting the accented spelling back on the
		// restored names.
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


		// previous_type_position becomes the alphabetical index of the current type, for selecting
		// it in the sorted spinner.
		for(int i = 0; i < alphabetize.length; ++i) {
			if(alphabetize[i].equals(unalphabetize[type_position])) {
				previous_type_position = i;
				break;
			}
		}

		// Alphabetize type of unit
		String[] units = null;
		// Cases must follow the order of R.array.convert_types, since type_position indexes that
		// array.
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
			// Currency names come from downloaded data; without them the type spinner is reset and
			// the unit positions are left unchanged.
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


		List<String>units_alpha = new ArrayList<String>();

		// An unlisted type_position leaves units null and the unit positions untouched.
		if(units != null) {

			Collections.addAll(units_alpha, units);

			Collections.sort(units_alpha, String.CASE_INSENSITIVE_ORDER);

			// Unit names are sorted case-insensitively without accent stripping. The loop does not
			// stop at the first match, so with duplicate names the last match wins.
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


}
