/*
 * Reads and writes the app's sync, retry, notification, lock and theme settings in one
 * SharedPreferences store taken from AppContext, reached through a single lazily created instance.
 * Getters fall back to fixed defaults when a key is absent, and setters commit with apply(), so
 * later reads see the new value at once while the disk write happens in the background. List
 * settings are stored as strings: Wi-Fi SSID lists as space- or comma-separated tokens with
 * quoting, read back by the companion's splitPatterns; exclude patterns one per line; day and hour
 * lists as Gson JSON arrays; storage grants as path and URI lines in blank-line-separated blocks.
 * The companion also holds migration: migrateSettings clears the upgrade marker, so a later
 * applyUpgradeDefaults call runs its one-time reset again.
 */
package com.cylenex.autosync.sync;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.tracing.cZ.rjpmiokTgeghE;

import com.cylenex.autosync.util.AppContext;
import androidx.biometric.BiometricManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import app.core.FileLogger;
import app.core.GlobMatcher;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.text.StringsKt;
import app.core.NetworkMonitor;

import com.hierynomus.smbj.utils.Rrlj.uzbGBlYSCkFZf;
import com.microsoft.identity.common.java.BRH.CNKocHcbNvc;
import com.microsoft.identity.common.java.telemetry.KizM.RsQurnFIdbmI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SyncSettings {

    public enum Theme {
        LIGHT_THEME, DARK_THEME, BLACK_THEME, SYSTEM_DEFAULT_THEME;

        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Created on the first getValue() call; getInstance() and Companion.getSettings() both read
     * this same holder, so every caller shares one object and one preferences store.
     */
    private static final Lazy instance = kotlin.LazyKt.lazy(SyncSettings::newInstance);

    /**
     * Anchored at the start of the string, it matches a double-quoted run (inner text in group 2),
     * a single-quoted run (inner text in group 3), or else a run of characters that are neither
     * space nor comma.
     */
    private static final Pattern tokenPattern = Pattern.compile("^(\"([^\"]+)\"|'([^']+)'|[^ ,]+)");
    /**
     * Matches the leading run of spaces, commas and newlines that splitPatterns strips between
     * tokens.
     */
    private static final Pattern separatorPattern = Pattern.compile("^[ ,\n]+");

    private static SyncSettings newInstance() {
        return new SyncSettings();
    }

    public static SyncSettings getInstance() {
        return (SyncSettings) instance.getValue();
    }

    private final SharedPreferences prefs;

    private SyncSettings() {
        this.prefs = AppContext.getPreferences();
    }

    /**
     * Static accessor that lets the companion reach the private preferences field.
     */
    public static final SharedPreferences getPrefs(final SyncSettings syncSettings) {
        return syncSettings.prefs;
    }

    /**
     * Each entry becomes a path line, a URI line and a blank line, the layout getSdCardAccessMap
     * splits on; a key or value that itself contains a newline gives a block that is not two
     * lines, and reading skips it.
     */
    private void saveSdCardMap(final Map map) {
        StringBuilder sb = new StringBuilder();
        for (final String key : (Set<String>) map.keySet()) {
            final String str = (String) map.get(key);
            sb.append(key).append("\n");
            sb.append(str).append("\n").append("\n");
        }
        prefs.edit().putString("PREF_SD_CARD_ACCESS", sb.toString()).apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Splits a list separated by spaces or commas; quoted entries may contain them
        private List splitPatterns(String str) {
            // Trimming and dropping leading separators first means the loop below always starts on
            // a token character.
            str = StringsKt.trim(str).toString();
            List<String> patterns = new ArrayList<>();
            Matcher matcher = separatorPattern.matcher(str);
            if (matcher.find()) {
                str = matcher.replaceFirst("");
            }

            // Each pass removes one token from the front and then any separators after it.
            // Example: a, "my net" 'x,y' yields a, then my net, then x,y, and the loop ends when
            // the string is empty.
            while (str.length() > 0) {
                Matcher tokenMatcher = tokenPattern.matcher(str);
                if (tokenMatcher.find()) {
                    String string = tokenMatcher.group();
                    Intrinsics.checkNotNullExpressionValue(string, "group(...)");
                    final String token = StringsKt.trim(string).toString();

                    final String element;
                    // Quotes are removed only when the quoted alternative actually matched; a lone
                    // " character is matched by the unquoted alternative, leaves group 2 null and
                    // is kept as-is.
                    if (StringsKt.startsWith(token, "\"", false) && StringsKt.endsWith(token, "\"", false) && tokenMatcher.group(2) != null) {
                        element = tokenMatcher.group(2);
                        Intrinsics.checkNotNull(element);
                    } else if (StringsKt.startsWith(token, "'", false) && StringsKt.endsWith(token, "'", false) && tokenMatcher.group(3) != null) {
                        element = tokenMatcher.group(3);
                        Intrinsics.checkNotNull(element);
                    } else {
                        element = token;
                    }
                    patterns.add(element);
                    str = tokenMatcher.replaceFirst("");
                    final Matcher separatorMatcher = separatorPattern.matcher(str);
                    if (separatorMatcher.find()) {
                        str = separatorMatcher.replaceFirst("");
                        // The loop goes on even when no separator follows, so "a"b still splits
                        // into a and b.
                        continue;
                    }
                } else {
                    break;
                }
            }
            return patterns;
        }

        /**
         * Turning PIN protection off also deletes the stored PIN through setPinProtected, so the
         * user is not asked for a code after migration.
         */
        public final void migrateSettings() {
            final SyncSettings settingsLogCompanion = getSettings();
            settingsLogCompanion.setPinProtected(false);

            // 20971520 is 20 × 1024 × 1024, i.e. 20 MiB. A stored 0 (as applyUpgradeDefaults
            // writes) or a 50 MiB limit both become 20 MiB; a 5 MiB limit is kept.
            if (settingsLogCompanion.getUploadMaxFileSize() <= 0 || settingsLogCompanion.getUploadMaxFileSize() > 20971520L) {
                settingsLogCompanion.setUploadMaxFileSize(20971520L);
            }

            if (settingsLogCompanion.getUploadMaxFileSize3G() <= 0 || settingsLogCompanion.getUploadMaxFileSize3G() > 20971520L) {
                settingsLogCompanion.setUploadMaxFileSize3G(20971520L);
            }

            // keep only the first sync pair
            final FolderPair.Companion cloudLogCompanion = FolderPair.Companion;
            // The stored list is rewritten only when it holds two or more pairs; empty and
            // single-pair lists are left as they are.
            final List<FolderPair> connectedPairs = cloudLogCompanion.getConnectedPairs();
            if (connectedPairs.size() > 1) {
                final List newList = new ArrayList(1);
                newList.add(connectedPairs.get(0));
                cloudLogCompanion.savePairs(newList);
            }

            // forget the upgrade so that applyUpgradeDefaults() runs again
            getPrefs(settingsLogCompanion).edit().remove("PREF_UPGRADED_AT").apply();
        }

        public final SyncSettings getSettings() {
            return (SyncSettings) instance.getValue();
        }

        /**
         * Runs once per marker: a positive PREF_UPGRADED_AT timestamp returns at once. The marker
         * is written before the limits change, so a second call exits early even though apply() is
         * still pending.
         */
        public final void applyUpgradeDefaults() {
            final SyncSettings settings = getSettings();
            if (getPrefs(settings).getLong("PREF_UPGRADED_AT", -1) > 0L) {
                return;
            }

            getPrefs(settings).edit().putLong("PREF_UPGRADED_AT", System.currentTimeMillis()).apply();
            FileLogger.debug("App upgraded, raise upload size limit to 'no limit'");

            // Both upload limits become 0, which the log line above calls no limit;
            // migrateSettings treats 0 as out of range and sets 20 MiB again.
            settings.setUploadMaxFileSize(0L);
            settings.setUploadMaxFileSize3G(0L);
        }

        /**
         * Static bridge so the outer class's Wi-Fi getters can call the private splitPatterns.
         */
        public static final List parsePatterns(final Companion companion, final String patterns) {
            return companion.splitPatterns(patterns);
        }
    }

    public static final Pattern getTokenPattern() {
        return SyncSettings.tokenPattern;
    }

    public static final Pattern getSeparatorPattern() {
        return SyncSettings.separatorPattern;
    }

    /**
     * Defaults to 20 MiB when nothing has been stored.
     */
    public final long getUploadMaxFileSize() {
        return prefs.getLong("PREF_UPLOAD_MAX_FILE_SIZE", 20971520L);
    }

    public final long getUploadMaxFileSize3G() {
        return prefs.getLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", 20971520L);
    }

    /**
     * Default 300000 ms is 5 minutes.
     */
    public final long getErrorWaitBeforeRetry() {
        return prefs.getLong("PREF_ERROR_WAIT_BEFORE_RETRY", 300000L);
    }

    /**
     * True only when the warning is enabled (on by default) and NetworkMonitor reports no Wi-Fi
     * connection.
     */
    public final boolean shouldWarnManualSync3G() {
        return prefs.getBoolean("PREF_MANUAL_SYNC_WARN_3G", true) && !NetworkMonitor.isWifiConnected();
    }

    /**
     * An empty stored string parses to an empty array, since splitPatterns runs no loop pass on
     * it.
     */
    public final String[] getWifiAllowlist() {
        final String wifiAllowlist = prefs.getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "");
        Intrinsics.checkNotNull(wifiAllowlist);
        final Companion companion = Companion;
        final List parsePatterns = Companion.parsePatterns(companion, wifiAllowlist);
        return (String[]) parsePatterns.toArray(new String[0]);
    }

    public final String[] getWifiDenylist() {
        final String wifiAllowlist = prefs.getString("PREF_AUTOSYNC_WIFI_DENYLIST", "");
        Intrinsics.checkNotNull(wifiAllowlist);
        final Companion companion = Companion;
        final List parsePatterns = Companion.parsePatterns(companion, wifiAllowlist);
        return (String[]) parsePatterns.toArray(new String[0]);
    }

    public final boolean isAutomationEnabled() {
        return prefs.getBoolean("PREF_AUTOMATION_ENABLED", false);
    }

    /**
     * Any exception from BiometricManager is logged and reported as unsupported rather than passed
     * to the caller.
     */
    public final boolean isBiometricSupported() {
        try {
            final BiometricManager biometricManager = BiometricManager.from(AppContext.get());
            Intrinsics.checkNotNullExpressionValue(biometricManager, "from(...)");

            // A canAuthenticate result of 0 is BiometricManager's success code; every other result
            // counts as unsupported.
            return biometricManager.canAuthenticate(255) == 0;
        } catch (final Exception e) {
            FileLogger.error("SyncSettings.isBiometricSupported: unexpected exception", e);
            return false;
        }
    }

    /**
     * Needs both hardware support and the user's opt-in, so the option reads as off on a device
     * that can no longer authenticate.
     */
    public final boolean isFingerprintUnlockEnabled() {
        return isBiometricSupported() && prefs.getBoolean("PREF_FINGERPRINT_UNLOCK", false);
    }

    public final boolean isFirstTime() {
        return prefs.getBoolean("PREF_FIRST_TIME", true);
    }

    public final boolean isLogfileEnabled() {
        return prefs.getBoolean("PREF_LOGFILE_ENABLED", false);
    }

    /**
     * Exact, case-sensitive comparison of the given PIN with the stored string.
     */
    public final boolean checkPin(final String pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        return Intrinsics.areEqual(prefs.getString("PREF_PIN_CODE", ""), pin);
    }

    /**
     * Needs both the flag and a stored code; clearing the code through setPinCode therefore
     * switches protection off as well.
     */
    public final boolean isPinProtected() {
        return prefs.getBoolean("PREF_PIN_PROTECTED", false) && prefs.getString("PREF_PIN_CODE", null) != null;
    }

    public final boolean isOnlyProtectAppSettings() {
        return prefs.getBoolean("PREF_ONLY_PROTECT_APP_SETTINGS", false);
    }

    public final long getAppLockTimeout() {
        // Milliseconds an unlock lasts after the last screen of the app paused, stored as a string by a
        // ListPreference. "Immediately" is 1 s: the next screen resumes within it, one opened later asks.
        return Long.parseLong(prefs.getString("PREF_SETTINGS_PASSCODE_TIMEOUT", "1000"));
    }

    public final boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public final boolean isSendUsageStats() {
        return prefs.getBoolean("PREF_SEND_USAGE_STATS", true);
    }

    /**
     * Adds a trailing "/" like getSdCardUri, so a path given with or without the slash finds the
     * same entry. The whole map is rewritten, so on API 33 and later entries that
     * getSdCardAccessMap hides are also dropped from storage here.
     */
    public final void removeSdCardAccess(final String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        final String str;
        if (!StringsKt.endsWith(path, "/", false)) {
            str = path + "/";
        } else str = path;
        final Map sdCardAccessMap = getSdCardAccessMap();
        sdCardAccessMap.remove(str);
        saveSdCardMap(sdCardAccessMap);
    }

    public final void setAutomationEnabled(final boolean value) {
        prefs.edit().putBoolean("PREF_AUTOMATION_ENABLED", value).apply();
    }

    /**
     * A null secret removes the secret and turns automation off in the same edit, so automation
     * never stays on with no secret stored.
     */
    public final void setAutomationSecret(final String str) {
        final SharedPreferences.Editor edit = prefs.edit();
        if (str != null) {
            edit.putString("PREF_AUTOMATION_SECRET", str).apply();
        } else {
            edit.remove("PREF_AUTOMATION_SECRET").putBoolean("PREF_AUTOMATION_ENABLED", false).apply();
        }
    }

    /**
     * Stored as a Gson JSON array, e.g. [1, 3, 5] becomes the string [1,3,5];
     * getAutosyncDaysOfWeek parses it back.
     */
    public final void setAutosyncDaysOfWeek(final List<Integer> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        final String daysJson = new com.google.gson.GsonBuilder().create().toJson(value);
        prefs.edit().putString("PREF_AUTOSYNC_DAYS_OF_WEEK", daysJson).apply();
    }

    public final void setAutosyncHoursOfDay(final List<Integer> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        final String hoursJson = new com.google.gson.GsonBuilder().create().toJson(value);
        prefs.edit().putString("PREF_AUTOSYNC_HOURS_OF_DAY", hoursJson).apply();
    }

    public final void setAutosyncInterval(final long value) {
        prefs.edit().putLong("PREF_AUTOSYNC_INTERVAL", value).apply();
    }

    public final void setDownloadMaxFileSize3G(final long value) {
        prefs.edit().putLong("PREF_DOWNLOAD_MAX_FILE_SIZE_3G", value).apply();
    }

    public final void setFirstTime(final boolean value) {
        prefs.edit().putBoolean("PREF_FIRST_TIME", value).apply();
    }

    /**
     * One pattern per line; getExcludePatterns splits on newlines, trims each line and drops blank
     * ones, so empty entries here are lost on reading.
     */
    public final void setExcludePatterns(final ArrayList<String> patterns) {
        Intrinsics.checkNotNullParameter(patterns, "patterns");
        StringBuilder sb = new StringBuilder();
        final Iterator its = patterns.iterator();
        Intrinsics.checkNotNullExpressionValue(its, "iterator(...)");
        while (its.hasNext()) {
            final String p = (String) its.next();
            sb.append(p).append("\n");
        }
        prefs.edit().putString("PREF_EXCLUDE_PATTERNS", sb.toString()).apply();
    }

    public final void setLastUpdatedAt(final long value) {
        prefs.edit().putLong("PREF_LAST_UPDATED_AT", value).apply();
    }

    /**
     * Null or blank input removes the code instead of storing it, which leaves isPinProtected
     * false.
     */
    public final void setPinCode(final String str) {
        if (str != null && !StringsKt.isBlank(str)) {
            prefs.edit().putString("PREF_PIN_CODE", str).apply();
        } else {
            prefs.edit().remove("PREF_PIN_CODE").apply();
        }
    }

    /**
     * Disabling protection also removes the stored PIN, so enabling it later needs a new code.
     */
    public final void setPinProtected(final boolean enabled) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PREF_PIN_PROTECTED", enabled).apply();
        if (!enabled) {
            editor.remove("PREF_PIN_CODE").apply();
        }
    }

    public final void setSyncLogHideFileExclusions(final boolean value) {
        prefs.edit().putBoolean("PREF_SYNC_LOG_HIDE_FILE_EXCLUSIONS", value).apply();
    }

    /**
     * The path is normalized with the suffix constant before use as a key; an existing grant for
     * the same key is replaced by the new URI.
     */
    public final void addSdCardAccess(final String path, final Uri uri) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(uri, "uri");
        final String suffix = CNKocHcbNvc.JRGkwKUks;
        final String str;
        if (!StringsKt.endsWith(path, suffix, false)) {
            str = path + suffix;
        } else {
            str = path;
        }

        final Map map = this.getSdCardAccessMap();
        map.put(str, uri.toString());
        saveSdCardMap(map);
    }

    public final void setUploadMaxFileSize(final long value) {
        prefs.edit().putLong("PREF_UPLOAD_MAX_FILE_SIZE", value).apply();
    }

    public final String getAutomationSecret() {
        return prefs.getString("PREF_AUTOMATION_SECRET", null);
    }

    public final void setUploadMaxFileSize3G(final long value) {
        prefs.edit().putLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", value).apply();
    }

    /**
     * The default "[]" parses to an empty list when no days were saved.
     */
    public final List<Integer> getAutosyncDaysOfWeek() {
        final String daysJson = prefs.getString("PREF_AUTOSYNC_DAYS_OF_WEEK", "[]");
        final Integer[] days = (Integer[]) new com.google.gson.GsonBuilder().create().fromJson(daysJson, Integer[].class);
        Intrinsics.checkNotNull(days);
        return kotlin.collections.ArraysKt.toList(days);
    }

    public final void setManualSyncWarn3G(final boolean value) {
        prefs.edit().putBoolean("PREF_MANUAL_SYNC_WARN_3G", value).apply();
    }

    public final List<Integer> getAutosyncHoursOfDay() {
        final String hoursJson = prefs.getString("PREF_AUTOSYNC_HOURS_OF_DAY", "[]");
        final Integer[] hours = (Integer[]) new com.google.gson.GsonBuilder().create().fromJson(hoursJson, Integer[].class);
        Intrinsics.checkNotNull(hours);

        return kotlin.collections.ArraysKt.toList(hours);
    }

    /**
     * Quotes each SSID so splitPatterns reads it back whole: a name with a space or comma is
     * wrapped in double quotes, or in single quotes if it contains a double quote. Example: Home
     * and Cafe Wifi are stored as Home, "Cafe Wifi" and parsed back as the same two names.
     */
    public final void setWifiAllowlist(final String[] ssids) {
        Intrinsics.checkNotNullParameter(ssids, "ssids");
        final ArrayList<String> newList = new ArrayList(ssids.length);
        for (String wifi : ssids) {
            if (!StringsKt.contains(wifi, " ", false) && !StringsKt.contains(wifi, ",", false)) {
                newList.add(wifi);
            } else if (!StringsKt.contains(wifi, "\"", false)) {
                newList.add("\"" + wifi + "\"");
            } else if (!StringsKt.contains(wifi, "'", false)) {
                newList.add("'" + wifi + "'");
            } else newList.add(wifi);
        }
        prefs.edit().putString("PREF_AUTOSYNC_WIFI_ALLOWLIST", TextUtils.join(", ", newList)).apply();
    }

    /**
     * Default 7200000 ms is 2 hours.
     */
    public final long getAutosyncInterval() {
        return prefs.getLong("PREF_AUTOSYNC_INTERVAL", 7200000L);
    }

    /**
     * Same quoting and ", " joining as setWifiAllowlist, so getWifiDenylist parses the result the
     * same way.
     */
    public final void setWifiDenylist(final String[] ssids) {
        Intrinsics.checkNotNullParameter(ssids, "ssids");
        final List<String> list = new ArrayList(ssids.length);
        for (String wifi : ssids) {
            if (!StringsKt.contains(wifi, " ", false) && !StringsKt.contains(wifi, ",", false)) {
                list.add(wifi);
            } else if (!StringsKt.contains(wifi, "\"", false)) {
                list.add("\"" + wifi + "\"");
            } else if (!StringsKt.contains(wifi, "'", false)) {
                list.add("'" + wifi + "'");
            } else list.add(wifi);
        }
        prefs.edit().putString("PREF_AUTOSYNC_WIFI_DENYLIST", TextUtils.join(", ", list)).apply();
    }

    public final long getDownloadMaxFileSize() {
        return prefs.getLong("PREF_DOWNLOAD_MAX_FILE_SIZE", 0L);
    }

    /**
     * The path is lowercased with the default locale before it is compared with the lowercase glob
     * list, so case in the path does not matter. It is true on the first match against cache and
     * files folders under another app's data folder, item database, tmp and log paths under this
     * app's package prefix, .ttxfolder, and names starting with .#.
     */
    public final boolean isIgnoredPath(final String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        final Locale default_locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(default_locale, "getDefault(...)");
        final String filename = path.toLowerCase(default_locale);
        Intrinsics.checkNotNullExpressionValue(filename, "toLowerCase(...)");

        final String[] ignoredPaths = {"**/android/data/com.dropbox.android/asset_cache",
                "**/android/data/com.dropbox.android/asset_cache/**", "**/android/data/com.dropbox.android/cache",
                "**/android/data/com.dropbox.android/cache/**", "**/android/data/com.dropbox.android/files",
                "**/android/data/com.dropbox.android/files/**", "**/android/data/com.cylenex.*/files/syncitemdb",
                "**/android/data/com.cylenex.*/files/syncitemdb/**", "**/android/data/com.cylenex.*/tmp",
                "**/android/data/com.cylenex.*/tmp/**", "**/android/data/com.cylenex.*/*.log", "**/.ttxfolder",
                "**/.#*"};
        for (final String pattern : ignoredPaths) {
            if (GlobMatcher.matches(pattern, filename, false)) return true;
        }
        return false;
    }

    public final long getDownloadMaxFileSize3G() {
        return prefs.getLong(uzbGBlYSCkFZf.cZyYGYjrENbmdP, 0L);
    }

    /**
     * Patterns are re-read from preferences on every call. Each pattern is tried on the full path
     * and then on each ancestor, so for /sdcard/DCIM/x/a.jpg it is tested against /sdcard/DCIM/x,
     * /sdcard/DCIM, /sdcard and /. A pattern that matches a folder therefore excludes everything
     * beneath it. Unlike isIgnoredPath, the path is not lowercased.
     */
    public final boolean isExcludedPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        final ArrayList<String> arrayList = getExcludePatterns();
        final Iterator it = arrayList.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");

        while (it.hasNext()) {
            final String next = (String) it.next();
            if (GlobMatcher.matches(next, path, false)) {
                return true;
            }

            final File parentFile = new File(path).getParentFile();
            for (File file = parentFile; file != null; file = file.getParentFile()) {
                if (GlobMatcher.matches(next, file.getPath(), false) != false) {
                    return true;
                }
            }
        }
        return false;
    }

    public final long getFirstInstalledAt() {
        return prefs.getLong("PREF_FIRST_INSTALLED_AT", -1L);
    }

    /**
     * From API 26 on this is always true and the stored preference is ignored.
     */
    public final boolean shouldNotifyAboutChanges() {
        return Build.VERSION.SDK_INT >= 26 || prefs.getBoolean("PREF_NOTIFY_ABOUT_CHANGES", true);
    }

    /**
     * Splits the stored text on newlines, trims each line and keeps only non-empty ones, so the
     * result never holds blank patterns.
     */
    public final ArrayList<String> getExcludePatterns() {
        String excludePatternsString = prefs.getString("PREF_EXCLUDE_PATTERNS", "");
        Intrinsics.checkNotNull(excludePatternsString);
        String[] excludePatternsArr = (String[]) kotlin.text.StringsKt.split(excludePatternsString, new String[]{"\n"}, false, 0).toArray(new String[0]);
        ArrayList excludePatterns = new ArrayList();
        for (String it : excludePatternsArr) {
            String trimmed = StringsKt.trim(it).toString();
            if (trimmed.length() > 0) {
                excludePatterns.add(trimmed);
            }
        }
        return excludePatterns;
    }

    public final boolean shouldNotifyAboutSyncErrors() {
        return Build.VERSION.SDK_INT >= 26 || prefs.getBoolean("PREF_NOTIFY_ABOUT_SYNC_ERRORS", true);
    }

    public final long getLastUpdatedAt() {
        return prefs.getLong("PREF_LAST_UPDATED_AT", -1L);
    }

    public final boolean shouldNotifyProgress() {
        return Build.VERSION.SDK_INT >= 26 || prefs.getBoolean("PREF_NOTIFY_PROGRESS", true);
    }

    /**
     * Parallel downloads mean 3 workers when allowed (the default), otherwise 1.
     */
    public final int getParallelDownloads() {
        return prefs.getBoolean("PREF_ALLOW_PARALLEL_DOWNLOADS", true) ? 3 : 1;
    }

    public final boolean isSyncLogHideFileExclusions() {
        return prefs.getBoolean("PREF_SYNC_LOG_HIDE_FILE_EXCLUSIONS", false);
    }

    /**
     * Stored as a long and narrowed to int; the default is 1 retry.
     */
    public final int getErrorMaxRetries() {
        return (int) prefs.getLong("PREF_ERROR_MAX_RETRIES", 1L);
    }

    public final int getParallelUploads() {
        return prefs.getBoolean("PREF_ALLOW_PARALLEL_UPLOADS", true) ? 3 : 1;
    }

    /**
     * Default 120000 ms is 2 minutes.
     */
    public final long getRetryBackoff() {
        return prefs.getLong(rjpmiokTgeghE.kVaqcJnWnegq, 120000L);
    }

    /**
     * False only when the stored option is exactly "never"; any other value allows a retry.
     */
    public final boolean shouldTryAgainOnError() {
        String retryOption = prefs.getString("PREF_ERROR_TRY_AGAIN", RsQurnFIdbmI.OxToQhB);
        return !Intrinsics.areEqual("never", retryOption);
    }

    /**
     * Reads the same key as shouldTryAgainOnError but is true only for "always", which is also its
     * default here.
     */
    public final boolean shouldRetryAlways() {
        String retryOption = prefs.getString("PREF_ERROR_TRY_AGAIN", "always");
        return Intrinsics.areEqual("always", retryOption);
    }

    /**
     * Returns null when no grant is stored for the normalized path.
     */
    public final Uri getSdCardUri(final String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        final String fspathkey;
        if (!StringsKt.endsWith(path, "/", false)) {
            fspathkey = path + "/";
        } else fspathkey = path;

        final Map map = getSdCardAccessMap();
        final String uriString = (String) map.get(fspathkey);
        if (uriString != null) {
            return Uri.parse(uriString);
        }
        return null;
    }

    /**
     * The text is split into blocks on blank lines and each block into lines; only blocks of
     * exactly two lines count. The empty block after the final "\n\n" written by saveSdCardMap has
     * one line and is skipped.
     */
    public final Map<String, String> getSdCardAccessMap() {
        final Map map = new HashMap();
        final String mapString = prefs.getString("PREF_SD_CARD_ACCESS", "");
        Intrinsics.checkNotNull(mapString);
        final List<String> list = kotlin.text.StringsKt.split(mapString, new String[]{"\n\n"}, false, 0);
        final Iterator it = list.iterator();
        while (it.hasNext()) {
            final String key = (String) it.next();
            List<String> details = kotlin.text.StringsKt.split(key, new String[]{"\n"}, false, 0);
            if (details.size() != 2) continue;
            final String fsPath = StringsKt.trim(details.get(0)).toString();
            final String uriString = StringsKt.trim(details.get(1)).toString();
            if (Build.VERSION.SDK_INT >= 33) {
                final String pathLowercase = fsPath.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(pathLowercase, "toLowerCase(...)");
                // On API 33 and later, grants for Android/data and Android/obb folders are left
                // out. The lowercase path must end with the slash, which holds for keys stored
                // with a trailing "/".
                if (StringsKt.endsWith(pathLowercase, "/android/data/", false) || StringsKt.endsWith(pathLowercase, "/android/obb/", false)) {
                    continue;
                }
            }
            map.put(fsPath, uriString);

        }
        return map;
    }

    public final boolean isUploadSkipHidden() {
        return prefs.getBoolean("PREF_UPLOAD_SKIP_HIDDEN", false);
    }

    /**
     * 7 days, i.e. 604800000 ms.
     */
    public final long getOneWeekMillis() {
        return TimeUnit.DAYS.toMillis(7L);
    }

    /**
     * Only "light", "dark" and "black" select an explicit theme; "default", any other value or
     * null falls through to the system default.
     */
    public final Theme getTheme() {
        final String theme = prefs.getString("PREF_UI_THEME", "default");
        if (theme != null) {
            switch (theme) {
                case "light":
                    return Theme.LIGHT_THEME;
                case "dark":
                    return Theme.DARK_THEME;
                case "black":
                    return Theme.BLACK_THEME;
            }
        }
        return Theme.SYSTEM_DEFAULT_THEME;
    }
}
