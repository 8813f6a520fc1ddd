/*
 * Holds the settings of one sync pairing between a local folder and a folder on a remote account.
 * The static methods keep every pairing as one JSON array in the default shared preferences. They
 * load and filter the pairings by account, save them back, and then signal listeners. Each getter
 * for size limits and autosync options returns the global setting unless overrideSyncOptions is
 * set, in which case it returns the pair's own value. Path helpers map local and remote paths by
 * case-insensitive prefix, and the filter methods combine hidden-file, include and exclude
 * patterns to decide whether a local file belongs to the pair.
 */
package com.cylenex.autosync.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import tt.App;
import app.core.FileLogger;
import tt.JsonName;
import tt.License;
import tt.LocalFile;
import tt.ObjectCreator;
import tt.PairsChangedNotifier;
import tt.RemoteAccount;
import tt.SyncPairHooks;
import app.core.SystemInfo;

/**
 * Class that holds sync settings.
 */

public class SyncPair implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Seeds the id counter from the current time in seconds. If currentTimeMillis()/1000 is
     * 1,700,000,000, lastId starts at 700,000,000. loadAll later raises it to the highest stored
     * id, so new ids exceed every loaded one.
     */
    private static long lastId = Math.abs((System.currentTimeMillis() / 1000) - 1000000000);

    /**
     * Each construction takes the next counter value, including the instances Gson builds while
     * loading. For those, the stored id then overwrites the fresh one.
     */
    @JsonName("id") private long id = ++lastId;
    /**
     * Transient, so neither Gson nor Java serialization stores it. readObject sets it again after
     * Java deserialization, and the loaders get it through the constructor.
     */
    private transient SyncSettings settings = SyncSettings.getInstance();

    @JsonName("localFolder") private String localFolder = null;
    @JsonName("remoteAccountType") private String remoteAccountType;
    @JsonName("remoteAccountId") private String remoteAccountId;
    @JsonName("remoteFolder") private String remoteFolder = null;
    @JsonName("enabled") private boolean enabled = false;
    @JsonName("syncMethod") private SyncMethod syncMethod = SyncMethod.TWO_WAY;
    @JsonName("waitBeforeDelete") private long waitBeforeDelete;
    /**
     * Both cached strings are transient and are lost whenever the pairs are reloaded from
     * preferences.
     */
    private transient String cachedLabel;
    private transient String cachedStatus;
    /**
     * Boxed so that null can mean "use the global setting". loadAll starts each parsed pair with
     * null here, and isExcludeHiddenFiles fills it in.
     */
    @JsonName("excludeHiddenFiles") private Boolean excludeHiddenFiles = true;
    @JsonName("excludeSubdirs") private boolean excludeSubdirs;
    @JsonName("deleteEmptySubdirs") private boolean deleteEmptySubdirs;
    @JsonName("includeNamePatterns") private String includeNamePatterns;
    @JsonName("excludeNamePatterns") private String excludeNamePatterns;

    @JsonName("overrideSyncOptions") private boolean overrideSyncOptions = false;

    @JsonName("uploadSizeLimit") private long uploadSizeLimit = 0;

    @JsonName("downloadSizeLimit") private long downloadSizeLimit = 0;

    /**
     * Null means the 3G limit follows the pair's normal limit when overriding; see
     * getUploadSizeLimit3g.
     */
    @JsonName("uploadSizeLimit3g") private Long uploadSizeLimit3g = null;

    @JsonName("downloadSizeLimit3g") private Long downloadSizeLimit3g = null;

    @JsonName("autosyncEnabled") private boolean autosyncEnabled = true;
    @JsonName("autosyncNetworkType") private int autosyncNetworkType = 0;
    @JsonName(value = "autosyncWifiAllowlist", alternate = {"autosyncWifiWhitelist"}) private String[] autosyncWifiAllowlist;
    @JsonName("autosync3gRoaming") private boolean autosync3gRoaming = false;
    @JsonName("autosyncChargingOnly") private boolean autosyncChargingOnly = false;
    @JsonName("autosyncMinBat") private int autosyncMinBat = 50;

    @JsonName("name") private String name;

    /**
     * A null account leaves the account type and id null. Both loaders pass null and let the JSON
     * fill those fields.
     */
    public SyncPair(RemoteAccount remoteAccount) {
        super();

        if (remoteAccount != null) {
            this.remoteAccountType = remoteAccount.getAccountType();
            this.remoteAccountId = remoteAccount.getAccountId();
        }
    }

    public String getCachedLabel() {
        return cachedLabel;
    }

    public void setCachedLabel(String cachedLabel) {
        this.cachedLabel = cachedLabel;
    }

    public String getCachedStatus() {
        return cachedStatus;
    }

    public void setCachedStatus(String cachedStatus) {
        this.cachedStatus = cachedStatus;
    }

    /**
     * Replaces the whole stored list with the given pairs, so any pair left out of the list is no
     * longer stored.
     */
    public static void saveAll(List<SyncPair> pairs) {
        SyncState state = SyncState.getInstance();
        // Pending sync state is cleared and saved before the new pair list is written.
        if (state.hasChanges()) {
            state.clear();
            state.save();
        }

        // The same SyncMethod adapter is registered in every Gson instance here, so the method is
        // written and read in one format.
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(SyncMethod.class,
                new SyncMethod.SyncMethodTypeAdapter()).create();
        String json = gson.toJson(pairs);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following loadAll already sees the new JSON.
        PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .edit()
                .putString("PREF_SYNC_FOLDERS", json)
                .apply();

        // Invalidation and notification come last, after the new JSON is in place.
        PairsCache.invalidate();
        PairsChangedNotifier.notifyChanged();
    }

    /**
     * Parses the stored JSON again on each call, so every caller gets new, unshared SyncPair
     * objects. The returned list is fixed-size.
     */
    private static List<SyncPair> loadAll() {
        String json = PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .getString("PREF_SYNC_FOLDERS", null);

        if (json == null) {
            // Attempt to import sync pairs from the old format and save them to the new format
            List<SyncPair> pairs = loadLegacyPairs();
            if (pairs == null) pairs = Collections.emptyList();

            // The migrated result is saved even when it is empty. That writes "[]" under the new
            // key, so later loads skip the legacy path.
            saveAll(pairs);

            return pairs;
        }

        // The creator nulls excludeHiddenFiles, so a pair whose JSON lacks that field keeps null
        // and later takes the global value. A pair that has the field gets the stored value.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(SyncPair.class, (ObjectCreator<SyncPair>) type -> {
                    SyncPair pair = new SyncPair(null);
                    pair.excludeHiddenFiles = null;
                    return pair;
                })
                .registerTypeHierarchyAdapter(SyncMethod.class, new SyncMethod.SyncMethodTypeAdapter()).create();
        SyncPair[] pairList = gson.fromJson(json, SyncPair[].class);
        for (SyncPair pair: pairList) {
            // Keeps the id counter above every stored id, so pairs created after loading never
            // reuse an existing id.
            if (pair.id > lastId) lastId = pair.id;
            // Resolves a null hidden-files flag to the global value and stores it explicitly. The
            // next save then writes a concrete value.
            pair.setExcludeHiddenFiles(pair.isExcludeHiddenFiles());
            SyncPairHooks.onLoaded(pair);
        }

        return Arrays.asList(pairList);
    }

    /**
     * Returns null when there is no legacy data, or when the account count is not exactly one.
     * Otherwise it returns the legacy pairs, each bound to that single account.
     */
    private static List<SyncPair> loadLegacyPairs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String json = prefs.getString("PREF_SYNC_PAIRS", null);
        if (json == null) return null;

        // Remove the old sync folder data from the preferences.
        prefs.edit().remove("PREF_SYNC_PAIRS").apply();

        if (RemoteAccount.getCount() != 1) return null;

        // Unlike loadAll, this creator keeps the default excludeHiddenFiles of true for pairs
        // whose legacy JSON lacks the field.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(SyncPair.class, (ObjectCreator<SyncPair>) type -> new SyncPair(null))
                .registerTypeHierarchyAdapter(SyncMethod.class, new SyncMethod.SyncMethodTypeAdapter()).create();
        SyncPair[] pairList = gson.fromJson(json, SyncPair[].class);

        if (RemoteAccount.getCount() > 0) {
            RemoteAccount account = RemoteAccount.getFirst();
            for (SyncPair pair: pairList) {
                // Every legacy pair is bound to the one existing account. remoteAccountType is not
                // set here.
                pair.remoteAccountId = account.getAccountId();
                pair.setExcludeHiddenFiles(pair.isExcludeHiddenFiles());
            }
        }

        return Arrays.asList(pairList);
    }

    /**
     * Pairs whose account id no longer resolves to an account are left out of the result. They
     * stay in storage until a save that omits them.
     */
    public static List<SyncPair> getPairsWithAccount() {
        List<SyncPair> accountPairs = new ArrayList<>();
        List<SyncPair> allPairs = loadAll();

        for (SyncPair pair: allPairs) {
            if (pair.getAccount() != null) {
                accountPairs.add(pair);
            }
        }

        return accountPairs;
    }

    /**
     * Disables enabled pairs whose account type SystemInfo reports as unsupported. Because saveAll
     * replaces the stored list, only the pairs returned by getPairsWithAccount are written back.
     */
    public static void disableUnavailablePairs() {
        SystemInfo systemInfo = SystemInfo.getInstance();
        boolean changed = false;
        List<SyncPair> pairs = getPairsWithAccount();
        for (SyncPair pair: pairs) {
            if (!pair.isEnabled()) continue;

            RemoteAccount account = pair.getAccount();
            if (account == null) continue;

            if (!systemInfo.supportsAccountType(account.getAccountType())) {
                pair.setEnabled(false);
                changed = true;
            }
        }

        // Storage is touched only when at least one pair was disabled.
        if (changed) SyncPair.saveAll(pairs);
    }

    public SyncMethod getSyncMethod() {
        return syncMethod;
    }

    public void setSyncMethod(SyncMethod syncMethod) {
        this.syncMethod = syncMethod;
    }

    public long getWaitBeforeDelete() {
        return waitBeforeDelete;
    }

    public void setWaitBeforeDelete(long waitBeforeDelete) {
        this.waitBeforeDelete = waitBeforeDelete;
    }

    /**
     * The first call with a null value copies the current global setting into the field. Later
     * calls return that copy even if the global setting changes.
     */
    public boolean isExcludeHiddenFiles() {
        if (excludeHiddenFiles == null) {
            excludeHiddenFiles = settings.isExcludeHiddenFiles();
        }
        return excludeHiddenFiles;
    }

    public void setExcludeHiddenFiles(boolean excludeHiddenFiles) {
        this.excludeHiddenFiles = excludeHiddenFiles;
    }

    public boolean isExcludeSubdirs() {
        return excludeSubdirs;
    }

    public void setExcludeSubdirs(boolean excludeSubdirs) {
        this.excludeSubdirs = excludeSubdirs;
    }

    public boolean isDeleteEmptySubdirs() {
        return deleteEmptySubdirs;
    }

    public void setDeleteEmptySubdirs(boolean deleteEmptySubdirs) {
        this.deleteEmptySubdirs = deleteEmptySubdirs;
    }

    public void setUploadSizeLimit(long uploadSizeLimit) {
        this.uploadSizeLimit = uploadSizeLimit;
    }

    public void setDownloadSizeLimit(long downloadSizeLimit) {
        this.downloadSizeLimit = downloadSizeLimit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RemoteAccount getAccount() {
        return RemoteAccount.findById(getRemoteAccountId());
    }

    public long getId() {
        return id;
    }

    public String getLocalFolder() {
        return localFolder;
    }

    public void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
    }

    public String getRemoteFolder() {
        return remoteFolder;
    }

    public void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    public String getRemoteAccountId() {
        return remoteAccountId;
    }

    public void setRemoteAccountId(String remoteAccountId) {
        this.remoteAccountId = remoteAccountId;
    }

    /**
     * Without a premium licence this returns false whatever the stored flag holds. The option
     * getters below test overrideSyncOptions directly.
     */
    public boolean isOverrideActive() {
        if (!License.isPremium()) return false;

        return overrideSyncOptions;
    }

    /**
     * Seeds the pair's own values only on a switch from off to on. Setting it on again, or turning
     * it off, leaves the stored values untouched.
     */
    public void setOverrideSyncOptions(boolean overrideSyncOptions) {
        if (!this.overrideSyncOptions && overrideSyncOptions) {
            // Start the overridden options from the current global values
            this.uploadSizeLimit = getUploadSizeLimit();
            this.downloadSizeLimit = getDownloadSizeLimit();
            // Both 3G limits start unset, so they follow the newly seeded normal limits.
            this.uploadSizeLimit3g = null;
            this.downloadSizeLimit3g = null;
            this.autosyncEnabled = isAutosyncEnabled();
            this.autosyncNetworkType = getAutosyncNetworkType();
            this.autosyncWifiAllowlist = getAutosyncWifiAllowlist();
            this.autosync3gRoaming = isAutosync3gRoaming();
            this.autosyncChargingOnly = isAutosyncChargingOnly();
            this.autosyncMinBat = getAutosyncMinBat();
        }
        this.overrideSyncOptions = overrideSyncOptions;
    }

    /**
     * True when neither 3G limit has its own value, so both follow the normal limits.
     */
    public boolean hasNoLimit3g() {
        return uploadSizeLimit3g == null && downloadSizeLimit3g == null;
    }

    /**
     * Passing true unsets both 3G limits. Passing false gives each unset one the current effective
     * normal limit, while a 3G limit that already has a value keeps it.
     */
    public void setUse3gLimitsDefault(boolean use3gLimitsDefault) {
        if (use3gLimitsDefault) {
            uploadSizeLimit3g = null;
            downloadSizeLimit3g = null;
        }
        else {
            if (uploadSizeLimit3g == null) uploadSizeLimit3g = getUploadSizeLimit();
            if (downloadSizeLimit3g == null) downloadSizeLimit3g = getDownloadSizeLimit();
        }
    }

    /**
     * Returns the global limit unless overriding. matchesLocalFile treats zero or a negative value
     * as no limit.
     */
    public long getUploadSizeLimit() {
        if (!overrideSyncOptions) {
            return SyncSettings.getInstance().getUploadSizeLimit();
        }
        return uploadSizeLimit;
    }

    public long getDownloadSizeLimit() {
        if (!overrideSyncOptions) {
            return SyncSettings.getInstance().getDownloadSizeLimit();
        }
        return downloadSizeLimit;
    }

    public void setUploadSizeLimit3g(long uploadSizeLimit3g) {
        this.uploadSizeLimit3g = uploadSizeLimit3g;
    }

    public long getUploadSizeLimit3g() {
        if (!overrideSyncOptions) {
            return SyncSettings.getInstance().getUploadSizeLimit3g();
        }
        // An unset 3G value falls back to the pair's normal limit. For example, with an upload
        // limit of 10 MB and no 3G value, this returns 10 MB.
        return uploadSizeLimit3g == null ? getUploadSizeLimit() : uploadSizeLimit3g;
    }

    public void setDownloadSizeLimit3g(long downloadSizeLimit3g) {
        this.downloadSizeLimit3g = downloadSizeLimit3g;
    }

    public long getDownloadSizeLimit3g() {
        if (!overrideSyncOptions) {
            return SyncSettings.getInstance().getDownloadSizeLimit3g();
        }
        return downloadSizeLimit3g == null ? getDownloadSizeLimit() : downloadSizeLimit3g;
    }

    public boolean isAutosyncEnabled() {
        if (!overrideSyncOptions) {
            // Without an override, autosync follows the global switch read by SyncController.
            return SyncController.isAutosyncEnabled();
        }
        return autosyncEnabled;
    }

    public void setAutosyncEnabled(boolean autosyncEnabled) {
        this.autosyncEnabled = autosyncEnabled;
    }

    /**
     * Always read from the global preference; a pair has no override for this option.
     */
    public boolean isAutosyncMeteredWifi() {
        return App.getPrefs().getBoolean("PREF_AUTOSYNC_METERED_WIFI", true);
    }

    public int getAutosyncNetworkType() {
        if (!overrideSyncOptions) {
            // The global preference maps "any" to 1 and every other value, including the default
            // "wifi", to 0. The per-pair value is returned as stored.
            return "any".equals(App.getPrefs().getString("PREF_AUTOSYNC_NETWORKS", "wifi")) ? 1 : 0;
        }
        return autosyncNetworkType;
    }

    public boolean isAutosync3gRoaming() {
        if (!overrideSyncOptions) {
            return App.getPrefs().getBoolean("PREF_AUTOSYNC_ROAMING_3G", false);
        }
        return autosync3gRoaming;
    }

    public boolean isAutosyncChargingOnly() {
        if (!overrideSyncOptions) {
            return App.getPrefs().getBoolean("PREF_AUTOSYNC_CHARGING_ONLY", false);
        }
        return autosyncChargingOnly;
    }

    public int getAutosyncMinBat() {
        if (!overrideSyncOptions) {
            // The global minimum is stored as a long and cast to int, with a default of 50.
            return (int) App.getPrefs().getLong("PREF_AUTOSYNC_BATTERY_MIN", 50);
        }
        return autosyncMinBat;
    }

    /**
     * Always read from the global preference, like the metered-Wi-Fi option.
     */
    public boolean isAutosyncSlow2g() {
        return App.getPrefs().getBoolean("PREF_AUTOSYNC_SLOW_2G", true);
    }

    public String[] getAutosyncWifiAllowlist() {
        if (!overrideSyncOptions) {
            return SyncSettings.getInstance().getAutosyncWifiAllowlist();
        }
        // In override mode this never returns null; an unset allowlist becomes an empty array.
        return autosyncWifiAllowlist == null ? new String[0] : autosyncWifiAllowlist;
    }

    public void setAutosyncNetworkType(int autosyncNetworkType) {
        this.autosyncNetworkType = autosyncNetworkType;
    }

    public void setAutosync3gRoaming(boolean autosync3gRoaming) {
        this.autosync3gRoaming = autosync3gRoaming;
    }

    public void setAutosyncChargingOnly(boolean autosyncChargingOnly) {
        this.autosyncChargingOnly = autosyncChargingOnly;
    }

    public void setAutosyncMinBat(int autosyncMinBat) {
        this.autosyncMinBat = autosyncMinBat;
    }

    public void setAutosyncWifiAllowlist(String[] autosyncWifiAllowlist) {
        this.autosyncWifiAllowlist = autosyncWifiAllowlist;
    }

    public String getSyncMethodLabel() {
        Context context = App.getContext();
        // Throws NullPointerException when the application context is not available.
        Objects.requireNonNull(context);
        return SyncMethod.getLabel(context, getSyncMethod());
    }

    public SyncInfo getSyncInfo() {
        return SyncInfo.of(this);
    }

    /**
     * Uses the same SyncMethod adapter as saveAll, so the output matches one element of the stored
     * array.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(SyncMethod.class, new SyncMethod.SyncMethodTypeAdapter()).create();
        return gson.toJson(this);
    }

    /**
     * Reloads all pairs from preferences on each call. TextUtils.equals also treats two nulls as
     * equal.
     */
    public static List<SyncPair> getPairsByAccount(String remoteAccountId) {
        List<SyncPair> accountPairs = new ArrayList<>();
        List<SyncPair> allPairs = getPairsWithAccount();

        for (SyncPair pair: allPairs) {
            if (TextUtils.equals(pair.getRemoteAccountId(), remoteAccountId)) accountPairs.add(pair);
        }

        return accountPairs;
    }

    /**
     * Same as getPairsByAccount, keeping only enabled pairs.
     */
    public static List<SyncPair> getEnabledPairsByAccount(String remoteAccountId) {
        List<SyncPair> accountPairs = new ArrayList<>();
        List<SyncPair> allPairs = getPairsWithAccount();

        for (SyncPair pair: allPairs) {
            if (pair.isEnabled() && TextUtils.equals(pair.getRemoteAccountId(), remoteAccountId)) {
                accountPairs.add(pair);
            }
        }

        return accountPairs;
    }

    /**
     * Moves every pair from one account id to another and disables each moved pair. Null ids or
     * equal ids do nothing.
     */
    public static void renameAccount(String fromId, String toId) {
        if (fromId == null || toId == null) return;
        if (fromId.equals(toId)) return;

        List<SyncPair> accountPairs = new ArrayList<>();
        boolean changed = false;
        // loadAll is used instead of getPairsWithAccount, so the save keeps pairs whose account is
        // missing.
        List<SyncPair> allPairs = loadAll();

        for (SyncPair pair: allPairs) {
            if (fromId.equals(pair.getRemoteAccountId())) {
                pair.setRemoteAccountId(toId);
                pair.setEnabled(false);
                changed = true;
            }
            accountPairs.add(pair);
        }

        if (changed) saveAll(accountPairs);
    }

    /**
     * Builds the remote path for display. For example, with two accounts and a remote folder
     * "/Docs", the result is the account's display name, a newline, and the folder as formatted by
     * that account. With one account, only the formatted folder is returned.
     */
    public String getRemoteDisplayPath() {
        if (getRemoteFolder() == null) return null;

        String remoteFolder = getRemoteFolder();

        String accountPath = "";
        int accountCount = RemoteAccount.getCount();
        if (accountCount > 0) {
            RemoteAccount account = RemoteAccount.findById(getRemoteAccountId());
            if (account != null) {
                // The account name is prefixed only when more than one account exists. With a
                // single account the path alone identifies the pair.
                if (RemoteAccount.getCount() > 1) accountPath = account.getDisplayName() + "\n";
                remoteFolder = account.getPathFormatter().format(remoteFolder);
            }
        }

        return accountPath + remoteFolder;
    }

    /**
     * Requires localFolder to be set. "/sdcard/Docs" becomes "/sdcard/Docs/", and a path already
     * ending in "/" is returned as is.
     */
    String getLocalFolderWithSlash() {
        return localFolder.endsWith("/")? localFolder : localFolder + "/";
    }

    String getRemoteFolderWithSlash() {
        return remoteFolder.endsWith("/")? remoteFolder : remoteFolder + "/";
    }

    boolean isNameExcluded(String name) {
        return settings.isExcludedFile(name);
    }

    boolean isNameFilteredOut(String filename) {
        return !matchesFilters(filename);
    }

    boolean matchesFileFilters(LocalFile localFile) {
        return matchesFilters(localFile.getAbsolutePath());
    }

    boolean isFileFilteredOut(LocalFile localFile) {
        return !matchesFileFilters(localFile);
    }

    boolean isLocalPathExcluded(String path) {
        return settings.matchesExcludePattern(path);
    }

    /**
     * Returns true as soon as one enabled pair that has autosync on and a method supporting
     * instant sync contains the file, accepts it, and passes its name filters.
     */
    static boolean shouldSyncNow(LocalFile localFile) {
        List<SyncPair> pairs = getPairsWithAccount();
        for (SyncPair pair: pairs) {
            if (!pair.isEnabled() || !pair.isAutosyncEnabled()) continue;
            if (!pair.getSyncMethod().supportsInstantSync()) continue;
            // The path check comes first, so pairs that do not contain the file are skipped before
            // the costlier checks run.
            if (null == pair.getRelativeLocalPath(localFile.getPath())) continue;
            if (pair.matchesLocalFile(localFile) && pair.matchesFileFilters(localFile)) return true;
        }
        return false;
    }

    boolean isFileNameExcluded(LocalFile localFile) {
        return settings.isExcludedFile(new File(localFile.getAbsolutePath()).getName());
    }

    /**
     * Checks only the exclude patterns, not the include patterns or the hidden-file rule. A file
     * outside the local folder returns false.
     */
    boolean isExcludedByName(LocalFile localFile) {
        String path = getRelativeLocalPath(localFile.getPath());
        if (path == null) return false;

        String absolutePath = "/" + path;
        return matchesAnyPattern(excludeNamePatterns, absolutePath);
    }

    /**
     * The file must lie inside the local folder and not be excluded by global name or path rules.
     * With excludeSubdirs, it must sit directly in the folder. A regular file must also be
     * readable and fit a size limit; folders pass once the earlier checks do.
     */
    boolean matchesLocalFile(LocalFile localFile) {
        String path = getRelativeLocalPath(localFile.getPath());
        if (path == null) return false;

        if (isFileNameExcluded(localFile)) return false;
        if (isLocalPathExcluded(localFile.getPath())) {
            FileLogger.debug("Local file/folder {} matches exclude pattern, skip", localFile.getPath());
            return false;
        }

        // The parent path is compared to the local folder ignoring case, so with excludeSubdirs
        // only direct children of the folder pass.
        if (isExcludeSubdirs() && !localFolder.equalsIgnoreCase(localFile.getParentPath())) return false;

        if (localFile.isFile()) {
            long uploadLimit = getUploadSizeLimit();
            long uploadLimit3g = getUploadSizeLimit3g();

            long size = localFile.length();
            // The file qualifies if either the normal or the 3G upload limit allows it
            return localFile.canRead()
                    && (uploadLimit <= 0 || size <= uploadLimit || uploadLimit3g <= 0 || size <= uploadLimit3g);
        }

        return true;
    }

    /**
     * Compares ignoring case in the default locale, but returns the rest of the path in its
     * original case. With folder "/sdcard/Docs": "/sdcard/docs" returns "", "/sdcard/Docs/a/b.txt"
     * returns "a/b.txt", and "/sdcard/Docs2/x" returns null.
     */
    String getRelativeLocalPath(String localPath) {
        String localPathLc = localPath.toLowerCase(Locale.getDefault());
        String localFolder = getLocalFolderWithSlash();
        String localFolderLc = localFolder.toLowerCase(Locale.getDefault());
        // The folder path itself, given without a trailing slash, maps to the empty relative path.
        if (localFolderLc.equals(localPathLc + "/")) return "";
        // The slash appended to the folder keeps a sibling such as "/sdcard/Docs2" from matching
        // as a prefix.
        if (localPathLc.startsWith(localFolderLc)) return localPath.substring(localFolder.length());

        return null;
    }

    /**
     * Expects a path inside the remote folder. With remote folder "/Backup" and local folder
     * "/sdcard/Docs", "/Backup/a.txt" maps to "/sdcard/Docs/a.txt".
     */
    String toLocalPath(String remotePath) {
        String relRemotePath = getRelativeRemotePath(remotePath);
        return getLocalFolderWithSlash() + relRemotePath;
    }

    /**
     * The remote mirror of getRelativeLocalPath, following the same case and slash rules.
     */
    String getRelativeRemotePath(String remotePath) {
        String remotePathLc = remotePath.toLowerCase(Locale.getDefault());
        String remoteFolder = getRemoteFolderWithSlash();
        String remoteFolderLc = remoteFolder.toLowerCase(Locale.getDefault());
        if (remoteFolderLc.equals(remotePathLc + "/")) return "";
        if (remotePathLc.startsWith(remoteFolderLc)) return remotePath.substring(remoteFolder.length());

        return null;
    }

    /**
     * Expects a path inside the local folder; it maps back to the remote side the same way as
     * toLocalPath.
     */
    String toRemotePath(String localPath) {
        String relLocalPath = getRelativeLocalPath(localPath);
        return getRemoteFolderWithSlash() + relLocalPath;
    }

    public String getIncludeNamePatterns() {
        return includeNamePatterns;
    }

    public void setIncludeNamePatterns(String includeNamePatterns) {
        this.includeNamePatterns = includeNamePatterns;
    }

    public String getExcludeNamePatterns() {
        return excludeNamePatterns;
    }

    public void setExcludeNamePatterns(String excludeNamePatterns) {
        this.excludeNamePatterns = excludeNamePatterns;
    }

    /**
     * Patterns are newline-separated, trimmed, and blank ones are skipped; an empty or null list
     * matches nothing.
     */
    private static boolean matchesAnyPattern(String patternsList, String path) {
        if (TextUtils.isEmpty(patternsList)) return false;

        String[] patterns = patternsList.split("\n", -1);
        for (String pat: patterns) {
            pat = pat.trim();
            if (TextUtils.isEmpty(pat)) continue;

            if (!pat.startsWith("/")) pat = "**/" + pat;
            File partialPath = new File(path);
            // Tests the path and then each ancestor, stopping before the root. For "/a/b/c.txt",
            // it tests "/a/b/c.txt", then "/a/b", then "/a", so a pattern that matches a folder
            // also matches everything beneath it.
            while (partialPath != null && !"/".equals(partialPath.getPath())) {
                if (PathMatcher.matches(pat, partialPath.getPath())) {
                    return true;
                }
                partialPath = partialPath.getParentFile();
            }
        }

        return false;
    }

    /**
     * A path outside the local folder fails. A path inside passes only if it is not hidden (when
     * hidden files are excluded), matches an include pattern when any are set, and matches no
     * exclude pattern.
     */
    private boolean matchesFilters(String filename) {
        String relPath = getRelativeLocalPath(filename);
        if (relPath == null) return false;

        String absolutePath = "/" + relPath;

        // The ".*" pattern is checked against every segment through the ancestor walk, so a file
        // inside a hidden folder also counts as hidden.
        if (isExcludeHiddenFiles() && matchesAnyPattern(".*", absolutePath)) return false;
        if (!TextUtils.isEmpty(includeNamePatterns) && !matchesAnyPattern(includeNamePatterns, absolutePath)) return false;
        if (matchesAnyPattern(excludeNamePatterns, absolutePath)) return false;

        return true;
    }

    /**
     * Compares every persisted field except name and autosyncWifiAllowlist; the transient caches
     * are ignored too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncPair syncPair = (SyncPair) o;

        if (id != syncPair.id) return false;
        if (waitBeforeDelete != syncPair.waitBeforeDelete) return false;
        if (excludeSubdirs != syncPair.excludeSubdirs) return false;
        if (deleteEmptySubdirs != syncPair.deleteEmptySubdirs) return false;
        if (overrideSyncOptions != syncPair.overrideSyncOptions) return false;
        if (uploadSizeLimit != syncPair.uploadSizeLimit) return false;
        if (downloadSizeLimit != syncPair.downloadSizeLimit) return false;
        if (autosyncEnabled != syncPair.autosyncEnabled) return false;
        if (autosyncNetworkType != syncPair.autosyncNetworkType) return false;
        if (autosync3gRoaming != syncPair.autosync3gRoaming) return false;
        if (autosyncChargingOnly != syncPair.autosyncChargingOnly) return false;
        if (autosyncMinBat != syncPair.autosyncMinBat) return false;
        if (enabled != syncPair.enabled) return false;
        if (localFolder != null ? !localFolder.equals(syncPair.localFolder) : syncPair.localFolder != null)
            return false;
        if (remoteAccountType != null ? !remoteAccountType.equals(syncPair.remoteAccountType) : syncPair.remoteAccountType != null)
            return false;
        if (remoteAccountId != null ? !remoteAccountId.equals(syncPair.remoteAccountId) : syncPair.remoteAccountId != null)
            return false;
        if (remoteFolder != null ? !remoteFolder.equals(syncPair.remoteFolder) : syncPair.remoteFolder != null)
            return false;
        if (syncMethod != syncPair.syncMethod) return false;
        if (excludeHiddenFiles != null ? !excludeHiddenFiles.equals(syncPair.excludeHiddenFiles) : syncPair.excludeHiddenFiles != null)
            return false;
        if (includeNamePatterns != null ? !includeNamePatterns.equals(syncPair.includeNamePatterns) : syncPair.includeNamePatterns != null)
            return false;
        if (excludeNamePatterns != null ? !excludeNamePatterns.equals(syncPair.excludeNamePatterns) : syncPair.excludeNamePatterns != null)
            return false;
        if (uploadSizeLimit3g != null ? !uploadSizeLimit3g.equals(syncPair.uploadSizeLimit3g) : syncPair.uploadSizeLimit3g != null)
            return false;
        return downloadSizeLimit3g != null ? downloadSizeLimit3g.equals(syncPair.downloadSizeLimit3g) : syncPair.downloadSizeLimit3g == null;

    }

    /**
     * Combines the same fields that equals compares, so equal pairs always produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result;
        result = (int) (id ^ (id >>> 32));
        result = 31 * result + (localFolder != null ? localFolder.hashCode() : 0);
        result = 31 * result + (remoteAccountType != null ? remoteAccountType.hashCode() : 0);
        result = 31 * result + (remoteAccountId != null ? remoteAccountId.hashCode() : 0);
        result = 31 * result + (remoteFolder != null ? remoteFolder.hashCode() : 0);
        result = 31 * result + (syncMethod != null ? syncMethod.hashCode() : 0);
        result = 31 * result + (int) (waitBeforeDelete ^ (waitBeforeDelete >>> 32));
        result = 31 * result + (excludeHiddenFiles != null ? excludeHiddenFiles.hashCode() : 0);
        result = 31 * result + (excludeSubdirs ? 1 : 0);
        result = 31 * result + (deleteEmptySubdirs ? 1 : 0);
        result = 31 * result + (includeNamePatterns != null ? includeNamePatterns.hashCode() : 0);
        result = 31 * result + (excludeNamePatterns != null ? excludeNamePatterns.hashCode() : 0);
        result = 31 * result + (overrideSyncOptions ? 1 : 0);
        result = 31 * result + (int) (uploadSizeLimit ^ (uploadSizeLimit >>> 32));
        result = 31 * result + (int) (downloadSizeLimit ^ (downloadSizeLimit >>> 32));
        result = 31 * result + (uploadSizeLimit3g != null ? uploadSizeLimit3g.hashCode() : 0);
        result = 31 * result + (downloadSizeLimit3g != null ? downloadSizeLimit3g.hashCode() : 0);
        result = 31 * result + (autosyncEnabled ? 1 : 0);
        result = 31 * result + autosyncNetworkType;
        result = 31 * result + (autosync3gRoaming ? 1 : 0);
        result = 31 * result + (autosyncChargingOnly ? 1 : 0);
        result = 31 * result + autosyncMinBat;
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

    /**
     * Lists the same fields that equals compares.
     */
    @Override
    public String toString() {
        return "SyncPair{" +
                "id=" + id +
                ", localFolder='" + localFolder + '\'' +
                ", remoteAccountType='" + remoteAccountType + '\'' +
                ", remoteAccountId='" + remoteAccountId + '\'' +
                ", remoteFolder='" + remoteFolder + '\'' +
                ", syncMethod=" + syncMethod +
                ", waitBeforeDelete=" + waitBeforeDelete +
                ", excludeHiddenFiles=" + excludeHiddenFiles +
                ", excludeSubdirs=" + excludeSubdirs +
                ", deleteEmptySubdirs=" + deleteEmptySubdirs +
                ", includeNamePatterns='" + includeNamePatterns + '\'' +
                ", excludeNamePatterns='" + excludeNamePatterns + '\'' +
                ", overrideSyncOptions=" + overrideSyncOptions +
                ", uploadSizeLimit=" + uploadSizeLimit +
                ", downloadSizeLimit=" + downloadSizeLimit +
                ", uploadSizeLimit3g=" + uploadSizeLimit3g +
                ", downloadSizeLimit3g=" + downloadSizeLimit3g +
                ", autosyncEnabled=" + autosyncEnabled +
                ", autosyncNetworkType=" + autosyncNetworkType +
                ", autosync3gRoaming=" + autosync3gRoaming +
                ", autosyncChargingOnly=" + autosyncChargingOnly +
                ", autosyncMinBat=" + autosyncMinBat +
                ", enabled=" + enabled +
                '}';
    }

    /**
     * Java deserialization does not run this class's field initializers, so settings would stay
     * null without this step. The id is read from the stream rather than taken from the counter.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        settings = SyncSettings.getInstance();
    }
}
