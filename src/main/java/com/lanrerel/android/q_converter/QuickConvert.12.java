package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

@SuppressWarnings("ConstantConditions")
public class QuickConvert extends Activity{
    Spinner spin1;
    Spinner spin2;
    Spinner spin3;
    int from_position=0;
    int to_position=0;
    Typeface roboto;
    String z="";
    int screensize=0;
    boolean landscape=false;
    /**
     * Runs getCurrencies() on the AsyncTask worker thread, so whatever it does stays off the main
     * thread. No result is passed back, and onPreExecute and onPostExecute do nothing.
     */
    private class UpdateCurrencies extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... unusedVar) {
            getCurrencies();
            return null;
        }

        @Override
        protected void onPostExecute(String unusedVar) {
        }
    }

    /**
     * Each row inflates R.layout.spinnerlayout, and that layout must contain a TextView with id
     * spinnerTarget, because both getView and getDropDownView style that view.
     */
    class CustomArrayAdapter extends ArrayAdapter<Spanned> {

        CustomArrayAdapter(Context context, Spanned[] currencies) {
            super(context, R.layout.spinnerlayout, currencies);
        }
        //Use Custom Typeface and custom size...
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                //If an exception is thrown we reset the Spinners then get the view.
                View v = super.getView(position, convertView, parent);
                TextView myText = (TextView) v.findViewById(R.id.spinnerTarget);
                myText.setTypeface(roboto);
                final float scale = getResources().getDisplayMetrics().density;
                //Text size depends on screen size and orientation
                float size;
                // Screensize values below 4 in landscape get 12 dp text. Values below 4 in
                // portrait, and any value outside 4 to 6, including the default 0, get 15 dp.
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
                // The row minimum height is 2.5 times the text size in dp, converted to pixels and
                // rounded. For example, 20 dp at density 2.0 gives 20*2.5*2+0.5 = 100.5, which
                // becomes 100 px.
                int height = (int) (size * 2.5 * scale + 0.5);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                myText.setMinHeight(height);
                // In landscape on screensize 5 or 6 only the spinners use the smaller 2.0 factor.
                // The row text has already been given its 2.5 height. For example, 20 dp at
                // density 2.0 gives 80 px for the spinners.
                if (screensize > 4 && landscape){
                    height = (int) (size * 2.0 * scale + 0.5);
                }
                // Every row that is drawn sets the minimum height of all three spinners, so spin1,
                // spin2 and spin3 must already be assigned before any adapter row is requested.
                spin1.setMinimumHeight(height);
                spin2.setMinimumHeight(height);
                spin3.setMinimumHeight(height);
                return v;
            } catch (Exception e) {
                // On any exception the selected positions go back to 0, everything is cleared, and
                // the first entry is built and styled in place of the requested position.
                from_position=0;
                to_position=0;
                doAllclear();
                View v = super.getView(0, convertView, parent);
                TextView myText = (TextView) v.findViewById(R.id.spinnerTarget);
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
                View v = super.getView(position, convertView, parent);
                TextView myText = (TextView) v.findViewById(R.id.spinnerTarget);
                myText.setTypeface(roboto);
                // Dropdown rows get a white background on this path.
                myText.setBackgroundColor(getResources().getColor(R.color.white));
                final float scale = getResources().getDisplayMetrics().density;
                // Dropdown heights are twice the text size in dp. For example, 15 dp at density
                // 1.5 gives 30*1.5+0.5 = 45.5, which becomes 45 px. There is no default case, so a
                // screensize outside 1 to 6 leaves the size and height from the layout.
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
                    // Sizes 5 and 6 ignore orientation.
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
                // As in getView, a failure resets both positions and returns row 0 instead of the
                // requested row.
                from_position=0;
                to_position=0;
                doAllclear();
                View v = super.getView(0, convertView, parent);
                TextView myText = (TextView) v.findViewById(R.id.spinnerTarget);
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
