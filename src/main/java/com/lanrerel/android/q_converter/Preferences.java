/*
 * Builds the settings screen from the preferences XML resource, then decides whether to keep the
 * language checkbox stored under "prefs_checkbox3" in category "prefs_cat1". The checkbox stays
 * only on devices below Android 8.0 whose default locale language is Spanish, Portuguese, German
 * or French.
 */
package com.lanrerel.android.q_converter;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import java.util.Locale;

public class Preferences extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        showLangCheckbox();
    }


    // Hide the language option for all Androids running 8.0 and newer
    // Else load option for specific languages
    public boolean showLangCheckbox() {

        String inf_get_lang = Locale.getDefault().getLanguage();
        CheckBoxPreference lang_checkbox = (CheckBoxPreference) findPreference("prefs_checkbox3");
        PreferenceCategory pref_cat = (PreferenceCategory) findPreference("prefs_cat1");

        // On API 26 and newer the checkbox is removed whatever the locale. For example, language
        // "de" on API 25 keeps it, while "it" on API 25 removes it through the final else.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pref_cat.removePreference(lang_checkbox);
        }else if(inf_get_lang.equalsIgnoreCase("es")
                || inf_get_lang.equalsIgnoreCase("pt")
                || inf_get_lang.equalsIgnoreCase("de")
                || inf_get_lang.equalsIgnoreCase("fr")
                ){
        }else
            pref_cat.removePreference(lang_checkbox);

        // Always returns true, and onCreate ignores the result.
        return true;
    }
}
