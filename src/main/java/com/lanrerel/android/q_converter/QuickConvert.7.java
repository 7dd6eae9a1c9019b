package com.lanrerel.android.q_converter;

import android.app.Activity;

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
public class QuickConvert extends Activity {

	String[] audio = null;
	String[] rfp = null;

	//The main method for Fuel Efficiency measurements
	public String doFuel_efficiency(double value, String[] fe, int from, int to){
		// mpg is the pivot unit. The input is first turned into mpg, then mpg is turned into the
		// target, so each fe entry is used for both directions.
		double mpg=0.0;
		switch (from){
            case 0: mpg=value*Double.parseDouble(fe[0]);
                break;

            // Cases 1-6 are reciprocal units (constant/value), so a value of 0 gives Infinity, and
            // a from index outside 0-11 leaves mpg at 0.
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

            // Case 9 divides on the way in, so case 9 of the second switch multiplies on the way
            // out.
            case 9: mpg = value / Double.parseDouble(fe[9]);
                break;

            case 10: mpg = value * Double.parseDouble(fe[10]);
                break;

            case 11: mpg = value * Double.parseDouble(fe[11]);
                break;
		}
		// A to index outside 0-11 leaves value as the original input.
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
		return Double.toString(value);
	}

	//The main method for the Audio measurements dB, into a set of values and back again
	//It returns a set of equivalent values
	public String[] doAudio(String value, int from){

		// A new array is made on every call, so an array returned earlier is not overwritten. A
		// from index outside 0-3 returns all four slots as null.
		audio = new String[4];

		// A value that Double.parseDouble cannot read throws NumberFormatException, and a null
		// value throws NullPointerException.
		switch (from){
            //dB
            case 0:
                audio[0] = value;
                // (20/ln 10)*ln(x) is 20*log10(x). For example, input 0 gives audio[2] = 0.7745966
                // and audio[1] about -2.22.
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
                // Here the input is a linear value, so zero gives -Infinity and a negative input
                // gives NaN.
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
                // Both scale factors are undone before taking the log.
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
		return audio;
	}

	//The same as Audio, but for the equivalent Radio Frequency levels
	public String[] doRF_Power(String value, int from){
        // A new array is made on every call. A from index outside 0-5 returns all six slots as
        // null.
        rfp = new String[6];

        //Converts and array of equivalent values to and from various units
        switch (from){
            //From picoWatts to dBm
            case 0:

                // Slots are pW, nW, uW, mW, W, dBm. dBm is 10*log10 of the power in mW, so zero
                // gives -Infinity and a negative input gives NaN.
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
                // Watts are 10^((dBm-30)/10), and the other units scale from that. For example, 30
                // dBm gives 1 W, 1000 mW and 1E12 pW.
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
		return rfp;

	}


}
