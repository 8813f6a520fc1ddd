/*
 * Decides when to offer an app update, using the version and update flags from the cached
 * AppConfig and an "app_update" preferences file. That file stores the version the user last
 * declined, the number of declines and an askAgainAfter time in epoch ms, where -1 means never ask
 * again. recordUpdateDeclined advances this backoff and shouldPromptUpdate reads it.
 * isNewerVersionAvailable compares the server version with the installed one through the nested
 * Version parser. While no config is cached, the checks return false or null and
 * recordUpdateDeclined does nothing.
 */
package com.cylenex.autosync.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import com.cylenex.autosync.util.AppContext;
import app.core.FileLogger;
import app.core.SystemInfo;

public final class UpdateChecker {

    public static final UpdateChecker instance = new UpdateChecker();

    private UpdateChecker() {

    }

    private SharedPreferences getPrefs() {
        return AppContext.get().getSharedPreferences("app_update", Context.MODE_PRIVATE);
    }

    /**
     * The stored version is only written by recordUpdateDeclined, so a version the user has never
     * declined always prompts. For the declined version, a prompt appears once askAgainAfter has
     * passed, and a value of -1 blocks it for good.
     */
    public boolean shouldPromptUpdate() {
        String version = getLatestVersion();
        if (version == null) return false;

        if (!TextUtils.equals(version, getPrefs().getString("version", null))) {
            // new version, ask user
            return true;
        }

        long askAgainAfter = getPrefs().getLong("askAgainAfter", 0);
        return askAgainAfter >= 0 && System.currentTimeMillis() > askAgainAfter;
    }

    public void recordUpdateDeclined() {
        String version = getLatestVersion();
        if (version == null) return;

        // Backoff trace: a new version is stored with a count of 0, so declined becomes 1 and the
        // wait is 1 day. Declining the same version again reads 1, giving 2 and a 5-day wait. A
        // third decline gives 3 and -1. A stored version with no saved count reads the default 1
        // and jumps straight to the 5-day step.
        int askDeclined = 0;
        if (TextUtils.equals(version, getPrefs().getString("version", null))) {
            askDeclined = getPrefs().getInt("askDeclined", 1);
        } else {
            // A different version discards the old count, because askDeclined stays 0 here and the
            // stored count is overwritten below.
            getPrefs().edit().putString("version", version).apply();
        }

        int declined = askDeclined + 1;
        getPrefs().edit().putInt("askDeclined", declined).apply();

        long askAgainAfter;
        switch (declined) {
            case 1: askAgainAfter = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
                FileLogger.debug("Ask user to update to {} again in 1 day", version);
                break;
            case 2: askAgainAfter = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5);
                FileLogger.debug("Ask user to update to {} again in 5 day", version);
                break;
            default:
                FileLogger.debug("Never ask user to update to {} again", version);
                askAgainAfter = -1; // Never ask
        }
        getPrefs().edit().putLong("askAgainAfter", askAgainAfter).apply();
    }

    public boolean isUpdateAvailable() {
        AppConfig appConfig = AppConfig.loader.getCachedConfig();
        return appConfig != null && appConfig.isUpdateAvailable();
    }

    public String getLatestVersion() {
        AppConfig appConfig = AppConfig.loader.getCachedConfig();
        return appConfig != null ? appConfig.getVersion() : null;
    }

    public boolean isForceUpdate() {
        AppConfig appConfig = AppConfig.loader.getCachedConfig();
        return appConfig != null && appConfig.isForceUpdate();
    }

    public boolean isNewerVersionAvailable() {
        String version = getLatestVersion();
        if (version == null) return false;

        String currentVersion = SystemInfo.getInstance().versionName;
        // Identical strings return false before parsing, so equal versions never reach the parser.
        if (version.equals(currentVersion)) return false;

        try {
            // A null current version becomes "", which splits into one empty part that
            // Integer.parseInt rejects with NumberFormatException, so the result is false.
            return new Version(currentVersion == null ? "" : currentVersion)
                    .compareWith(new Version(version)) < 0;
        } catch (NumberFormatException e) {
            FileLogger.error("Cannot compare versions: " + currentVersion + " / " + version);
            return false;
        }
    }

    /**
     * Parses a dotted numeric version after stripping text suffixes, and orders versions by their
     * numeric parts rather than as strings.
     */
    private static final class Version implements Comparable<Version> {
        /**
         * After the constructor this holds the normalized form, not the text that was passed in.
         */
        private String versionString;

        public Version(String version) {
            versionString = version;
            String VERSION_FORMAT = "[0-9]+(\\.[0-9]+)*";
            // Drops everything from the first text part after a digit, then removes each
            // remaining run of non-digit characters together with one preceding dot. For
            // example, "3.2.1-beta2" and "3.2.1.beta" both become "3.2.1".
            version = version.replaceAll("([0-9])\\.?[^0-9.].*$", "$1")
                    .replaceAll("\\.?[^0-9.]+", "");
            // An invalid result is only logged and kept, so any part that is not a number later
            // makes compareWith throw NumberFormatException.
            if (!version.matches(VERSION_FORMAT)) {
                FileLogger.error("Invalid version format: " + version);
            }
            versionString = version;
        }

        /**
         * Missing trailing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so
         * "1.10" ranks above "1.9". The split limit of -1 keeps trailing empty parts, so "1."
         * throws NumberFormatException.
         */
        public int compareWith(final Version that) {
            String thisVersion = versionString;
            String[] thisParts = thisVersion.split("\\.", -1);

            String thatVersion = that.versionString;
            String[] thatParts = thatVersion.split("\\.", -1);

            int length = Math.max(thisParts.length, thatParts.length);

            for (int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;

                if (thisPart < thatPart)
                    return -1;

                if (thisPart > thatPart)
                    return 1;
            }
            return 0;
        }

        @Override
        public int compareTo(Version another) {
            return compareWith(another);
        }

        @Override
        public boolean equals(Object that) {
            return this == that || that != null && this.getClass() == that.getClass() && compareWith((Version)that) == 0;
        }

        @Override
        public int hashCode() {
            return versionString.hashCode();
        }
    }

}
