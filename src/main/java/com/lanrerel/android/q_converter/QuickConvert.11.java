package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class QuickConvert extends Activity {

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
	
	String point = "."; //decimal point character used when formatting numbers
	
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
	
	
	int design = 1;
	int vibration = 3;
	int decimals = 4;
	boolean screen_on = false;
	boolean full_screen = false;
	boolean vibration_mode = true;
	boolean language = false;
	boolean previous_language = false;
	boolean paused = false;
	boolean language_paused = false;
	
	
	String[] currencies = null;
	String[] rates = null;
	ArrayList<String> mycurrencies = new ArrayList<>();
	ArrayList<String> myrates = new ArrayList<>();
	
	DatabaseHelper dh;
	
	long last_time = 0L;
	Typeface roboto;
	boolean alphabetic = false;
	boolean old_alphabetic = false;
	boolean old_stacked = false;

    public String getMyString(int id) {
        return getString(id);
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        getMenuItems(item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    
    public void getMenuItems(int id){
    	
    	// Unknown ids are ignored.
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
    
    
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	
		super.onActivityResult(requestCode, resultCode, data);
		
		if(data != null){
		
		try{
			
		Bundle b = data.getExtras();
		
		if(b != null){
			String callbacks = b.getString("back_key");
			String q = b.getString("position");
			
			if(callbacks != null && callbacks.equals("notback") && requestCode == 1){
				
				if(q != null){
				
					// "position" is expected as "type,from,to". A missing part or a non-integer
					// throws and is swallowed by the catch below, leaving the positions partly
					// updated.
					String[] q1 = q.split(",");
										
					type_position = Integer.parseInt(q1[0]);
					from_position = Integer.parseInt(q1[1]);
					to_position = Integer.parseInt(q1[2]);
				
					// The previous_* positions are synced only in non-alphabetic mode. In
					// alphabetic mode set4Alphabetic handles them.
					if(alphabetic)	{
						set4Alphabetic();
					}else{
						previous_type_position = type_position;
						previous_from_position = from_position;
						previous_to_position = to_position;						
					}	


					paused = true;

					// State is written once with the new positions before the layout is rebuilt,
					// and again after the units are resolved.
					writeInstanceState(QuickConvert.this);

					doStartup_layout();
							
					doComputations();
					
					getUnits(from_position, to_position);
					
					writeInstanceState(QuickConvert.this);
					
					setOutput();						

				}
				
			}
			
			
		   }
	    	
		}catch(Exception ignored){}
		}   	
    	
    }

	public String formatNumber(String num) {
		
		// An empty string is returned unchanged.
		if(num.length() == 0){
			return num;
		}
		
		double base = 0;
		boolean use_sci = false;
		String sci_exp = "0";
		
		try{
		
			if(num.substring(0, 1).equals(".")){
				num = "0" + num;
			}else if(num.substring(num.length() - 1).equals(".")){
				num = num + "0";
			}
			
			boolean is_last_dot = num.substring(num.length() - 1).equals(".");
			
		// Integers longer than 12 characters are rewritten in mantissa form first: "1234567890123"
		// becomes "1.234567890123E12", which the exponent branch below then keeps scientific.
		if(!num.contains(".") && !num.contains("E") && num.length() > 12){
			num = num.substring(0, 1) + "." + num.substring(1) + "E" + (num.length() - 1);
		}
		
		//write numbers with three or more zeros right after "0." in scientific form
		if(num.contains(".") && num.substring(0, num.indexOf(".")).equals("0") && num.length() > 4){
			if(num.substring(num.indexOf(".") + 1, num.indexOf(".") + 4).equals("000")){
				
				String x = num.substring(num.indexOf(".") + 1);
				String y = "";
				String z = "";
				int m = 0;
				
				for(int i = 0; i < x.length(); i++){
					if(!x.substring(i, i+1).equals("0")){
						y = x.substring(i, i+1);
						z = x.substring(i + 1);
						break;
					}
					m++;
				}
				
				if(z.equals("")){
					z = "0";
				}
				
				if(y.equals("")){
					num = "0";
				}else{
					num = y + "." + z + "E-" + (m + 1);
				}
				
			}
		}
		
		// Negative exponents up to 3 are expanded back to a plain decimal: "1.5E-3" builds "0.001"
		// and yields 0.0015. Larger ones keep base and an exponent such as "-4" for scientific
		// output.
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
		
		StringBuilder bf1 = new StringBuilder();
		bf1.append(".");
		if(num.contains(".")){
			
			// The fraction width is capped by the decimals preference. With "#" digits, trailing
			// zeros are dropped, so 120000.0 prints as "120,000".
			int decimal_len = (num.substring(num.indexOf(".") + 1)).length();
			
			if(decimal_len > this.decimals){
				decimal_len = this.decimals;
			}
			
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
        
        // A dot and comma are forced when the locale is Arabic, or when point is "." but the
        // locale's decimal separator is a comma. Otherwise the locale's own symbols are used.
        if(!Locale.getDefault().getLanguage().equalsIgnoreCase("ar") && (!point.equals(".") || !IsComma())){
        	
        	formatter = new DecimalFormat("#,###" + mydecimal_pattern);
			
		}else{
			//force a dot as decimal separator and a comma as grouping separator
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());			
			symbols.setDecimalSeparator('.');symbols.setGroupingSeparator(',');
			formatter = new DecimalFormat("#,###" + mydecimal_pattern,symbols);
        }
		
		if(use_sci){
			
			// The result is HTML markup, so callers must render it through Html.fromHtml.
			num = formatter.format(base) + "×<small>10</small><sup><small>" + sci_exp + "</small></sup>";
			
       }else{
		
		if(is_last_dot){
			num = formatter.format(Double.parseDouble(num)) + point;
		}else{
			num = formatter.format(Double.parseDouble(num));
		}
	
       }
        
		}catch(Exception ex){}
        
		// On any exception the partly rewritten string is returned as it stands.
		return num;
	}
	
	public static boolean IsComma()
    {
		DecimalFormat numberFormat = new DecimalFormat("#,###.###");
		
		// 123 is too short to get a grouping separator, so a comma here can only be the locale's
		// decimal separator.
		return numberFormat.format(Double.parseDouble("123.456")).contains(",");
    }

	//saves the conversion state to shared preferences

	public boolean writeInstanceState(Context c){

		SharedPreferences settings = c.getSharedPreferences("QuickConvertPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("x", x);
		editor.putString("y", y);
		editor.putString("z", z);
		editor.putInt("previous_type_position", previous_type_position);
		editor.putInt("previous_from_position", previous_from_position);
		editor.putInt("previous_to_position", previous_to_position);
		editor.putInt("type_position", type_position);
		editor.putInt("from_position", from_position);
		editor.putInt("to_position", to_position);
		editor.putString("type", Html.toHtml(type));
		editor.putString("unit_from", Html.toHtml(unit_from));
		editor.putString("unit_to", Html.toHtml(unit_to));
		editor.putString("myunit_from", myunit_from);
		editor.putString("myunit_to", myunit_to);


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

		return editor.commit();
	}

	/**
	 * Each default is the field's current value, so missing keys leave fields unchanged. Returns
	 * true only if a saved "x" exists.
	 */
	public boolean readInstanceState(Context c){
		SharedPreferences savedSession = c.getSharedPreferences("QuickConvertPrefs", Context.MODE_PRIVATE);
		this.x = savedSession.getString("x", x);
		this.previous_type_position = savedSession.getInt("previous_type_position", previous_type_position);
		this.previous_from_position = savedSession.getInt("previous_from_position", previous_from_position);
		this.previous_to_position = savedSession.getInt("previous_to_position", previous_to_position);
		this.y = savedSession.getString("y", y);
		this.z = savedSession.getString("z", z);
		this.dms_points = savedSession.getInt("dms_points", dms_points);
		this.ftin_points = savedSession.getInt("ftin_points ", ftin_points);
		this.type_position = savedSession.getInt("type_position", type_position);
		this.from_position = savedSession.getInt("from_position", from_position);
		this.to_position = savedSession.getInt("to_position", to_position);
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

		return (savedSession.contains("x")) ;
	}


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


	public void getPrefs(){
		
		// To get user preferences
    	
    	SharedPreferences get_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // These list preferences are stored as strings. A non-numeric value throws
        // NumberFormatException from here.
        design = Integer.parseInt(get_prefs.getString("prefs_list1", "1"));
		vibration = Integer.parseInt(get_prefs.getString("prefs_list3", "3"));
		decimals = Integer.parseInt(get_prefs.getString("prefs_list2", "4"));
		   
		screen_on = get_prefs.getBoolean("prefs_checkbox1", false);
		full_screen = get_prefs.getBoolean("prefs_checkbox2", false);
		vibration_mode = get_prefs.getBoolean("prefs_checkbox4", true);
		language = get_prefs.getBoolean("prefs_checkbox3", false);
		alphabetic = get_prefs.getBoolean("prefs_checkbox5", false);
		
	}
	
	/**
	 * message is parsed as HTML.
	 */
	public void showLongToast(String message){
        
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.special_toast,(ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setTypeface(roboto);
        text.setText(Html.fromHtml(message));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    	
    }
	
	  /**
	   * True whenever the system reports an active network; the connection state is not checked.
	   */
	  private boolean isNetworkAvailable() {
	      ConnectivityManager connectivityManager 
	            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	      return activeNetworkInfo != null;
	  }
	
	
	
	public void getCurrencies(){
		
	   String jStr = null;
	   
	   try{

		HttpURLConnection urlConnection = 
                (HttpURLConnection) new URL("https://www.rates-host.example/~currencies.json").openConnection();
		urlConnection.setRequestMethod("GET");
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());  
	    
        //rename the old bolivar code VEF to VES
	    jStr = convertStreamToString(in).replace("VEF", "VES");
	   
	   }catch (Exception e1){
		   jStr = null;
	   }
		   
		   if(jStr != null){	
				try{
					
					String[] currency_all_abbreviations = getResources().getStringArray(R.array.currencies);
					String[] currency_all_abbreviations_symbols = getResources().getStringArray(R.array.currency_symbols);
					
					JSONObject json = new JSONObject(jStr);
					// If "rates" is absent, the JSONException skips everything below and the
					// previous lists stay untouched.
					json = json.getJSONObject("rates");
					
					if(mycurrencies.size() > 0){
						mycurrencies.clear();
					}
					
					if(myrates.size() > 0){
						myrates.clear();
					}
					
					String rate = "";
					
					// currency_symbols supplies the JSON keys and currencies the stored names. The
					// two arrays are matched by index, so they must stay the same length and
					// order. A key missing from "rates" gives an empty rate and is skipped.
					for(int i = 0; i < currency_all_abbreviations_symbols.length;i++){
						try{
							rate = json.getString(currency_all_abbreviations_symbols[i]);	
						}catch(Exception e){
							rate = "";
						}
						
						if(rate.length() > 0){
							mycurrencies.add(currency_all_abbreviations[i]);
							myrates.add(rate);
						}
						
					}
					
					// With fewer than two rates the stored arrays and database keep their old
					// contents, although mycurrencies and myrates have already been replaced.
					if (mycurrencies.size() > 1) { // only when at least two currencies have rates
						
						currencies = new String[mycurrencies.size()];
						rates = new String[mycurrencies.size()];
						
						for(int i = 0; i < currencies.length;i++){
							currencies[i] = mycurrencies.get(i);
							rates[i] = myrates.get(i);	
						}
						
						try{
							dh = new DatabaseHelper(QuickConvert.this);

							// Existing rows are replaced wholesale. An empty table is filled only
							// while last_time is 0.
							if(dh.selectAllCurrencies().size() > 0 && currencies.length > 0){
								
								dh.deleteAllCurrencies();
								
								for(int m =0;m < currencies.length;m++){
									dh.insertCurrency_Values(currencies[m], rates[m]);	
								}
								
								// The update time is stored as epoch milliseconds in a string.
								// Epoch milliseconds do not depend on the zone.
								dh.updateCurrency_date(Long.toString(new DateTime(DateTimeZone.forID("Asia/Taipei")).getMillis()));
								
							}else if(last_time == 0 && currencies.length > 0){
								
								for(int i2 = 0; i2 < currencies.length;i2++){
									dh.insertCurrency_Values(currencies[i2], rates[i2]);	
								}
								
								dh.updateCurrency_date(Long.toString(new DateTime(DateTimeZone.forID("Asia/Taipei")).getMillis()));
							}	
							
							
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
	
	private String convertStreamToString(InputStream is) {  
	    
    /*
     * To convert the InputStream to String we use the BufferedReader.readLine() 
     * method. We iterate until the BufferedReader return null which means 
     * there's no more data to read. Each line will appended to a StringBuilder 
     * and returned as String.
     */
   
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // Every line, including the last, gets a trailing newline.
	            sb.append(line).append('\n');
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	    
	}
	
	
	/**
	 * Handles the custom <afrc> tag. Html.fromHtml calls this for tags it does not know.
	 */
	private static class FractionTagHandler implements Html.TagHandler{

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {

			if(!"afrc".equalsIgnoreCase(tag)){
				return;
			}
			
			int len = output.length();
			if(opening){
				// On an opening tag a zero-width marker span is placed at the current end. On the
				// closing tag it is swapped for a span covering the enclosed text.
				output.setSpan(new FractionSpan(), len, len, Spannable.SPAN_MARK_MARK);
			}else{
				Object obj = getLast(output);
				int start=output.getSpanStart(obj);
				output.removeSpan(obj);
				// An empty <afrc></afrc> produces no span.
				if(start != len){
					output.setSpan(new FractionSpan(), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		private Object getLast(Editable text){
			Object[] objs = text.getSpans(0, text.length(), FractionSpan.class);
			if(objs.length == 0){
				return null;
			}

			// The search runs backwards so a closing tag pairs with the most recently opened
			// marker.
			for(int i = objs.length; i > 0; i--){
				if(text.getSpanFlags(objs[i-1]) == Spannable.SPAN_MARK_MARK){
					return objs[i-1];
				}
			}
			return null;
		} 

	}



	/**
	 * Applies the OpenType "afrc" feature to the spanned text. It is set for both measuring and
	 * drawing so the laid-out width matches what is drawn.
	 */
	private static class FractionSpan extends MetricAffectingSpan{

		private static final String FONT_FEATURE_SETTINGS = "afrc";

		@Override
		public void updateMeasureState(TextPaint p){
			p.setFontFeatureSettings("afrc");
		}

		@Override
		public void updateDrawState(TextPaint tp){
			tp.setFontFeatureSettings("afrc");
		}
	}

}
