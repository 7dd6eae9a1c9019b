/*
 * Checks favourite conversions kept on the digit keys. A long press on a key opens FavConversions,
 * whose three spinners choose a type and its from and to units, and whose button saves them.
 * Start.returnTo then hands the result back to QuickConvert, which applies it. A later long press
 * on the same key, also after a fresh start, restores the saved positions.
 */
package com.lanrerel.android.q_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class FavouritesTest extends AppTest {

    private Intent opened;
    private ActivityController<? extends Activity> favourite;

    /** Long-presses a digit key and opens the FavConversions screen that it starts. */
    private FavConversions longPress(int digitButton) throws Exception {
        Start.view(app, "convert_button" + digitButton).performLongClick();
        // Only peeked, so Start.open can still take the intent; it is kept because returnTo needs
        // the intent that opened FavConversions.
        opened = shadowOf(app).peekNextStartedActivity();
        favourite = Start.open(controller);
        return (FavConversions) favourite.get();
    }

    private void pick(FavConversions fav, int spinner, int position) {
        ((Spinner) Start.view(fav, "fav_conversion_spinner" + spinner)).setSelection(position);
        Start.idle();
    }

    @Test
    public void savesAFavouriteAndRecallsItWithALongPress() throws Exception {
        start();
        FavConversions fav = longPress(10);
        // Type 12 from unit 0 to unit 1 is Celsius to Fahrenheit, so 100 gives 212.
        pick(fav, 1, 12);
        pick(fav, 3, 1);
        Start.view(fav, "fav_conversion_button").performClick();
        Start.returnTo(controller, favourite, opened);
        type("100");
        assertEquals("100 °C = 212 °F", output());
        // Moving the type away first shows that the long press, not the old selection, sets
        // position 12.
        pick(1, 0);
        Start.view(app, "convert_button10").performLongClick();
        Start.idle();
        assertEquals(12, app.type_position);
        // A new controller shows that the favourite outlives the activity that saved it.
        start();
        Start.view(app, "convert_button10").performLongClick();
        Start.idle();
        assertEquals("12,0,1", app.type_position + "," + app.from_position + "," + app.to_position);
    }

    @Test
    public void offersTheUnitsOfTheLaterTypes() throws Exception {
        start();
        FavConversions fav = longPress(9);
        // Type 21 lies far down the list; its from spinner must hold exactly as many units as the
        // force array.
        pick(fav, 1, 21);
        Spinner from = (Spinner) Start.view(fav, "fav_conversion_spinner2");
        assertEquals(app.getResources().getStringArray(R.array.force).length, from.getAdapter().getCount());
        pick(fav, 2, 1);
        pick(fav, 3, 4);
        Start.view(fav, "fav_conversion_button").performClick();
        Start.returnTo(controller, favourite, opened);
        type("1");
        assertEquals("1 kN = 224.8089 lbf", output());
    }

    @Test
    public void refusesEqualUnitsAndLeavesWithBackUnchanged() throws Exception {
        start();
        convert(0, 0, 1);
        type("1");
        FavConversions fav = longPress(5);
        // Both unit spinners are still on the same unit, so saving is refused with a toast and the
        // screen stays open.
        Start.view(fav, "fav_conversion_button").performClick();
        assertEquals("The two units are the same", toast());
        assertFalse(fav.isFinishing());
        fav.onBackPressed();
        Start.returnTo(controller, favourite, opened);
        assertEquals("1 m = 0.001 km", output());
    }
}
