/*
 * Checks a plain factor conversion, 1 km² = 100 ha, and an inverted type where 72 pt make 1 in, so
 * its factor is applied the other way round.
 */
package com.lanrerel.android.q_converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitDataTest extends AppTest {

    @Test
    public void convertsAnOrdinaryType() {
        start();
        convert(1, 1, 3);
        type("1");
        assertEquals("1 km² = 100 ha", output());
    }

    @Test
    public void convertsAnInvertedTypeTheOtherWayRound() {
        start();
        convert(33, 1, 0);
        type("72");
        assertEquals("72 pt = 1 in", output());
    }
}
