package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.widget.TextView;
import org.xml.sax.XMLReader;

/**
 * Activity that converts a typed value between two units. The typed text is kept in x, and each
 * edit re-renders one summary line into output.
 */
public class QuickConvert extends Activity {

    TextView output;
    int from_position = 0;
    int to_position = 0;
    String myunit_from = "";
    String myunit_to = "";
    String x = "";
    String y = "";
    String z = "";
    /**
     * Number of field separators typed in x. This is 0 to 2 for degrees/minutes/seconds and 0 to 1
     * for feet/inches.
     */
    int dms_points = 0;
    int ftin_points = 0;
    /**
     * Decimal separator used for display only. x itself always stores "." and the display code
     * swaps it in with x.replace(".", point).
     */
    String point = ".";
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
    int screensize = 0;
    boolean landscape = false;
    boolean rf_power = false;
    boolean glucose = false;
    boolean stacked = false;

    /**
     * Turns text between <afrc> and </afrc> into a FractionSpan. Html.fromHtml passes every
     * unknown tag here, but only afrc is acted on, so the <test> wrapper used for stacked
     * fractions is ignored.
     */
    private static class FractionTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable editable, XMLReader reader) {
            if (!"afrc".equalsIgnoreCase(tag))
                return;

            final int len = editable.length();
            // The opening tag leaves an empty SPAN_MARK_MARK marker at the current end. The
            // closing tag then knows where the fraction text began.
            if (opening) {
                editable.setSpan(new FractionSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object obj = getLast(editable);
                int where = editable.getSpanStart(obj);
                editable.removeSpan(obj);

                // An empty <afrc></afrc> pair gets no span. Its marker is still removed.
                if (where != len)
                    editable.setSpan(new FractionSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            return;
        }

        /**
         * Returns the most recent opening marker by scanning from the end. Returns null when no
         * marker is left.
         */
        private Object getLast(Editable text) {
            Object[] objs = text.getSpans(0, text.length(), FractionSpan.class);

            if (objs.length == 0)
                return null;

            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK)
                    return objs[i - 1];
            }
            return null;
        }
    }


    /**
     * Deletes the last typed character, undoes any state it set, and redraws the summary. Any
     * exception during the redraw resets everything through doAllclear. Always returns true.
     */
    public boolean doClear() {
        if (x.length() == 0)
            return true;

        // Deleting the point or the fraction bar re-enables that key.
        if (x.substring(x.length() - 1).equals(".")) {
            decimal_point = false;
        }

        if (x.substring(x.length() - 1).equals("|")) {
            fraction = false;
        }

        x = x.substring(0, x.length() - 1);

        try {
            if (x.length() > 0) {
                // A field separator is never left trailing. It is deleted together with the
                // character after it, and its counter goes down by one. For example, deleting "4"
                // from "12 30 4" leaves "12 30", dms_points drops from 2 to 1, and the remaining
                // space means the seconds field was reset.
                if (x.substring(x.length() - 1).equals(" ")) {
                    x = x.substring(0, x.length() - 1);

                    if (dms_points > 0) {
                        dms_points--;
                        if (x.contains(" ")) {
                            showLongToast(getString(R.string.seconds_reset));
                        } else {
                            showLongToast(getString(R.string.minutes_reset));
                        }
                    } else if (ftin_points > 0) {
                        ftin_points--;
                        showLongToast(getString(R.string.inches_reset));
                    }
                }
            }

            if (x.length() > 0) {
                // A lone minus sign has nothing to convert yet, so it is shown raw.
                if (x.substring(x.length() - 1).equals("-")) {
                    output.setText(x);
                } else if (x.substring(x.length() - 1).equals(".")) {
                    doComputations();
                    if (fuel || sound) {
                        if (x.length() == 0) {
                            setOutputTexts("0" + point + "0 " + myunit_from + " = 0" + point + "0 " + myunit_to);
                        } else {
                            // Fuel and sound unit names are the text between the first ">" and the
                            // last "<" of the unit string.
                            setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<")) + " = "
                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf("<")));
                        }
                    } else if (glucose) {
                        if (x.length() == 1) {
                            point = "0" + point + "0";
                            // Glucose unit names are the text before the first comma.
                            setOutputTexts(point + " " + myunit_from.substring(0, myunit_from.indexOf(","))
                                    + " = " + point + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(0, myunit_from.indexOf(","))
                                    + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                        }
                    } else if (rf_power) {
                        String from, to;
                        // RF power units use the text in parentheses when present and the text
                        // inside the markup otherwise.
                        if (myunit_from.contains("(")) {
                            from = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                        } else {
                            from = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                        }

                        if (myunit_to.contains("(")) {
                            to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                        } else {
                            to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf(">"));
                        }

                        if (x.length() == 0) {
                            if (to_position == 5) {
                                setOutputTexts("0" + point + "0 " + from + " = " + getString(R.string.undefined) + " " + to);
                            } else {
                                setOutputTexts("0" + point + "0 " + from + " = 0" + point + "0 " + to);
                            }
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + from + " = " + formatNumber(y) + " " + to);
                        }
                    } else if (!dms && !from_dms && !feet_inches && !from_feet_inches) {
                        if (x.length() == 1) {
                            point = "0" + point + "0";
                            setOutputTexts(point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                    + point + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        }
                    } else {
                        if (from_dms || from_feet_inches) {
                            if (x.substring(x.length() - 2, x.length() - 1).equals(" ")) {
                                point = point + "0";
                            }

                            // z holds the formatted multi-field input. The point goes in before
                            // its last character so that it follows the number, not the unit mark.
                            setOutputTexts(z.substring(0, z.length() - 1) + point + z.substring(z.length() - 1) + " = " + formatNumber(y) + " "
                                    + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        } else {
                            setOutputTexts(formatNumber(x) + point + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                        }
                    }
                } else {
                    // a trailing zero after the decimal point is shown as typed, not formatted
                    boolean as_is = decimal_point && x.substring(x.length() - 1).equals("0");
                    doComputations();
                    if (as_is) {
                        if (fuel || sound) {
                            setOutputTexts((x.replace(".", point)) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                        } else if (glucose) {
                            setOutputTexts((x.replace(".", point)) + " " + myunit_from.substring(0, myunit_from.indexOf(","))
                                    + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                        } else if (rf_power) {
                            String from, to;
                            if (myunit_from.contains("(")) {
                                from = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                            } else {
                                from = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                            }

                            if (myunit_to.contains("(")) {
                                to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                            } else {
                                to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf(">"));
                            }

                            setOutputTexts((x.replace(".", point)) + " " + from + " = " + formatNumber(y) + " " + to);
                        } else if (!dms && !from_dms && !feet_inches && !from_feet_inches) {
                            setOutputTexts((x.replace(".", point)) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        } else {
                            if (from_dms || from_feet_inches) {
                                setOutputTexts(z + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                            } else {
                                setOutputTexts((x.replace(".", point)) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                            }
                        }
                    } else {
                        if (fuel || sound) {
                            setOutputTexts(formatNumber(x) + " " + myunit_from + " = " + formatNumber(y) + " " + myunit_to);
                        } else if (glucose) {
                            setOutputTexts(formatNumber(x) + " " + myunit_from.substring(0, myunit_from.indexOf(","))
                                    + " = " + formatNumber(y) + " " + myunit_to.substring(0, myunit_to.indexOf(",")));
                        } else if (rf_power) {
                            String from, to;
                            if (myunit_from.contains("(")) {
                                from = myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")"));
                            } else {
                                from = myunit_from.substring(myunit_from.indexOf(">") + 1, myunit_from.lastIndexOf("<"));
                            }

                            if (myunit_to.contains("(")) {
                                to = myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")"));
                            } else {
                                to = myunit_to.substring(myunit_to.indexOf(">") + 1, myunit_to.lastIndexOf(">"));
                            }

                            setOutputTexts(formatNumber(x) + " " + from + " = " + formatNumber(y) + " " + to);
                        } else if (dms || from_dms || feet_inches || from_feet_inches || fraction) {
                            if (from_dms || from_feet_inches) {
                                setOutputTexts(z + " = " + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                            } else {
                                if (fraction) {
                                    if (stacked) {
                                        String summary;

                                        // When nothing has been typed after the bar yet, the
                                        // stacked form shows "n/" and the inline form shows a
                                        // denominator of 1.
                                        if ((x.substring(x.indexOf("|"))).length() > 1) {
                                            summary = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/" + x.substring(x.indexOf("|") + 1) + "</afrc>";
                                        } else {
                                            summary = "<test><afrc>" + x.substring(0, x.indexOf("|")) + "/</afrc>";
                                        }

                                        // The flags overload of Html.fromHtml exists only from API
                                        // 24. Older devices use the deprecated overload with the
                                        // same tag handler.
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            output.setText(Html.fromHtml(summary + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                                            + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")),
                                                    0, null, new FractionTagHandler()));
                                        } else {
                                            //noinspection deprecation
                                            output.setText(Html.fromHtml(summary + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                                            + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")),
                                                    null, new FractionTagHandler()));
                                        }
                                    } else {
                                        String summary;

                                        if ((x.substring(x.indexOf("|"))).length() > 1) {
                                            summary = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>" + x.substring(x.indexOf("|") + 1) + "</small></sub>";
                                        } else {
                                            summary = "<sup><small>" + x.substring(0, x.indexOf("|")) + "</small></sup><small>&frasl;</small><sub><small>1</small></sub>";
                                        }
                                        setOutputTexts(summary + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                                + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                                    }
                                } else {
                                    setOutputTexts(formatNumber(x) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = " + y);
                                }
                            }
                        } else {
                            setOutputTexts(formatNumber(x) + " " + myunit_from.substring(myunit_from.indexOf("(") + 1, myunit_from.lastIndexOf(")")) + " = "
                                    + formatNumber(y) + " " + myunit_to.substring(myunit_to.indexOf("(") + 1, myunit_to.lastIndexOf(")")));
                        }
                    }
                }
            } else {
                // Deleting the last character returns to the intro text. On large screens in
                // landscape, the intro's "<br />" breaks become spaces so it fits on one line.
                z = "";
                if (landscape && screensize > 4) {
                    setOutputTexts(getString(R.string.q_converter_intro).replaceAll("<br />", " "));
                } else {
                    setOutputTexts(getString(R.string.q_converter_intro));
                }
            }
        } catch (Exception e) {
            doAllclear();
        }
        return true;
    }

    /**
     * A minus is accepted only as the first character. It is refused while both unit pickers point
     * at the same unit, because there is nothing to convert.
     */
    public boolean doMinus() {
        if (x.length() > 0)
            return true;

        if (from_position == to_position) {
            showLongToast(getString(R.string.q_converter_from_equals_to));
        } else {
            x = x + "-";
            output.setText(x);

            if (new_category) {
                new_category = false;
            }
        }
        return true;
    }

    /**
     * Adds a space separator to start the next field. Angles allow two separators (degrees,
     * minutes, seconds), and feet/inches allow one. No separator can follow another separator or
     * come after a decimal point, so only the last field can be fractional.
     */
    public boolean doDMS() {
        if (x.length() != 0) {
            if (!x.substring(x.length() - 1).equals(" ") && !decimal_point) {
                if (angles && from_dms && dms_points < 2) {
                    x = x + " ";
                    dms_points++;
                }

                if (distance && from_feet_inches && ftin_points < 1) {
                    x = x + " ";
                    ftin_points++;
                }
            }
        }
        return true;
    }

}
