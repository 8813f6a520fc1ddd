/*
 * Picks the locale for the app's UI from a saved preference and from language tags listed in the
 * "bundled_languages" and "supported_languages" string-array resources. getSavedLanguage reads the
 * stored choice, and createLocalizedContext turns such a choice into a Context whose configuration
 * uses the matching locale. Both check a locale against the tag lists with the same three-form
 * match. The system locale is captured once, so later calls still see it after the JVM default is
 * changed.
 */
package com.cylenex.autosync.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cylenex.autosync.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

public class AppLanguage {
    /**
     * Captured at class load, before createLocalizedContext calls Locale.setDefault, so "" keeps
     * meaning the original system locale.
     */
    private static Locale defaultLocale = Locale.getDefault();

    public static List<String> getSupportedLanguages(Context appContext) {
        // The TreeSet merges bundled and supported tags, dropping duplicates and sorting the
        // result.
        SortedSet<String> languages = new TreeSet<>(getBundledLanguages(appContext));
        Resources res = appContext.getResources();
        if (res != null) languages.addAll(Arrays.asList(res.getStringArray(R.array.supported_languages)));
        return new ArrayList<>(languages);
    }

    static Locale getDefaultLocale() {
        return defaultLocale;
    }

    public static String getSavedLanguage(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String lang = prefs.getString("PREF_LANGUAGE", null);

        // A missing or empty preference yields "" (follow the system) if the system locale is
        // bundled, else "en"; e.g. system de_DE with "de" bundled gives "".
        if (TextUtils.isEmpty(lang)) {
            if (isBundledLocale(appContext, defaultLocale)) {
                lang = "";
            } else {
                lang = "en";
            }
        }

        return lang;
    }

    private static List<String> getBundledLanguages(Context appContext) {
        SortedSet<String> languages = new TreeSet<>();
        Resources res = appContext.getResources();
        // Without resources, only "en" counts as bundled.
        if (res == null) languages.add("en");
        else languages.addAll(Arrays.asList(res.getStringArray(R.array.bundled_languages)));
        return new ArrayList<>(languages);
    }

    public static boolean isSupportedLocale(Context appContext, Locale locale) {
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        List<String> langs = getSupportedLanguages(appContext);
        // Accepts "pt-BR", "pt_BR" or plain "pt"; for a locale with no country the first two forms
        // become "pt-" and "pt_", so only the plain tag can match.
        return langs.contains(lang + "-" + country) || langs.contains(lang + "_" + country) || langs.contains(lang);
    }

    private static boolean isBundledLocale(Context appContext, Locale locale) {
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        List<String> langs = getBundledLanguages(appContext);
        return langs.contains(lang + "-" + country) || langs.contains(lang + "_" + country) || langs.contains(lang);
    }

    /**
     * language must not be null. "" uses the system locale captured at class load, and any unsupported result
     * falls back to English.
     */
    public static Context createLocalizedContext(Context appContext, String language) {
        String lang;
        String country = "";

        Locale locale;
        if (language.equals("")) {
            locale = defaultLocale;
        } else {
            // Both "pt-BR" and "pt_BR" give lang "pt" and country "BR"; any further parts are
            // ignored.
            String[] parts = language.split("[-_]");
            lang = parts[0];
            if (parts.length > 1) country = parts[1];
            locale = new Locale(lang, country);
        }

        if (!isSupportedLocale(appContext, locale)) {
            locale = new Locale("en");
        }
        // This changes the JVM-wide default, but the defaultLocale field keeps its class-load
        // value.
        Locale.setDefault(locale);
        Configuration config = new Configuration(appContext.getResources().getConfiguration());
        config.setLocale(locale);
        return appContext.createConfigurationContext(config);
    }
}
