/*
 * Checks the menu screens and three preferences: design, decimals and alphabetical order.
 * Preferences are written straight into the default SharedPreferences before start, so
 * QuickConvert builds its screen with them. openFromMenu clicks a menu item and hands the activity
 * that the click started to Start.open.
 */
package com.lanrerel.android.q_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTest {

    /**
     * commit writes synchronously, so the value is stored before the next start reads it.
     */
    private static void set(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    private Activity openFromMenu(int item) throws Exception {
        shadowOf(app).clickMenuItem(item);
        // Always opens from QuickConvert's controller, so each screen is opened by QuickConvert
        // and not by the previous screen.
        return Start.open(controller).get();
    }

    @Test
    public void menuOpensAboutHelpAndSettings() throws Exception {
        start();
        About about = (About) openFromMenu(R.id.about);
        assertTrue(text(about, "about_detail").startsWith("Quick Converter"));
        assertNotNull(Start.view(about, "about_image").getBackground());
        Help help = (Help) openFromMenu(R.id.help);
        assertTrue(text(help, "info_snippet").contains("Favourites"));
        Preferences settings = (Preferences) openFromMenu(R.id.settings);
        assertNotNull(settings.findPreference("prefs_list1"));
    }

    @Test
    public void designRecoloursTheScreenAndKeys() {
        set("prefs_list1", "4");
        start();
        assertEquals(0xffffe65d, ((ColorDrawable) Start.view(app, "linearLayout").getBackground()).getColor());
        assertEquals(Color.BLACK, ((Button) Start.view(app, "convert_button1")).getCurrentTextColor());
    }

    @Test
    public void decimalsLimitsTheTypedAndShownDecimals() {
        set("prefs_list2", "2");
        start();
        // Units 0 and 8 are metres and feet. With two decimals the third typed decimal is dropped,
        // so 1.234 enters as 1.23, and 1.23 / 0.3048 = 4.0354 ft shows as 4.04.
        convert(0, 0, 8);
        type("1.234");
        assertEquals("1.23", app.x);
        assertEquals("1.23 m = 4.04 ft", output());
    }

    @Test
    public void alphabeticalOrderSortsTypesAndUnitsAndKeepsFavourites() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_checkbox5", true).commit();
        start();
        Spinner types = (Spinner) Start.view(app, "convert_spinner1");
        assertEquals("Angles", types.getAdapter().getItem(0).toString());
        // Sorting moves the positions: type 7 with units 6 and 5 is now metres to kilometres.
        convert(7, 6, 5);
        type("12");
        assertEquals("12 m = 0.012 km", output());
        DatabaseHelper dh = new DatabaseHelper(app);
        dh.selectFavConversions();
        // Sets the favourite of the 1 key (button10) to type 12, units 2 and 1, which in the
        // default order is kelvin to Fahrenheit. The long press still gives that conversion with
        // sorting on.
        dh.updateFavConversions("12,2,1", "1");
        dh.close();
        Start.view(app, "convert_button10").performLongClick();
        Start.idle();
        type("A1");
        assertEquals("1 K = -457.87 °F", output());
    }
}
