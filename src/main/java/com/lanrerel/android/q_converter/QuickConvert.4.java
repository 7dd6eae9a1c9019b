package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.widget.TextView;
import org.xml.sax.XMLReader;

public class QuickConvert extends Activity {

    /**
     * Html.fromHtml passes tags it does not know, such as afrc, to this handler. The text between
     * <afrc> and </afrc> ends up under one FractionSpan.
     */
    private static class FractionTagHandler implements Html.TagHandler {
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            if (!"afrc".equalsIgnoreCase(tag)) return;

            // get length of current text
            int len = output.length();

            if (opening) {
                // open a fraction by keeping track of the current text length,
                // to be used later to mark start of range to be superscripted
                output.setSpan(new FractionSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                // close a fraction by getting last marked position...
                Object obj = getLast(output);
                // ...then get its position in the spanned string...
                int where = output.getSpanStart(obj);
                // ...then remove it, because we're done with it...
                output.removeSpan(obj);

                // ...then make sure it's not zero length...
                if (where != len) {
                   // ...and then set the span on the fraction
                    output.setSpan(new FractionSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Returns the newest still-open marker, or null when none exists.
         */
        private Object getLast(Editable text) {
            // This knows that the last returned object from getSpans()
            // will be the most recently added
            Object[] objs = text.getSpans(0, text.length(), FractionSpan.class);

            if (objs.length == 0) {
                return null;
            } else {
                for (int i=objs.length; --i >= 0;) { // backwards traversal
                    // Searching from the end makes nested afrc tags close innermost first.
                    if (text.getSpanFlags(objs[i]) == Spannable.SPAN_MARK_MARK) {
                        return objs[i];
                    }
                }
                return null;
            }
        }
    }

    TextView output;
    int type_position = 0;
    int from_position = 0;
    int to_position = 0;
    String myunit_from = "";
    String myunit_to = "";
    String x = "";
    String y = "";
    String z = "";
    int dms_points = 0;
    int ftin_points = 0;
    /**
     * Decimal separator used for display only; see how x is stored.
     */
    String point = ".";
    boolean decimal_point = false;
    boolean dms = false;
    boolean from_dms = false;
    boolean feet_inches = false;
    boolean distance = false;
    boolean from_feet_inches = false;
    boolean fuel = false;
    boolean sound = false;
    boolean fraction = false;
    boolean new_category = false;
    /**
     * Maximum number of digits allowed after the decimal point.
     */
    int decimals = 4;
    boolean paused = false;
    boolean rf_power = false;
    boolean glucose = false;
    boolean stacked = false;


    public void doFraction() {
        if(distance) {
            // Only for from_position 9 of a distance, on a whole number, and only once per entry.
            if (from_position == 9 && !decimal_point && !fraction) {
                // add marker | (pipe) to mark end of numerator and start of denominator
                x = x + "|";
                // display user input in fractional HTML format
                if (stacked) {
                    // The numerator and slash go inside the custom afrc tag, which
                    // FractionTagHandler turns into a FractionSpan. The stacked form shows no
                    // denominator yet.
                    String f = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/</afrc>";
                    // The fromHtml overload taking flags exists only from API 24 (N); older
                    // devices use the three-argument legacy form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        output.setText(Html.fromHtml(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), Html.FROM_HTML_MODE_LEGACY, null, new FractionTagHandler()));
                    } else {
                        output.setText(Html.fromHtml(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), null, new FractionTagHandler()));
                    }
                } else {
                    String f = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>1</small></sub>";
                    setOutputTexts(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                }
                // Once set, later calls are ignored and doDecimalpoint refuses a point.
                fraction = true;
            }
        }
    }

    public boolean doNumber(int digit) {

        // The digit is not recorded when both units are the same.
        if (from_position == to_position) {
            showLongToast(getString(R.string.q_converter_from_equals_to));
            return true;
        }
        // Disallow numbers with more than the max amount of decimals.
        if (decimal_point && x.contains(".")) {

            // d includes the "." itself, so with decimals = 4 the input "1.2345" gives d = ".2345"
            // (length 5) and a fifth decimal digit is refused.
            String d = x.substring(x.lastIndexOf("."));
            if (d.length() > decimals) {

                return true;
            }
        }
        // don't allow exceeding limits
        if (x.contains(" ") && !x.substring(x.length() - 1).equals(" ")) {
            if (dms_points == 1) {
                // Minutes are the text after the first space plus the new digit, e.g. "12 5" + 9
                // gives 59 (accepted) but "12 6" + 0 gives 60 (refused).
                Double m = Double.parseDouble(x.substring(x.indexOf(" ")+1) + digit);
                if (m > 59) {
                    showLongToast(getString(R.string.minutes_max));
                    return true;
                } else {
                    x = x + digit;
                }
            } else if (dms_points == 2) {
                // Seconds come after the last space and may carry decimals, so "30.5" + 9 parses
                // as 30.59 and is accepted.
                Double s = Double.parseDouble(x.substring(x.lastIndexOf(" ")+1) + digit);
                if (s >= 60) {
                    showLongToast(getString(R.string.seconds_max));
                    return true;
                } else {
                    x = x + digit;
                }
            } else if (ftin_points == 1) {
                Double i = Double.parseDouble(x.substring(x.indexOf(" ")+1) + digit);
                if (i >= 12) {
                    showLongToast(getString(R.string.inches_max));
                    return true;
                } else {
                    x = x + digit;
                }
            }
        } else {
            x = x + digit;
        }
        // check for trailing zero after decimal point
        boolean tz = decimal_point && x.substring(x.length() - 1).equals("0");
        // Runs before any output is built; the strings below read y and, for mixed units, z.
        doComputations();
        try {
            if (tz) {
                if (fuel || sound) {
                    setOutputTexts(x.replace(".", point) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                } else if (glucose) {
                    // Blood sugar labels are cut at their first comma instead of parentheses.
                    setOutputTexts(x.replace(".", point) + " " + myunit_from.substring(0, myunit_from.indexOf(",")) + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                } else if (rf_power) {
                    String f;
                    String t;
                    // RF power labels carry the symbol either in parentheses or between ">" and
                    // "<" markup.
                    if (myunit_from.contains("(")) {
                        f = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                    } else {
                        f = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                    }
                    if (myunit_to.contains("(")) {
                        t = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                    } else {
                        t = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                    }
                    setOutputTexts(x.replace(".", point) + " " + f + " = " + formatNumber(y) + " " + t);
                } else if (dms || from_dms || feet_inches || from_feet_inches) {
                    if (from_dms || from_feet_inches) {
                        // Entries typed in mixed units are shown from z, not x, and no source unit
                        // is appended.
                        setOutputTexts(z + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    } else {
                        // Results into mixed units show y as is, without formatNumber and without
                        // a target unit.
                        setOutputTexts(x.replace(".", point) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                    }
                } else {
                    setOutputTexts(x.replace(".", point) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                }
            } else {
                if (fuel || sound) {
                    setOutputTexts(formatNumber(x) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                } else if (glucose) {
                    setOutputTexts(formatNumber(x) + " " + myunit_from.substring(0, myunit_from.indexOf(",")) + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                } else if (rf_power) {
                    String f;
                    String t;
                    if (myunit_from.contains("(")) {
                        f = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                    } else {
                        f = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                    }
                    if (myunit_to.contains("(")) {
                        t = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                    } else {
                        t = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                    }
                    setOutputTexts(formatNumber(x) + " " + f + " = " + formatNumber(y) + " " + t);
                } else if (dms || from_dms || feet_inches || from_feet_inches || fraction) {
                    if (from_dms || from_feet_inches) {
                        setOutputTexts(z + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    } else {
                        // Fractions are handled only in this non-trailing-zero branch because a
                        // fraction never has a decimal point, so tz is false for it.
                        if (fraction) {
                            if (stacked) {
                                // f starts with the "|" marker, so a length above 1 means at least
                                // one denominator digit has been typed.
                                String f = x.substring(x.indexOf("|"));
                                if (f.length() > 1) {
                                    f = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" + x.substring(x.indexOf("|") + 1) + "</afrc>";
                                } else {
                                    f = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" + "</afrc>";
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    output.setText(Html.fromHtml(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), Html.FROM_HTML_MODE_LEGACY, null, new FractionTagHandler()));
                                } else {
                                    output.setText(Html.fromHtml(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")), null, new FractionTagHandler()));
                                }
                            } else {
                                String f = x.substring(x.indexOf("|"));
                                if (f.length() > 1) {
                                    f = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>" + x.substring(x.indexOf("|") + 1) + "</small></sub>";
                                } else {
                                    // Until a denominator is typed, 1 is shown beneath the
                                    // numerator.
                                    f = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>1</small></sub>";
                                }
                                setOutputTexts(f + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                            }
                        } else {
                            setOutputTexts(formatNumber(x) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                        }
                    }
                } else {
                    setOutputTexts(formatNumber(x) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                }
            }
        }catch(Exception e) {
            // A unit label without the expected "(", ")" or "," makes substring throw. The whole
            // entry is then cleared rather than left half shown.
            doAllclear();

            return true;
        }

        // Any accepted key ends the paused and new-category states.
        if (paused) {
            paused = false;
        }
        if (new_category) {
            new_category = false;
        }

        return true;
    }

    public boolean doDecimalpoint() {
        // A point is accepted only on inputs of at most 12 characters, with no point yet and no
        // fraction.
        if (x.length() <= 12 && !decimal_point && !fraction) {
            // Degrees, minutes and seconds only take decimals on the seconds...
            if (from_dms) {
                // dms_points below 2 means the seconds part has not been started.
                if (dms_points < 2) {
                    showLongToast(getString(R.string.decimal_seconds));
                    return true;
                }
            }
            // ...and feet and inches only on the inches.
            if (from_feet_inches) {
                if (ftin_points < 1) {
                    showLongToast(getString(R.string.decimal_inches));
                    return true;
                }
            }
            // Flag fuel consumption, sound level, RF power and blood sugar when nothing has been entered yet.
            if (x.length() == 0) {
                if (type_position == 18) {
                    fuel = true;
                }
                if (type_position == 19) {
                    sound = true;
                }
                if (type_position == 27) {
                    rf_power = true;
                }

                if (type_position == 31) {
                    glucose = true;
                }
            }
            try {
                if (fuel || sound) {
                    if (x.length() == 0) {
                        setOutputTexts("0" + point + "0 " + myunit_from + " = 0" + point + "0 " + myunit_to);
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                    }
                } else if (glucose) {
                    if (x.length() == 0) {
                        setOutputTexts("0" + point + "0 " + myunit_from.substring(0, myunit_from.indexOf(",")) + " = 0" + point + "0 " + myunit_to.substring(0, myunit_to.indexOf(",")));
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(0, myunit_from.indexOf(",")) + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                    }
                } else if (rf_power) {
                    String f;
                    String t;
                    if (myunit_from.contains("(")) {
                        f = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                    } else {
                        f = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                    }
                    if (myunit_to.contains("(")) {
                        t = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                    } else {
                        t = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<"));
                    }
                    if (x.length() == 0) {
                        // For to_position 5 a zero input is shown with the undefined string as its
                        // result.
                        if (to_position == 5) {
                            setOutputTexts("0" + point + "0 " + f + " = " + getString(R.string.undefined) + " " + t);
                        } else {
                            setOutputTexts("0" + point + "0 " + f + " = " + "0" + point + "0 " + t);
                        }
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + f + " = " + formatNumber(y) + " " + t);
                    }
                } else if (dms || from_dms || feet_inches || from_feet_inches) {
                    if (from_dms || from_feet_inches) {
                        // Add a zeroth decimal if needed.
                        //
                        if (x.substring(x.length() - 1).equals(" ")) {
                            point = point + "0";
                        }
                        setOutputTexts(z.substring(0, z.length() - 1) + point + z.substring(z.length() - 1) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                    }
                } else {
                    // A leading point is displayed as "0" + point + "0" on both sides while x
                    // itself becomes ".".
                    if (x.length() == 0) {
                        setOutputTexts("0" + point + "0 " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + "0" + point + "0 " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    } else {
                        setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                    }
                }
            }catch(Exception e) {
                doAllclear();

                return true;
            }

            // x always keeps "." as its separator, whatever point holds, so it stays parseable as
            // a number. Every display swaps in point with replace(".", point), or appends point by
            // hand as above.
            x = x + ".";
            decimal_point = true;
        } else {
            // Input too long, already has a decimal point, or is a fraction.
            //
            return true;
        }
        if (paused) {
            paused = false;
        }
        if (new_category) {
            new_category = false;
        }

        return true;
    }    
    
}
