/*
 * Drives the main converter through AppTest's keypad helpers and reads either the output line or
 * the typed number x. Type 0 with units 0 and 1 is metres to kilometres, the known conversion that
 * most tests here use.
 */
package com.lanrerel.android.q_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdView;
import org.junit.Test;

public class QuickConvertTest extends AppTest {

    @Test
    public void startsAndConvertsATypedDistance() {
        start();
        // The intro string's HTML line breaks show as newlines in the output.
        assertEquals(app.getString(R.string.q_converter_intro).replace("<br />", "\n"), output());
        convert(0, 0, 1);
        type("12");
        assertEquals("12 m = 0.012 km", output());
    }

    @Test
    public void refusesDigitsWhileBothUnitsAreTheSame() {
        start();
        type("5");
        assertEquals(app.getString(R.string.q_converter_from_equals_to), toast());
        // Both units start on the same position, so the digit is refused and x stays empty.
        assertEquals("", app.x);
    }

    @Test
    public void takesAMinusFirstOnlyDeletesAndClears() {
        start();
        convert(0, 0, 1);
        // Only a leading minus is taken, so "-1-5" enters -15; C drops the last digit and A clears
        // everything.
        type("-1-5");
        assertEquals("-15 m = -0.015 km", output());
        type("C");
        assertEquals("-1 m = -0.001 km", output());
        type("A");
        assertEquals("", app.x);
    }

    @Test
    public void swapsTheUnitsAndKeepsTheNumber() {
        start();
        convert(0, 0, 1);
        type("12");
        tap("convert_subhead2");
        assertEquals("12 km = 12,000 m", output());
    }

    @Test
    public void requestsABannerAdAtStart() {
        start();
        View ad = ((ViewGroup) Start.view(app, "ad_view_container")).getChildAt(0);
        assertTrue(ad instanceof AdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }
}
