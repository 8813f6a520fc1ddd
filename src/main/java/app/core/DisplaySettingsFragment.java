/*
 * Fills the language list preference at runtime from AppLanguage's supported codes, after loading
 * the XML that declares it. Stored values keep the original codes, while labels come from the
 * parsed locales.
 */
package app.core;

import android.os.Bundle;

import androidx.preference.ListPreference;

import com.cylenex.autosync.app.AppLanguage;
import com.cylenex.autosync.settings.SettingsBaseFragment;

import java.util.List;
import java.util.Locale;

/**
 * Display settings: the theme (PREF_UI_THEME, read by SyncSettings.getTheme) and the language
 * (PREF_LANGUAGE, read by AppLanguage). The language list is the supported languages, each under
 * its own name, after an empty entry that follows the system locale.
 */
public final class DisplaySettingsFragment extends SettingsBaseFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        addPreferencesFromResource(XmlIds.displaySettings);
        List<String> languages = AppLanguage.getSupportedLanguages(getContextRef());
        // One slot more than the number of languages, for the system entry at index 0.
        CharSequence[] entries = new CharSequence[languages.size() + 1];
        CharSequence[] values = new CharSequence[languages.size() + 1];
        entries[0] = getString(StringResources.pref_language_system);
        values[0] = "";
        for (int i = 0; i < languages.size(); i++) {
            // Codes such as pt_BR are turned into the tag pt-BR that forLanguageTag expects.
            Locale locale = Locale.forLanguageTag(languages.get(i).replace('_', '-'));
            entries[i + 1] = locale.getDisplayName(locale);
            values[i + 1] = languages.get(i);
        }
        // The preference must exist in the XML, or setEntries throws NullPointerException.
        ListPreference language = findPreference("PREF_LANGUAGE");
        language.setEntries(entries);
        language.setEntryValues(values);
    }
}
