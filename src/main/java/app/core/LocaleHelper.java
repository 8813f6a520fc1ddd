/*
 * Gathers locale lookups behind one shared instance. The saved language, and the context built for
 * it, come from AppLanguage. The default locale and the device country are read from the system.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cylenex.autosync.app.AppLanguage;

import java.util.Locale;

/**
 * The app's language: the saved choice (see AppLanguage) applied to contexts, and the locale and
 * country reported with the app config.
 */
public final class LocaleHelper {

    public static final LocaleHelper instance = new LocaleHelper();

    private LocaleHelper() {
    }

    /**
     * The locale in use; AppLanguage makes the chosen one the default when it applies it.
     */
    public Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The saved language tag, "" meaning the system locale.
     */
    public String getLocale(Context context) {
        return AppLanguage.getSavedLanguage(context);
    }

    public Context applyLocale(Context context, String language) {
        return AppLanguage.createLocalizedContext(context, language);
    }

    /**
     * Country of the SIM, else of the mobile network, else of the system locale.
     */
    public String getDeviceCountry(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager == null ? null : manager.getSimCountryIso();
        if (TextUtils.isEmpty(country) && manager != null) country = manager.getNetworkCountryIso();
        // Reads the system resources rather than the app's, so a language chosen in the app
        // doesn't change this fallback country; a locale without a country gives an empty result.
        if (TextUtils.isEmpty(country)) country = Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
        // Locale.ROOT keeps the upper-casing free of the device language's rules, so "de" always
        // becomes "DE".
        return country.toUpperCase(Locale.ROOT);
    }
}
