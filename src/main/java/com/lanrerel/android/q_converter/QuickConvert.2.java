package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.widget.Spinner;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class QuickConvert extends Activity {
	
	int type_position = 0, previous_type_position = 0, previous_from_position = 0, previous_to_position = 0,
			from_position = 0, to_position = 0;
	
	Spanned unit_from = Html.fromHtml(""), unit_to = Html.fromHtml("");
	
	String[] items;
	
	// The actual unit strings we will pass
	String myunit_from = "", myunit_to = "", x = "", y = "";
	
	// flags for the number text, degrees minutes seconds, feet and inches and fuel converter etc.
	// MUST reset these
	boolean decimal_point = false, dms = false, from_dms = false, feet_inches = false, from_feet_inches = false,
			fuel = false, sound = false, fraction = false;
	
	int screensize = 0;
	boolean landscape = false, paused = false;
	
	String[] currencies = null;
	
	DatabaseHelper dh;
	
	Spinner spin1;
	
	/**
	 * Loads the unit list for type_position, then sets the from and to units from the two
	 * positions. An unmatched type leaves items unchanged.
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
					dh = new DatabaseHelper(this);
					
					List<String> currencylist = dh.selectAllCurrencies();
					
					List<String> currencyvalues = dh.selectAllCurrency_Values();
					
					// Currency names are copied only when the value list is non-null. If the
					// database throws, currencies keeps its earlier content.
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
				
				// With no currency list, the type spinner goes back to its first entry, and the
				// unit fields keep their old values.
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
		
		if (items != null) {
			unit_item_array = new Spanned[items.length];
			
			for (int i = 0; i < items.length; i++) {
				unit_item_array[i] = Html.fromHtml(items[i]);
			}
			
			// Both positions must be valid indexes into the current items array. An out-of-range
			// position throws here, after the new list has already been loaded.
			unit_from = unit_item_array[position1];
			// Html.toHtml wraps the text in a paragraph. Only the opening tag is stripped; any
			// closing tag and trailing text stay in the unit string.
			myunit_from = Html.toHtml(unit_from).replaceAll("<p dir=\"ltr\">", "");
			// Blood sugar units: replace " de" with a comma
			if (type_position == 31) {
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
	
	int dms_points = 0, ftin_points = 0;
	
	public void doSwapunits() { // Swaps units AND Computes current input
		// Equal units return at once, so no flag or input format changes.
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
			
			if (fraction) // fraction to decimal
			{
				// Input ending in "|" has no denominator yet, so only the numerator is kept.
				if (x.substring(x.length() - 1).equals("|")) {
					x = x.substring(0, x.indexOf("|"));
				} else {
					// Locale.ENGLISH keeps "." as the decimal separator, which the later
					// indexOf(".") splits and Double.parseDouble depend on. For example, 7|2
					// becomes 3.500000000000.
					DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
					df.applyPattern("#.000000000000");
					String num = x.substring(0, x.indexOf("|"));
					String denom = x.substring(x.indexOf("|") + 1, x.length());
					x = df.format(Double.parseDouble(num) / Double.parseDouble(denom));
				}
				// Reset flag
				fraction = false;
			}
			
			if (dms) // decimal degrees input to degrees minutes seconds
			{
				dms = false; // Turn off dms flag
				from_dms = true; // Turn on from_dms flag
				
				// Check that the input has a fraction
				if (x.contains(".")) {
					DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
					df.applyPattern("#.000000000000");
					String d = x.substring(0, x.indexOf("."));
					String sign = "";
					String m;
					String s;
					m = "0" + x.substring(x.indexOf("."));
					
					m = df.format(Double.parseDouble(m) * 60);
					if (m.contains(".")) {
						// Despite its name, sign holds the whole minutes, and the fractional
						// minutes become seconds. For example, 12.51 gives m 30.600000000000, so x
						// becomes "12 30 36.000000000000".
						sign = m.substring(0, m.indexOf("."));
						s = m.substring(m.indexOf("."));
						s = "0" + s;
						
						s = df.format(Double.parseDouble(s) * 60);
						
						m = sign;
					} else {
						s = "0";
					}
					
					x = d + " " + m + " " + s;
					// dms_points counts the spaces in x: 0 means degrees only, 1 means degrees and
					// minutes, 2 means all three. The from_dms branch splits on this count.
					dms_points = 2; // 3 input points
				} else {
					dms_points = 0; // 1 input point
				}
			} else if (from_dms) // degrees minutes seconds input to decimal degrees
			{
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
					// Minutes and seconds are added as a fraction of a degree. For example, "12 30
					// 36" gives 12.51.
					double decdeg = (Double.parseDouble(m) * 60 + Double.parseDouble(s)) / 3600;
					// The minus sign applies to the whole value, so "-12 30 36" gives -12.51, not
					// -11.49.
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
				feet_inches = false;
				from_feet_inches = true;
				
				if (x.contains(".")) {
					DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
					df.applyPattern("#.000000000000");
					String d = x.substring(0, x.indexOf("."));
					String i = "0" + x.substring(x.indexOf("."));
					
					// The fractional feet become inches. For example, 5.5 becomes "5
					// 6.000000000000" with ftin_points 1.
					i = df.format(Double.parseDouble(i) * 12);
					
					x = d + " " + i;
					ftin_points = 1; // 2 input points
				} else {
					ftin_points = 0; // 1 input point
				}
			} else if (from_feet_inches) {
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
					
					double difference = I / 12;
					// The format and parse round inches/12 to 12 decimals. For example, 6 inches
					// gives 0.5, so "5 6" becomes 5.5.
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
			
			// Empty input, including input cleared by a failed parse, skips the computation, but
			// the swap and save below still run.
			if (x.length() > 0) {
				// Do Computations
				doComputations();
			}
			
			paused = true;
			// Save The Current position
			previous_type_position = type_position;
			// The positions are saved after the swap, so the stored state already holds the
			// swapped pair.
			previous_from_position = from_position;
			previous_to_position = to_position;
			
			writeInstanceState(QuickConvert.this);
			
			doStartup_layout();
			
			setOutput();
		}
	}
	
	/**
	 * Clears the input and every mode flag, so the next entry starts as a plain number.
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
		dms_points = 0;
		ftin_points = 0;
		
		// Large landscape screens show the intro on one line by replacing the line breaks with
		// spaces.
		if (landscape && screensize > 4) {
			setOutputTexts(getString(R.string.q_converter_intro).replaceAll("<br />", " "));
		} else {
			setOutputTexts(getString(R.string.q_converter_intro));
		}
	}
}
