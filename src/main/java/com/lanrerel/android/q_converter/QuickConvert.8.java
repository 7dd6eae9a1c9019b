package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// Unit-list setup for the selected category, the unit selection listeners and the activity lifecycle callbacks.
public class QuickConvert extends Activity {

	private AdView adView;
	Spinner spin1, spin2, spin3;
	DatabaseHelper dh;
	int type_position = 0, previous_type_position = 0;
	int previous_from_position = 0;
	int previous_to_position = 0;
	int from_position = 0;
	int to_position = 0;
	Spanned unit_from = Html.fromHtml("");
	Spanned unit_to = Html.fromHtml("");
	String myunit_from = "", myunit_to = "";
	String x = "";
	String[] items;
	protected ArrayAdapter<Spanned> mAdapter2;
	protected ArrayAdapter<Spanned> mAdapter3;
	TextView output;
	boolean angles = false;
	boolean distance = false;
	boolean fraction = false;
	boolean new_category = false;
	int old_from_position = -1, old_to_position = -1;
	boolean language = false;		//flag for language
	boolean previous_language = false;		//flag for language
	boolean paused = false;			//app paused or not
	String[] currencies = null;
	String[] rates = null;
	boolean rf_power = false;
	boolean stacked = false;
	int[] pos = null;
	int[] pos_from = null;
	boolean alphabetic = false;		//preference of presenting units alphabetically or not
	boolean old_alphabetic = false;
	boolean old_stacked = false;

	public void doChooseUnits() {
		distance = false;
		angles = false;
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

			// A failed or empty database read leaves currencies as it was, which is null unless a
			// previous load succeeded. In that case the category falls back to index 0, an error
			// toast is shown, and the method returns before any spinner is rebound.
			try {
				dh = new DatabaseHelper(this);
				List<String> allcurrencies = dh.selectAllCurrencies();
				List<String> allcurrency_rates = dh.selectAllCurrency_Values();
				
				//load currency names and values to arrays
				if (allcurrency_rates != null) {
					// Names and rates are paired by index, so the rate list must hold at least as
					// many entries as the name list.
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
			 
		    if (alphabetic) {
		    	//sort units alphabetically
		    	ArrayList<String> al = new ArrayList<>();
		    	boolean found = false;
		    	String temp1 = "";
		    	for (String s : items) {
		    		temp1 = s;
		    		found = false;
					// Å and, in French, É are swapped for plain letters so they sort among A and
					// E. The reverse swap below restores them. Each item must be a non-empty
					// string.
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
		    	Collections.sort(al, String.CASE_INSENSITIVE_ORDER);
		    	for (int i=0; i<al.size(); i++) {
		    		// The original index is found by matching the restored name against the
		    		// unsorted items. Duplicate names all map to the first match.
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
		    	// items is overwritten in sorted order. For currencies this reorders the
		    	// currencies array itself, while rates keeps the old order, so pos_from is what
		    	// ties a displayed currency to its rate.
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
				for (int i=0; i<items.length; i++) {
					pos_from[i] = i;	//array positions don't change
				}
			}
			
			myarray = new Spanned[items.length];

			for (int i=0; i<items.length; i++) {
				myarray[i] = Html.fromHtml(items[i]);
			}

			mAdapter2 = new CustomArrayAdapter(this, myarray);
			mAdapter3 = new CustomArrayAdapter(this, myarray);
		} else {
			spin1.setSelection(0);
			showLongToast(getMyString(R.string.network_error));
			return;
		}
		
		//load unit spinners
		spin2.setAdapter(mAdapter2);

		int k = mAdapter2.getPosition(unit_from);
		
		// The previously chosen unit is reselected only if one exists.
		if (!unit_from.equals(new SpannedString(""))) {
			spin2.setSelection(k);
		}

		spin2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
			{
				int position2 = position;
				// previous_from_position holds a displayed index saved in onPause. Once restored,
				// it is set to pos_from[0], which marks it as consumed; any other value means a
				// restore is still pending.
				if (alphabetic) {
					//restores the previously selected unit unless the category is new
					if (new_category) {
						((Spinner) spin2).setSelection(0);
						position2 = 0;
						previous_from_position = pos_from[0];
					} else {
						if (previous_from_position != pos_from[0]) {
							((Spinner) spin2).setSelection(previous_from_position);
							position2 = previous_from_position;
							previous_from_position = pos_from[0];
						} else {
							((Spinner) spin2).setSelection(position);
						}
					}
				} else {
					//restores the previously selected unit
					if (previous_from_position > 0) {
						((Spinner) spin2).setSelection(previous_from_position);
						position2 = previous_from_position;
						previous_from_position = 0;
					}
				}
				
				try {
					unit_from = myarray[(int) position2];
					
					//strip the paragraph tag added by Html.toHtml()
					myunit_from = Html.toHtml(unit_from).replaceAll("<p dir=\"ltr\">", "");
					// Category 31 turns " de" into ",".
					if (type_position == 31) {
						myunit_from = myunit_from.replace(" de",",");
					}
					
					// from_position is an index into the unsorted unit list, not a spinner
					// position.
					from_position = pos_from[(int) position2];

					// old_from_position starts at -1, so the first selection always counts as a
					// change. While paused, the selection made by restoring the spinner recomputes
					// nothing.
					if (old_from_position != from_position) {		//only respond to a changed unit
						if (!paused) {
							if (new_category)
								doAllclear();
							else
								doNewoutput();
						}
					}
					old_from_position = from_position;
				} catch (Exception e) {		//index error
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
						((Spinner) spin3).setSelection(0);
						position2 = 0;
						previous_to_position = pos_from[0];
						doAllclear();
						new_category = false;
					} else {
						if (previous_to_position != pos_from[0]) {
							((Spinner) spin3).setSelection(previous_to_position);
							position2 = previous_to_position;
							previous_to_position = pos_from[0];
						} else {
							((Spinner) spin3).setSelection(position);
						}
					}
				} else {
					//restores the previously selected unit
					if (previous_to_position > 0) {
						((Spinner) spin3).setSelection(previous_to_position);
						position2 = previous_to_position;
						previous_to_position = 0;
					}
				}
				
				try {
					unit_to = myarray[(int) position2];
					
					//strip the paragraph tag added by Html.toHtml()
					myunit_to = Html.toHtml(unit_to).replaceAll("<p dir=\"ltr\">", "");
					if (type_position == 31) {
						myunit_to = myunit_to.replace(" de",",");
					}
					
					to_position = pos_from[(int) position2];
					
					if (old_to_position != to_position) {		//only respond to a changed unit
						if (!paused) {
							if (new_category)
								doAllclear();
							else
								doNewoutput();
						}
					}
					old_to_position = to_position;
					// The to-spinner callback ends the pause that onPause started, so later
					// selections recompute again.
					if (paused) paused = false;
				} catch (Exception e) {		//index error
					spin1.setSelection(0);
					doAllclear();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});

		Button button15 = (Button)findViewById(R.id.convert_button15);
		// The extra button shows feet/inch for distance and DMS for angles. Otherwise it is
		// blanked, including its content description.
		if (distance) {
			button15.setText(getString(R.string.feet_inch_symbol));
		} else if (angles) {
			button15.setText(getString(R.string.dms_symbol));
		} else {
			button15.setText("");
			button15.setContentDescription("");
		}
	}

	public void setOutputTexts(String s) {
		// From Android N the one-argument fromHtml is deprecated, so the mode is passed
		// explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			output.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
		} else {
			output.setText(Html.fromHtml(s));
		}
	}

	@Override
	public void onDestroy() {
		// The ad view is detached from its parent before being destroyed, and super.onDestroy runs
		// last.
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
	@Override
	protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
		super.onPause();
		
		// The language at pause time is kept so onResume can detect a changed setting.
		previous_language = language;
		
		// Sorted mode stores displayed indices, which it gets by looking up the unsorted indices
		// in pos and pos_from.
		if (alphabetic) {
			if (pos != null) {
				for (int i=0; i<pos.length; i++) {
					if (pos[i] == type_position) {
						previous_type_position = i;
						break;
					}
				}
			}
			if (pos_from != null) {
				for (int i=0; i<pos_from.length; i++) {
					if (pos_from[i] == from_position) {
						previous_from_position = i;
						continue;
					} else if (pos_from[i] == to_position) {
						previous_to_position = i;
						continue;
					}
				}
			}
		} else {
			previous_type_position = type_position;
			previous_from_position = from_position;
			previous_to_position = to_position;
		}
		old_alphabetic = alphabetic;
		old_stacked = stacked;
		paused = true;
		writeInstanceState(this);
	}
	@Override
	protected void onResume() {
		super.onResume();

        if (adView != null) {
            adView.resume();
        }
		
		// Saved state is read before preferences, so getPrefs can change alphabetic, stacked and
		// language after the old values were kept.
		if (!readInstanceState(this)) {
			setInitialState();
		}

		getPrefs();
		// Switching between stacked and single-row fractions clears any fraction input already
		// entered.
		if ((old_stacked != stacked) && fraction) {	//for changing fractions presentation (stacked or single row)
			if (x.length() > 0)
				doAllclear();
		}
		
		if (language != previous_language) {	//language setting has been changed
			Locale myLocale = null;
			if (language) {
				myLocale = new Locale("en");	//activate English
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						// When the language switch is turned off and English is the first system
						// locale, the second locale is used so the app leaves English.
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
			if (myLocale != null) {
				Resources res = getApplicationContext().getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration comfig = res.getConfiguration();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					comfig.setLocale(myLocale);
				} else {
					comfig.locale = myLocale;
				}
				res.updateConfiguration(comfig, dm);
			}
			Intent refresh = getIntent();
			// 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION. Together with
			// overridePendingTransition(0, 0), it makes the restart under the new locale appear
			// seamless.
			refresh.addFlags(65536);	//populate intent with flag (value:65536)
			finish();					//exit current activity
			overridePendingTransition(0, 0);//no transition animation

			startActivity(refresh);		//restart the activity
			overridePendingTransition(0, 0);
		} else if (language) {
			// The English setting is reapplied when the locale has reverted, without restarting
			// the activity.
			if (!Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
				Locale myLocale = new Locale("en");						//execute if app locale is not English
				Resources res = getApplicationContext().getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration comfig = res.getConfiguration();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					comfig.setLocale(myLocale);
				} else {
					comfig.locale = myLocale;
				}
				res.updateConfiguration(comfig, dm);
			}
		}

		// Saved positions belong to the old ordering, so they are reset to 0 instead of being
		// restored.
		if (old_alphabetic != alphabetic) {					//refresh necessary for updating unit arrays
			doAllclear();
			old_alphabetic = alphabetic;
			previous_type_position = 0;
			previous_from_position = 0;
			previous_to_position = 0;
			spin1.setSelection(0);
			spin2.setSelection(0);
			spin3.setSelection(0);
		} else {
			setOutput();
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Hardware acceleration is requested before the layout is built in doStartup_layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		doStartup_layout();
	}
}
