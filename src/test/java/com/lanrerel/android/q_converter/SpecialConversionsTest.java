/*
 * Checks the conversions that take more than one factor, driven through the keypad. They cover
 * temperature offsets, degree-minute-second and feet-inch entries split by the space key, inch
 * fractions, reciprocal and logarithmic units, and modes that must not carry over to the next
 * type. Type and unit positions are in the default order.
 */
package com.lanrerel.android.q_converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpecialConversionsTest extends AppTest {

    @Test
    public void convertsTemperatureScalesWithTheirOffsets() {
        start();
        convert(12, 0, 1);
        type("100");
        assertEquals("100 °C = 212 °F", output());
        // A new unit recomputes the kept number. 0 °De is 100 °C. 0 °N is 0 °C, which is (100 − 0)
        // × 1.5 = 150 °De. 0 °Rø is (0 − 7.5) × 40/21 = −14.2857 °C, giving 114.2857 × 1.5 =
        // 171.4286 °De.
        pick(2, 6);
        pick(3, 0);
        type("A0");
        assertEquals("0 °De = 100 °C", output());
        pick(2, 7);
        pick(3, 6);
        assertEquals("0 °N = 150 °De", output());
        pick(2, 5);
        assertEquals("0 °Rø = 171.4286 °De", output());
    }

    @Test
    public void convertsDegreesMinutesSecondsWithinTheirLimits() {
        start();
        convert(15, 3, 0);
        type("12 6");
        type("0");
        // Minutes of 60 are refused, and the next line shows that a decimal point in the minutes
        // is refused too.
        assertEquals(app.getString(R.string.minutes_max), toast());
        type(".");
        assertEquals(app.getString(R.string.decimal_seconds), toast());
        type("C 30 6");
        type("0");
        assertEquals(app.getString(R.string.seconds_max), toast());
        type("C 36");
        // 12 + 30/60 + 36/3600 = 12.51 degrees.
        assertEquals("12° 30' 36\" = 12.51 °", output());
        tap("convert_subhead2");
        assertEquals("12.51 ° = 12° 30' 36\"", output());
        type("A12.01");
        tap("convert_subhead2");
        // 0.01° × 3600 = 36 seconds, so 12.01° splits as 12° 0' 36".
        assertEquals("12° 0' 36\" = 12.01 °", output());
        type("A12 C 30 36");
        assertEquals("12° 30' 36\" = 12.51 °", output());
        type("A12 30 .");
        assertEquals("12° 30' 0.0\" = 12.5 °", output());
        convert(0, 0, 1);
        type("A1.");
        assertEquals("1. m = 0.001 km", output());
    }

    @Test
    public void convertsFeetAndInchesBothWays() {
        start();
        convert(0, 11, 0);
        type("5 1");
        type("2");
        assertEquals(app.getString(R.string.inches_max), toast());
        type("C 6");
        // Inches of 12 are refused. 5' 6" is 66 in × 0.0254 = 1.6764 m, and the other way, 1 m =
        // 39.3701 in = 3' 3.3701".
        assertEquals("5' 6\" = 1.6764 m", output());
        pick(2, 0);
        pick(3, 11);
        type("A1");
        assertEquals("1 m = 3' 3.3701\"", output());
    }

    @Test
    public void convertsAFractionOfAnInch() {
        start();
        convert(0, 9, 2);
        type("3");
        // A long press on the point key starts a fraction: 3/4 in × 2.54 = 1.905 cm.
        Start.view(app, "convert_button12").performLongClick();
        type("4");
        assertEquals("3/4 in = 1.905 cm", output());
    }

    @Test
    public void convertsFuelEfficiencyToAConsumptionUnit() {
        start();
        convert(18, 0, 1);
        type("30");
        // 100 × 3.785411784 L / (30 × 1.609344 km) = 7.8405 L/100 km; trim makes the check ignore
        // whitespace around the output.
        assertEquals("30 mpg (US) = 7.8405 L/100 km", output().trim());
    }

    @Test
    public void convertsSoundLevelsToVolts() {
        start();
        convert(19, 0, 2);
        type("0");
        // 0 dBu is √0.6 = 0.7746 V RMS.
        assertEquals("0 dBu = 0.7746 V RMS", output().trim());
    }

    @Test
    public void convertsRfPowerAndClearsItsModeForTheNextType() {
        start();
        convert(27, 5, 4);
        type("30");
        // 10^(30/10) mW = 1000 mW = 1 W. Going the other way, 0 pW has no logarithm, so the dBm
        // side reads undefined.
        assertEquals("30 dBm = 1 W", output());
        pick(2, 0);
        pick(3, 5);
        type("A0");
        assertEquals("0 pW = undefined dBm", output());
        convert(0, 11, 0);
        type("5");
        assertEquals("5' 0\" = 1.524 m", output());
    }

    @Test
    public void convertsBloodSugarAndClearsItsModeForTheNextType() {
        start();
        convert(31, 1, 0);
        type("5.5");
        // 5.5 × 18.0156 = 99.0858. The metre conversion that follows shows that the blood sugar
        // mode was cleared.
        assertEquals("5.5 mmol/L = 99.0858 mg/dL", output());
        convert(0, 0, 1);
        type("1");
        assertEquals("1 m = 0.001 km", output());
    }

    @Test
    public void keepsAMixedEntryWhenRecreated() {
        start();
        convert(15, 3, 0);
        type("12 30 3");
        // Recreating mid-entry keeps the degree-minute-second state, so the typed 6 completes 36
        // seconds. The second recreate checks the same for a lone decimal point.
        controller.recreate();
        app = controller.get();
        Start.idle();
        type("6");
        assertEquals("12° 30' 36\" = 12.51 °", output());
        convert(0, 0, 1);
        type("A.");
        controller.recreate();
        app = controller.get();
        Start.idle();
        type("A1.");
        assertEquals("1. m = 0.001 km", output());
    }
}
