package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;
import org.xml.sax.XMLReader;

public class QuickConvert extends Activity {

    // variables & widgets
    TextView output;
    int from_position = 0;
    int to_position = 0;
    String myunit_from = "";
    String myunit_to = "";
    String x = "";
    String y = "";
    String z = "";
    /**
     * x always stores '.' as its decimal mark. point is swapped in only when x is shown.
     */
    String point = ".";
    boolean decimal_point = false; // used for accuracy of decimal point dynamics
    boolean dms = false; //decimal degrees to degrees.nm, true = set;
    boolean from_dms = false; //degrees.nm to decimal degrees, true = set;
    boolean feet_inches = false; //decimal feet to feet.inches, true = set;
    boolean from_feet_inches = false; //feet.inches to decimal feet, true = set;
    boolean fuel = false;
    boolean sound = false;
    boolean fraction = false;
    boolean rf_power = false;
    boolean glucose = false;
    boolean stacked = false;

    /**
     * Each display branch is tried in a fixed order: fuel or sound first, then glucose, rf_power,
     * the dms/feet/fraction group and finally plain units. The first mode flag that is set decides
     * the format.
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
            // A lone "-" is cut to an empty string here, so a minus sign with no digits falls
            // through to doAllclear instead of being converted.
            x = x.substring(0, x.length() - 1);

        }

        if (x.length() > 0) {
            // reset the special modes when the selected units no longer match them
            if (from_feet_inches == true) {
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

            // This must be read before formatting. When it is true, x is shown as typed, with only
            // . swapped for point, rather than through formatNumber. That way "1.50" still reads
            // "1.50" while typing continues.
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
                    // Glucose unit strings must contain a comma; the label is the text before it.
                    // With no comma, indexOf returns -1 and substring(0, -1) throws.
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
                    // A unit string with no '(' is expected to carry its label between the first
                    // '>' and the last '<'.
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
                    String replace_point = null;
                    if (!from_dms && !from_feet_inches) {
                        replace_point = x.replace(".", point);
                        int new_index = myunit_from.indexOf("(");
                        String x_pre_str = myunit_from.substring(new_index + 1, myunit_from.lastIndexOf(")"));
                        // For a conversion into degrees.nm or feet.inches, y is shown as is, with
                        // no to-unit label.
                        setOutputTexts(replace_point + " " + x_pre_str + " = " + y);
                    } else {
                        // For a conversion out of degrees.nm or feet.inches, the left side comes
                        // from z, not x, and has no from-unit label.
                        replace_point = z;
                        int new_index = myunit_to.indexOf("(");
                        String y_pre_str = myunit_to.substring(new_index + 1, myunit_to.lastIndexOf(")"));
                        setOutputTexts(replace_point + " = " + formatNumber(y) + " " + y_pre_str);
                    }
                } else {
                    // The label is the text between the first '(' and the last ')', as in "Meter
                    // (m)" giving "m". With no ')', lastIndexOf is -1 and substring throws.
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
                    String replace_point = null;
                    if (!from_dms && !from_feet_inches) {
                        if(fraction) {
                            if (stacked) {
                                String html_fraction = "";
                                    // x holds a fraction as numerator|denominator and must contain
                                    // '|'; with no '|', indexOf gives -1 and substring throws. For
                                    // "3|4" the tail "|4" is longer than 1, giving "3" and "4".
                                    // For "3|" only the numerator is set.
                                    if(x.substring(x.indexOf("|")).length() >1) {
                                        String fraction1 = x.substring(0, x.indexOf("|"));
                                        String fraction2 = x.substring(x.indexOf("|") + 1);
                                        // Html.fromHtml passes unknown tags such as afrc to
                                        // FractionTagHandler, which wraps the text between them in
                                        // a FractionSpan. The test tag also reaches the handler
                                        // and is ignored there.
                                        html_fraction = "<test><afrc>" + fraction1 + "/" + fraction2 + "</afrc>";
                                    } else {
                                        String fraction1 = x.substring(0, x.indexOf("|"));
                                        String fraction2 = "";
                                        html_fraction = "<test><afrc>" + fraction1 + "/" + fraction2 + "</afrc>";
                                    }
                                // The four-argument fromHtml with flags 0 exists only from API 24.
                                // Older releases take the deprecated three-argument form with the
                                // same image getter and tag handler. This branch writes to output
                                // directly, not through setOutputTexts, so that the tag handler is
                                // used.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    output.setText(Html.fromHtml(html_fraction + " "+
                                                    myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) +" = "
                                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")),
                                            0, null, new FractionTagHandler()));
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
                                    // With no denominator typed yet, this form shows 1 under the
                                    // bar, while the stacked form leaves it blank.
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
            // Reached when the input is empty, or became empty after a trailing "." or a lone "-"
            // was removed.
            doAllclear();
        }
    }

    // HTML tag handler that marks text inside <afrc> tags with a FractionSpan
    @SuppressWarnings("unused")
    private static class FractionTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Every other unknown tag is left to Html's default handling.
            if (!"afrc".equalsIgnoreCase(tag)) return;

            //noinspection ConstantConditions
            int len = output.length();
            if (opening) {
                // Opening tag: a zero-length SPAN_MARK_MARK span records where the fraction
                // starts. getLast finds it again by that flag.
                output.setSpan(new FractionSpan(), len, len, Spanned.SPAN_MARK_MARK);
            } else {
                // Closing tag: the newest marker is swapped for a real span over the text since
                // the opening tag. An empty pair leaves no span.
                Object obj = getLast(output);
                //noinspection ConstantConditions
                int where = output.getSpanStart(obj);
                //noinspection ConstantConditions
                output.removeSpan(obj);
                if (where != len) {
                    //noinspection ConstantConditions
                    output.setSpan(new FractionSpan(), where, len,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        private Object getLast(Editable text) {
            //noinspection ConstantConditions
            Object[] objs = text.getSpans(0, text.length(), FractionSpan.class);

            if (objs.length == 0) {
                return null;
            } else {
                // This walks from the end, so the most recently opened marker is matched, pairing
                // nested tags innermost first. It returns null when no marker is left.
                for (int i = objs.length; i > 0; i--) {
                    //noinspection ConstantConditions
                    if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                        return objs[i - 1];
                    }
                }
                return null;
            }
        }
    }
    // End of HTML tag styler
}
