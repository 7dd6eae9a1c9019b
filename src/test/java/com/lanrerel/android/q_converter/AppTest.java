package com.lanrerel.android.q_converter;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** QuickConvert started as the launcher starts it, and the keys a person presses. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Button number of each digit key, 0 to 9 (the keypad's own numbering). */
    private static final int[] DIGIT_BUTTON = {11, 10, 9, 5, 6, 7, 8, 1, 2, 3};

    ActivityController<QuickConvert> controller;
    QuickConvert app;

    QuickConvert start() {
        controller = Robolectric.buildActivity(QuickConvert.class).setup();
        app = controller.get();
        Start.idle();
        return app;
    }

    void tap(String id) {
        Start.view(app, id).performClick();
        Start.idle();
    }

    /** Digits, "." (button12), "-" (button14), " " for the ft-in / DMS key, C and A(C). */
    void type(String keys) {
        for (char k : keys.toCharArray()) {
            int b = Character.isDigit(k) ? DIGIT_BUTTON[k - '0']
                    : k == 'C' ? 13 : k == 'A' ? 4 : k == '.' ? 12 : k == '-' ? 14 : 15;
            tap("convert_button" + b);
        }
    }

    /** Picks a type (spinner1) or a from (2) / to (3) unit by its position in the list. */
    void pick(int spinner, int position) {
        ((Spinner) Start.view(app, "convert_spinner" + spinner)).setSelection(position);
        Start.idle();
    }

    /** Picks a type, then the from and to units. */
    void convert(int type, int from, int to) {
        pick(1, type);
        pick(2, from);
        pick(3, to);
    }

    String output() {
        return ((TextView) Start.view(app, "output_text")).getText().toString();
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : Start.text(t.getView(), "toast_text");
    }

    static String text(Activity a, String id) {
        return ((TextView) Start.view(a, id)).getText().toString();
    }
}
