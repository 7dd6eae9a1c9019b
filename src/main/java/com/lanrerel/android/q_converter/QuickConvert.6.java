package com.lanrerel.android.q_converter;

import android.app.Activity;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Converts x between units of the type chosen by type_position and writes the text result to y.
 */
public class QuickConvert extends Activity {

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
	
	/*
	 * from and to position are ratios' array's index positions. The convention is from top to bottom.
	 * 
	 * TEMPERATURE:
	 * Celsius is index 0
	 * Fahrenheit is index 1
	 * So converting Celsius to Fahrenheit = index 0 to index 1
	 */
	int from_position = 0;
	int to_position = 0;
	
	/**
	 * x holds the input, y the result and z the input as shown in feet and inches or in degrees.
	 */
	String x = "";
	String y = "";
	/**
	 * z is set only for feet-and-inches or degree-minute-second input, and shows the parsed parts.
	 */
	String z = "";
	/*
	 * These ints and booleans hold state used by certain conversions.
	 */
	int dms_points = 0;
	int ftin_points = 0;
	/**
	 * doComputations sets dms, from_dms, feet_inches, from_feet_inches, fuel, sound, rf_power and
	 * glucose to true and never clears them. distance and angles are only read, and they choose
	 * the branch.
	 */
	boolean dms = false;
	boolean angles = false;
	boolean from_dms = false;
	boolean feet_inches = false;
	boolean distance = false;
	boolean from_feet_inches = false;
	boolean fuel = false;
	boolean sound = false;
	boolean fraction = false;
	String[] rates = null;
	String[] audio = null;
	String[] rfp = null;
	boolean rf_power = false;
	boolean glucose = false;
	/**
	 * The 308 digits with HALF_UP let BigDecimal.divide finish on ratios like 1/3, which have no
	 * terminating expansion and would throw without a MathContext.
	 */
	MathContext mc = new MathContext(308, RoundingMode.HALF_UP);
	
	/**
	 *  This is where the computations are performed. It searches through the arrays and uses the values
	 *  to determine the conversion factor and the output required. It also handles the special cases
	 *  as well as the more common ones. 
	 **/
	public void doComputations() {
		// Any failure below ends in doAllclear rather than a partial result. This covers an empty
		// or non-numeric x, a null rates array, and a split with too few parts.
		try {
			String[] usedRatios = null;
			
			// Without a matching case usedRatios stays null, and the default branch then leaves y
			// unchanged.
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
				// Fuel rate ratios come from rates rather than resources. A null rates throws here
				// and is caught below.
				usedRatios = new String[rates.length];
				System.arraycopy(rates, 0, usedRatios, 0, rates.length);
				break;
			case 18:
				usedRatios = getResources().getStringArray(R.array.fuel_efficiency_ratios);
				break;
			case 19:
				// For sound and dBm the result is later read from audio or rfp by target index,
				// not from usedRatios.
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
				
				// Each temperature pair maps x to y as (x minus the source offset) times
				// ratio[from] / ratio[to], plus the target offset. The offsets are 32 for index 1,
				// 273.15 for index 2, 491.67 for index 3 and 7.5 for index 5; indexes 0, 4 and 7
				// have none. Index 6 runs the other way, so its value is subtracted from a fixed
				// point such as 100, 212, 373.15 or 671.67. For 0 to 1, an input of 100 gives 100
				// * ratio[0] / ratio[1] + 32. Some pairs among 4, 5, 6 and 7 use fixed fractions
				// such as 15/8 instead of the array. When from equals to, or a position is outside
				// 0 to 7, no branch matches and y keeps its previous value.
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
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("32")))
							.toPlainString();
				
				else if(from_position == 5 && to_position == 7)
					y = (new BigDecimal(x).subtract(new BigDecimal("7.5"))
							.multiply(new BigDecimal("22").divide(new BigDecimal("35"),mc)))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 0)
					y = (new BigDecimal("100").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 1)
					y = (new BigDecimal("212").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("32")))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 2)
					y = (new BigDecimal("373.15").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("273.15")))
							.toPlainString();
				
				else if(from_position == 6 && to_position == 3)
					y = (new BigDecimal("671.67").subtract(new BigDecimal(x)).multiply(new BigDecimal(usedRatios[from_position])
							.divide(new BigDecimal(usedRatios[to_position]),mc)).add(new BigDecimal("491.67")))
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
					y = (new BigDecimal("33").subtract((new BigDecimal(x)
							.multiply(new BigDecimal("50").divide(new BigDecimal("11"),mc))))
							)
							.toPlainString();
			}
			else if(distance) {
				// The distance and angles flags are tested before the type-specific branches
				// below. Either flag left true would send any non-temperature type down its path.
				if(usedRatios != null) {
					if(from_position == 11) {
						DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ENGLISH);
						decimalFormat.applyPattern("#.000000000000");
						from_feet_inches = true;
						String inches = "0";
						String feet = "";
						
						//Feet and inches are separated by a space in the input
						if(ftin_points == 0) {
							// ftin_points counts the spaces in x: 0 means x holds feet only, 1
							// means it holds feet then inches.
							feet = x;
						}
						else if(ftin_points == 1) {
							String[] splitData = x.split(" ");
							feet = splitData[0];
							inches = splitData[1];
						}
						z = formatNumber(feet) + "' " + formatNumber(inches) + "\"";
						// Inches become a fraction of a foot rounded to 12 places. Locale.ENGLISH
						// keeps '.' as the separator so parseDouble can read the formatted text
						// back. 6 inches gives 0.5 and 1 inch gives 0.083333333333.
						double d =  Double.parseDouble(decimalFormat.format(Double.parseDouble(inches)/12));
						
						// A leading minus applies to the whole value, so -5 6 becomes -(5 + 0.5) =
						// -5.5, not -4.5.
						String s1;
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
						MathContext math = new MathContext(308, RoundingMode.HALF_UP);
						
						String s1 = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position]).
								divide(new BigDecimal(usedRatios[to_position]), math))).toPlainString();
						
						String inches = "0";
						String feet = "0";
						
						//Further discrimination of the entity between foot and inch
						if(s1.contains(".")) {
							// The integer part keeps its sign and the fraction, with its '.',
							// becomes inches. 5.75 gives 5 feet and 12 * 0.75 = 9 inches.
							feet = s1.substring(0,s1.indexOf("."));
							inches = Double.toString(12 * Double.parseDouble("0".concat(s1.substring(s1.indexOf(".")))));
						}
						else {
							feet = s1;
						}
						
						// If the formatted inches read 12, a foot is carried so the output does
						// not show 12 inches.
						if(formatNumber(inches).equals("12")) {
							feet = Double.toString( Double.parseDouble(feet) + 1);
							inches = "0";
						}
						
						y = formatNumber(feet) + "' " + formatNumber(inches) + "\"";
						feet_inches = true;
					}
					else if(fraction) {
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
						// Plain distance units use double arithmetic, so Double.toString may give
						// y in exponent notation.
						y = Double.toString(Double.parseDouble(x) * Double.parseDouble(usedRatios[from_position]) / Double.parseDouble(usedRatios[to_position]));
					}
				}
			}
			else if(angles) {
				if(usedRatios != null) {
					if(from_position == 3) {
						from_dms = true;
						String degrees = "";
						String minutes = "0";
						String seconds = "0";
						// dms_points counts the spaces in x: 0 is degrees only, 1 adds minutes, 2
						// adds seconds.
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
						z = formatNumber(degrees) + "\u00B0 " + formatNumber(minutes) + "' " + formatNumber(seconds) + "\"";
						
						String s1;
						// Minutes and seconds become a fraction of a degree, so 30' 36" gives
						// (1800 + 36) / 3600 = 0.51. A leading minus is stripped and applied to
						// the whole sum, as for feet.
						double d = (60 * Double.parseDouble(minutes) + Double.parseDouble(seconds))/3600;
						if(!degrees.contains("-"))
							s1 = Double.toString(Double.parseDouble(degrees) + d);
						else {
							s1 = Double.toString(-(Double.parseDouble(degrees.substring(1)) + d));
						}
						
						// Only the target ratio is used, so the degree value is taken as if its
						// own ratio were 1.
						s1 = Double.toString(Double.parseDouble(s1) / Double.parseDouble(usedRatios[to_position]));
						y = s1;
					}
					else if(to_position == 3) {
						String s1;
						s1 = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position]).
								divide(new BigDecimal(usedRatios[to_position]), mc))).toPlainString();
						
						String degrees = "0";
						String minutes = "0";
						String seconds = "0";
						BigDecimal tempMinutes;
						BigDecimal tempSeconds;
						
						//Further discrimination of the entity between degrees, minutes and seconds
						if(s1.contains(".")) {
							// The fraction of a degree becomes whole seconds and is then split.
							// 10.51 gives 0.51 * 3600 = 1836 seconds, 1836 mod 60 = 36 seconds and
							// (1836 - 36) / 60 = 30 minutes, shown as 10° 30' 36".
							degrees = s1.substring(0,s1.indexOf("."));
							minutes = "0".concat(s1.substring(s1.indexOf(".")));
							tempMinutes = new BigDecimal(minutes).multiply(new BigDecimal("3600"));
							tempSeconds = tempMinutes.remainder(new BigDecimal("60"), mc);
							tempMinutes = tempMinutes.subtract(tempSeconds).divide(new BigDecimal("60"), mc);
							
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
						dms = true;
					}
					else {
						y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position]).
								divide(new BigDecimal(usedRatios[to_position]), mc))).toPlainString();
					}
				}
			}
			else if(type_position == 17 || type_position == 33) {
				// These types store their ratios the other way round, so the result is x *
				// ratio[to] / ratio[from].
				y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[to_position]).
						divide(new BigDecimal(usedRatios[from_position]), mc))).toPlainString();
			}
			else if(type_position == 18) {
				fuel = true;
				// Fuel efficiency is worked out by doFuel_efficiency from the parsed input and
				// both positions, not by a ratio here.
				y = doFuel_efficiency(Double.parseDouble(x), usedRatios, from_position, to_position);
			}
			else if(type_position == 19) {
				
				sound = true;
				
				// The sound level result is taken from audio by target index. A target outside 0
				// to 3 leaves y unchanged.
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
				// Radiation rates also use ratio[to] / ratio[from], here in double arithmetic.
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
					// A zero input shows the undefined text instead of rfp[5].
					if(Double.parseDouble(x) == 0)
						y = getString(R.string.undefined);
					else
						y = rfp[5];
					break;
				}
			}
			else {
				if(type_position == 31)
					glucose = true;
				if(usedRatios != null) {
					MathContext math = new MathContext(308, RoundingMode.HALF_UP);
					y = (new BigDecimal(x).multiply(new BigDecimal(usedRatios[from_position]).
							divide(new BigDecimal(usedRatios[to_position]), math))).toPlainString();
				}
			}
		}
		catch(Exception e) {
			//Do all clear
			doAllclear();
		}
	}

}
