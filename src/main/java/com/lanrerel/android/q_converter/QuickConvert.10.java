package com.lanrerel.android.q_converter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import org.xml.sax.XMLReader;

/**
 * Covers the deprecated getDefaultDisplay, getMetrics and pre-24 Html.fromHtml calls used below.
 */
@SuppressWarnings("deprecation")
public class QuickConvert extends Activity {

    int to_position = 0;
    String myunit_from = "";
    String myunit_to = "";
    /**
     * Raw input string. It may contain ".", a leading "-", or "|" between numerator and
     * denominator.
     */
    String x = "";
    String y = "";
    String z = "";
    /**
     * Decimal separator used for display. x itself always uses ".".
     */
    String point = ".";
    boolean decimal_point = false;
    boolean dms = false;
    boolean from_dms = false;
    boolean feet_inches = false;
    boolean from_feet_inches = false;
    boolean fuel = false;
    boolean sound = false;
    boolean fraction = false;
    int screensize = 0;
    boolean landscape = false;
    boolean rf_power = false;
    boolean glucose = false;
    boolean stacked = false;
    Typeface droidserif;
    Typeface nutso;
    TextView output;
    private AdView adView;

    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    public void doFetchAd() {
        // Ads are set up only when a network is available. Any exception in the setup is
        // discarded, leaving the screen with no ad.
        if (isNetworkAvailable()) {
            LayoutInflater sysInflater;
            final ViewGroup adMob;
            adMob = (ViewGroup) findViewById(R.id.ad_container);
            sysInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (sysInflater != null) {
                View childLayout = sysInflater.inflate(R.layout.ad_container, null);
                adMob.addView(childLayout);
                try {
                    // The AdView is built only when WebViewDatabase.getInstance returns non-null.
                    if (WebViewDatabase.getInstance(this) != null) {
                        LinearLayout adContainer = findViewById(R.id.ad_view_container);

                        adView = new AdView(this);
                        adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));

                        LinearLayout.LayoutParams advertParams = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                        advertParams.weight = 1;
                        advertParams.gravity = Gravity.CENTER;
                        // The fixed height from the dimension resource replaces the MATCH_PARENT
                        // height given to the constructor.
                        int advertHeight = getResources().getDimensionPixelSize
                                (R.dimen.advert_container_height);
                        advertParams.height = advertHeight;
                        adView.setLayoutParams(advertParams);

                        // Get an adaptive banner size for the current orientation.
                        AdSize adSize = getAdSize();
                        adView.setAdSize(adSize);

                        // Add the AdView to the view hierarchy. It stays hidden
                        // until the ad is loaded.
                        adContainer.addView(adView);

                        // The listener shows the AdView on load and hides it again on failure.
                        adView.setVisibility(View.GONE);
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

                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Picks an anchored adaptive banner size from the current display width and orientation.
     */
    @SuppressLint("NewApi")
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;

        // The adaptive size API takes a width in dp. For example, 1080 px at density 3.0 gives
        // 360.
        int adWidth = (int) (widthPixels / density);

        // Determine the screen orientation to apply our new AdSize.
        if (widthPixels > heightPixels) {
            return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(this, adWidth);

        } else {
            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);

        }
    }

    /**
     * Tag handler for Html.fromHtml that turns text inside afrc tags into a FractionSpan.
     */
    private static class FractionTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, final XMLReader xmlReader) {

            // Only the afrc tag is handled here. Every other unknown tag, such as the test tag
            // built below, is ignored and adds no span.
            if (!"afrc".equalsIgnoreCase(tag)) {
                return;
            }

            int len = output.length();

            // An opening afrc tag leaves a zero-length SPAN_MARK_MARK marker at the current end.
            // The closing tag replaces that marker with a real FractionSpan over the text that
            // came in between.
            if (opening) {
                output.setSpan(new FractionSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object obj = getLast(output);
                int where = output.getSpanStart(obj);

                output.removeSpan(obj);

                // If nothing was written between the opening and closing tags, the marker is
                // dropped and no zero-width FractionSpan is added.
                if (where != len) {
                    output.setSpan(new FractionSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        private Object getLast(Editable text) {

            Object[] objs = text.getSpans(0, text.length(), FractionSpan.class);

            if (objs.length == 0) {
                return null;
            } else {
                // Searching from the end returns the most recent open marker, so nested afrc tags
                // close innermost first.
                for (int i = objs.length; i > 0; i--) {
                    if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK)
                        return objs[i - 1];
                }
                return null;
            }
        }
    }

    /**
     * Builds the output text from input x, result y and the unit strings, with a branch per unit
     * family. An empty x shows the intro text instead.
     */
    public void setOutput() {

        // Saved state is used when readInstanceState reports success. Otherwise initial values are
        // set before anything is shown.
        if (readInstanceState(this)) {
        } else {
            setInitialState();
        }

        if (x.length() > 0) {
            try {

                // The last character of x picks the layout: a trailing "." separator, a lone "-"
                // sign, or anything else.
                String xlast = x.substring(x.length() - 1);

                switch (xlast) {

                    case ".":
                        // Input ends with a decimal separator
                        if (fuel || sound) {
                            // formatNumber(x) is followed by point so the separator the user just
                            // typed is still shown. x always stores "." internally, while point is
                            // the separator used for display.
                            setOutputTexts(formatNumber(x) + point +
                                    " " + myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<")) +
                                    " = " + formatNumber(y) +
                                    " " + myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<")));
                        } else if (glucose) {
                            if (x.length() == 1) {
                                // point is a field, so this reassignment to "0" + point + "0"
                                // persists in this object after the method returns.
                                point = "0" + point + "0";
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
                            String wunit;
                            String wunit_to;
                            // An rf_power unit string may carry its label in parentheses or
                            // between angle brackets, so each side checks for "(" first.
                            if (myunit_from.contains("(")) {
                                wunit = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                            } else {
                                wunit = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                            }

                            if (myunit_to.contains("(")) {
                                wunit_to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                            } else {
                                wunit_to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf(">"));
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
                                if (x.substring(x.length() - 2, x.length() - 1).equals(" ")) {
                                    point = point + "0";
                                }
                                // Here z is shown rather than x. point is inserted before z's
                                // final character, and gets a trailing "0" when x has a space just
                                // before the separator.
                                setOutputTexts(z.substring(0, z.length() - 1) + point + z.substring(z.length() - 1) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));

                            } else {
                                // y is appended without formatNumber and without a to-unit label.
                                setOutputTexts(formatNumber(x) + point +
                                        " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +
                                        " = " + y);

                            }

                        } else {

                            if (x.length() == 1) {
                                point = "0" + point + "0";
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

                    case "-":
                        // A bare minus sign is shown as typed, with no conversion.
                        output.setText(x);
                        break;

                    default:
                        // When a decimal separator was typed and x ends in "0", x is shown as
                        // typed, with only "." swapped for point. It does not go through
                        // formatNumber, so the typed zeros after the separator stay in the text.
                        boolean toEndInZero = decimal_point && (x.substring(x.length() - 1)).equals("0");

                        if (toEndInZero) {

                            if (fuel || sound) {
                                setOutputTexts(x.replace(".", point) +
                                        " " + myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<")) +
                                        " = " + formatNumber(y) +
                                        " " + myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf(">")));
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
                                    wunit_to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf(">"));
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
                                    wunit_to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf(">"));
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

                                            // The stacked form switches to the nutso typeface and
                                            // relies on FractionTagHandler to render the afrc
                                            // span. The inline form below uses droidserif with
                                            // sup/sub tags.
                                            output.setTypeface(nutso);
                                            String fraction;
                                            // x holds a fraction as numerator|denominator. If x
                                            // has no "|", indexOf returns -1, substring throws,
                                            // and the catch below clears everything. The length
                                            // test is true only when at least one character
                                            // follows the bar.
                                            if (x.substring(x.indexOf("|")).length() > 1) {

                                                fraction = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" +
                                                        x.substring(x.indexOf("|") + 1) + "</afrc>";
                                            } else {
                                                // In the stacked form an empty denominator is left
                                                // blank. The inline form below shows it as 1
                                                // instead.
                                                fraction = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" +
                                                        "</afrc>";
                                            }

                                            // From API 24, fromHtml takes a mode flag. Older
                                            // versions only have the deprecated overload, which
                                            // the class-level suppression covers.
                                            if (Build.VERSION.SDK_INT >= 24) {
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

                                            output.setTypeface(droidserif);
                                            String fraction;
                                            if (x.substring(x.indexOf("|")).length() > 1) {

                                                fraction = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>" +
                                                        x.substring(x.indexOf("|") + 1) + "</small></sub>";
                                            } else {
                                                // With nothing after the bar, the inline fraction
                                                // shows a denominator of 1. For example, "3|"
                                                // renders as 3⁄1.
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
                // Any exception while building the text, such as a unit string without the
                // expected delimiters making substring go out of range, resets the whole
                // conversion state.
                doAllclear();
            }
        } else {
            // With no input, z is cleared and the intro is shown. In landscape on screensize above
            // 4, its line breaks become spaces.
            z = "";
            if (landscape && screensize > 4) {
                setOutputTexts(getString(R.string.q_converter_intro).replaceAll("<br />", " "));
            } else {
                setOutputTexts(getString(R.string.q_converter_intro));
            }
        }
    }
}
