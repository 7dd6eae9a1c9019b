package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class QuickConvert extends Activity {

	Vibrator vibrator;
	Typeface roboto;
	TextView header;
	TextView subhead1;
	TextView subhead2;
	TextView subhead3;
	TextView output;

	Spinner spin1;
	Spinner spin2;
	Spinner spin3;

	protected ArrayAdapter<Spanned> mAdapter1;


	String[] types;
	int type_position=0;
	int previous_type_position=0;
	Spanned type = Html.fromHtml("");

	String point = ".";


	DatabaseHelper dh;

	boolean new_category=false;

	int old_position=-1;
	int old_from_position=-1;
	int old_to_position=-1;
	int screensize = 0;
	int design = 1;
	boolean screen_on = false;
	boolean full_screen = false;
	boolean vibration_mode = true;

	boolean landscape = false;
	boolean paused = false;
	long last_time = 0;
	boolean stacked = false;
	int[] pos=null;
	boolean alphabetic=false;

	/**
	 * Builds the whole screen from saved state and preferences. The old_* positions go back to -1
	 * so the first spinner callback always counts as a category change. Preferences are read
	 * before anything below uses vibration_mode, full_screen, screen_on, design or alphabetic.
	 */
	public void doStartup_layout() {
		old_position = -1;
		old_from_position = -1;
		old_to_position = -1;

		boolean restore_prefs = readInstanceState(QuickConvert.this);

		// Defaults are set only when nothing was restored, and getPrefs then runs in both cases.
		if (!restore_prefs) { // no saved state
			setInitialState();
		}

		getPrefs();

		if (isNetworkAvailable()) {
			DateTimeZone zone = DateTimeZone.forID("Asia/Taipei");

			DateTime date = new DateTime(zone);
			long check_time = date.getMillis();
			boolean refresh = false;
			// If the stored value is missing or cannot be parsed, last_time falls back to 0, which
			// forces a refresh. The helper is closed on both paths.
			try {
				dh = new DatabaseHelper(this);
				last_time = Long.parseLong(dh.selectCurrency_date());
				dh.close();
			} catch (Exception ex) {
				last_time = 0;
				if (dh!=null) {
					dh.close();
				}
			}

			// refresh when no stored date, when it is over an hour old, or when a new hour has started since
			if (last_time == 0 || check_time-last_time>60*60*1000 || (check_time%(60*60*1000)>6*60*1000 && last_time%(60*60*1000)>check_time%(60*60*1000))) {
				// Example: stored at 10:50 (50 min into its hour), now 11:10 (10 min in). 10 > 6
				// and 50 > 10, so it refreshes. At 11:04 the 6-minute grace is not yet over, so
				// there is no refresh unless a full hour has passed.
				refresh=true;

			}


			if (refresh) {
				try {
					// Any Throwable from loading or starting the task is swallowed, so a failed
					// currency update never stops the layout from being built.
					Class.forName("android.os.AsyncTask");
					new UpdateCurrencies().execute();
				} catch (Throwable t) {
					// failed
				}
			}
		}

		// vibrator stays null when vibration is off.
		if(vibration_mode) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// xdpi and ydpi are physical dots per inch, so these are the screen's width and height in
		// inches.
		float xInches = metrics.widthPixels / metrics.xdpi;
		float yInches = metrics.heightPixels / metrics.ydpi;
		double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));

		// The first matching branch wins, and that matters because some ranges overlap (6.4–6.5,
		// 8.0–8.1). Diagonals the earlier branches miss fall through to the pixel-count test.
		// Example: 4.6" at 720x1280 (921600 px) gives 4, while 4.6" at 480x800 (384000 px) gives
		// 3.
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


		// Orientation comes from the current window metrics. A square screen counts as portrait.
		DisplayMetrics metrics2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics2);

		// Are we in landscape?
		if (metrics2.widthPixels > metrics2.heightPixels) {
			landscape = true;
		} else {
			landscape = false;
		}
		if(landscape) {
			setContentView(R.layout.q_convert_land);
		} else {
			setContentView(R.layout.q_convert);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			stacked = true;
		}

		// All fifteen buttons must exist in both layouts, or the loop below fails on a null.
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
		// 123.456 has only three integer digits, so no grouping separator is printed. A match can
		// only be the locale's decimal separator, which then labels button 11 and becomes point.
		if (d9.format(Double.parseDouble("123.456")).contains(getString(R.string.comma_point))) {
			btn[11].setText(Html.fromHtml(getString(R.string.comma_point)));
			point = getString(R.string.comma_point);
		} else {
			point = ".";
		}

		// Indexes 3, 10, 12, 13 and 14 get no long-click handler.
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

		// density converts dp to pixels, e.g. 24 dp at density 2.0 gives 48 px.
		float scale = getResources().getDisplayMetrics().density; //for custom button size

		for (int i=0;i<15;i++) {
			btn[i].setTypeface(roboto);
			btn[i].setOnTouchListener(myOnTouchLister);

			ViewGroup.LayoutParams params = btn[i].getLayoutParams();
			// Sizes 5 and 6, and portrait on sizes 2 and 3, keep the sizes from the layout file.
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
							// On dense screens under 5.3", button index 12 alone gets a smaller
							// text size.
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
			// design is expected to be 1 to 8. Any other value keeps the layout's own background
			// and text colour.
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
			btn[i].setOnClickListener(btn1Listener);
		}

		header = findViewById(R.id.convert_header);
		header.setTypeface(roboto);
		subhead1 = findViewById(R.id.convert_subhead1);
		subhead1.setTypeface(roboto);
		subhead2 = findViewById(R.id.convert_subhead2);
		subhead2.setTypeface(roboto);
		subhead3 = findViewById(R.id.convert_subhead3);
		subhead3.setTypeface(roboto);

		output = findViewById(R.id.output_text);
		output.setTypeface(roboto);

		subhead2.setClickable(true);
		subhead2.setOnClickListener(btn1Listener);

		// The two-argument fromHtml exists only from Android N. Older versions take the
		// single-argument form, and both branches show the same text.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
				// Below size 5 the text up to the first space is dropped from each heading. Both
				// strings must contain a space, or substring(-1) throws.
				if (screensize < 5) {
					String q_converter_head_2 = getString(R.string.q_converter_head_2);
					String q_converter_head_3 = getString(R.string.q_converter_head_3);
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

		spin1 = findViewById(R.id.convert_spinner1);
		spin2 = findViewById(R.id.convert_spinner2);
		spin3 = findViewById(R.id.convert_spinner3);

		// Size 3 portrait and sizes 5 and 6 keep the text sizes from the layout.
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
					// findViewById returns null when a layout has no convert_dummy. The catch
					// covers that.
					TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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
					TextView dummy = (TextView) findViewById(R.id.convert_dummy);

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
			if (landscape) {
				header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				output.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				//landscape height: 50 dp min
				output.setMinHeight((int) Math.floor(50 * scale));

				TextView dummy = (TextView) findViewById(R.id.convert_dummy);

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

		LinearLayout sv = findViewById(R.id.linearLayout);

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

				// The dummy's text colour equals its background, so any text in it stays
				// invisible.
				if(this.landscape) {
					if (screensize<5) {
						//dummy too
						TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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
						TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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
						TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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
						TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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
						TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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
						TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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
						TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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
						TextView dummy = (TextView) findViewById(R.id.convert_dummy);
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

		// The header is shown only on sizes 5 and 6 in portrait. Elsewhere it is emptied and
		// shrunk to 2 sp so its row takes almost no space.
		if (screensize < 5 || landscape) {
			//hide header completely
			header.setText("");
			header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 2);
		}

		types = getResources().getStringArray(R.array.convert_types);
		pos=new int[types.length];


		// CASE_INSENSITIVE_ORDER compares by character code, so leading accented letters are
		// swapped for plain ones first. That lets those names sort among the plain ones.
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
			Collections.sort(qsortedL, String.CASE_INSENSITIVE_ORDER);

			//set pos array to point to correct names
			for (int i=0;i<qsortedL.size();i++) {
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
			// Without sorting, display order equals resource order.
			for (int i=0;i<types.length;i++) {
				pos[i]=i;
			}
		}
		final Spanned[] mytypes = new Spanned[types.length];

		for (int i=0;i<types.length;i++)
			mytypes[i] = Html.fromHtml(types[i]);


		mAdapter1 = new CustomArrayAdapter(this,mytypes);
		spin1.setAdapter(this.mAdapter1);
		// getPosition returns -1 when the saved type is not in the list. Selection is restored
		// only when a type was saved, otherwise the spinner stays on its first entry.
		int myPos = this.mAdapter1.getPosition(this.type);
		if (!this.type.equals(new SpannedString(""))) {
			spin1.setSelection(myPos);
		}

		spin1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int i2,
									   long arg3) {

				// previous_type_position works as a one-shot override. While it differs from its
				// reset value, the next selection is replaced by it, and then it is reset so later
				// choices pass through unchanged.
				if (alphabetic) {
					if (previous_type_position!=pos[0]) {
						spin1.setSelection(previous_type_position);
						i2=previous_type_position;
						previous_type_position=pos[0];
					} else {
						spin1.setSelection(i2);
					}
				} else {
					if (previous_type_position > 0) {
						spin1.setSelection(previous_type_position);
						i2=previous_type_position;
						previous_type_position = 0;
					}
				}
				type = mytypes[i2];
				// type_position is the resource index, not the spinner index.
				type_position = pos[i2];

				// only do stuff if spinner changed
				if (old_position!=type_position) {
					if (!paused) {
						doAllclear();
						new_category=true;
					}
					doChooseUnits();
				}
				old_position=type_position;

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		doFetchAd();


		}


	/**
	 * Runs getCurrencies off the UI thread. The result is always null and is not used.
	 */
	private class UpdateCurrencies extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(Void... params) {
			getCurrencies();
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}






}
