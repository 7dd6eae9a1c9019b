package com.lanrerel.android.q_converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickConvertTest extends AppTest {

    @Test
    public void startsAndConvertsATypedDistance() {
        start();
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
        assertEquals("", app.x);
    }
}
