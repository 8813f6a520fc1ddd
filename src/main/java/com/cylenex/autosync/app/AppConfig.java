/*
 * Holds remote app settings that Gson fills from a JSON response, using the short keys in the
 * SerializedName annotations, together with the nested ConfigLoader that obtains them.
 * refreshConfigIfStale is the entry point. It returns early within 30 minutes of the last fetch or
 * when offline, can seed cachedConfigRef from JSON saved under "lastconf", and then hands
 * cacheConfig to BackgroundExecutor. cacheConfig calls fetchConfig, which posts a ConfigRequest
 * built from device, locale, account and settings state and applies license and announcement side
 * effects of the answer. A non-null result is saved back to "lastconf", stored in cachedConfigRef
 * and announced with a ConfigChangedEvent.
 */
package com.cylenex.autosync.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.text.StringsKt;

import lombok.Getter;

import com.cylenex.autosync.util.AppContext;
import app.core.AppUtils;
import app.core.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import okhttp3.OkHttpClient;
import app.core.HttpClientFactory;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.google.gson.annotations.SerializedName;
import app.core.LicenseChecker;
import app.core.LocaleHelper;
import app.core.NetworkMonitor;
import app.core.PackageEntry;
import app.core.RemoteAccount;
import app.core.StringCodec;
import app.core.SystemInfo;
import app.core.TextCharsets;

public final class AppConfig {

    /**
     * Shared loader; ConfigLoader's constructor is private, so code outside AppConfig can only use
     * this instance.
     */
    public static final ConfigLoader loader = new ConfigLoader();
    /**
     * Endpoint used by fetchConfig; when the appconfig.url system property is set, its value is
     * used instead at request time.
     */
    private static final String configUrl = new String(
            new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 112, 115, 46, 109, 101, 116, 97, 99, 116, 114, 108, 46, 99, 111, 109, 47, 97, 117, 116, 111, 115, 121, 110, 99, 47, 118, 49, 47, 97, 112, 112, 99, 111, 110, 102, 105, 103},
            TextCharsets.DEFAULT);
    /**
     * Name of the SharedPreferences file that holds the installation id, the client id and the
     * announcement markers that fetchConfig writes.
     */
    private static final String prefsName = new String(
            new byte[]{105, 110, 115, 116, 97, 108, 108, 97, 116, 105, 111, 110},
            TextCharsets.DEFAULT);
    private static final String installIdKey = new String(
            new byte[]{105, 110, 115, 116, 97, 108, 108, 73, 100},
            TextCharsets.DEFAULT);
    private static final String clientIdKey = new String(
            new byte[]{97, 112, 112, 83, 101, 116, 73, 100},
            TextCharsets.DEFAULT);
    private static final String reservedKey = new String(
            new byte[]{117, 108, 116, 105, 109, 97, 116, 101},
            TextCharsets.DEFAULT);
    private static final String spareKey = new String(
            new byte[]{112, 114, 111},
            TextCharsets.DEFAULT);
    private static final String extraKey = new String(
            new byte[]{110, 111, 97, 100, 115},
            TextCharsets.DEFAULT);
    /**
     * Media type given to the JSON request body built in fetchConfig.
     */
    private static final String jsonMediaType = new String(
            new byte[]{97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 106, 115, 111, 110},
            TextCharsets.DEFAULT);
    /**
     * Preferences key under which fetchConfig reads the user token; it is computed once at class
     * load by passing the byte text through StringCodec.decode and reading the result as a string.
     */
    private static final String configKeyName = new String(
            StringCodec.decode(new String(
                    new byte[]{107, 98, 106, 101, 107, 114, 115, 55, 107, 118, 104, 101, 121, 116, 50, 100, 106, 110, 112, 117, 103, 116, 50, 101, 105, 117},
                    TextCharsets.DEFAULT)),
            TextCharsets.DEFAULT);

    /**
     * Epoch milliseconds at which the most recent background fetch started. The initial 0 lets the
     * first refresh pass the 30-minute check, and it is also one of the two conditions for seeding
     * from saved JSON.
     */
    private static final java.util.concurrent.atomic.AtomicLong lastFetchTime = new java.util.concurrent.atomic.AtomicLong(0);
    /**
     * Current config shared by every caller. It is null until seeding or a successful fetch, and
     * it is replaced with set rather than modified.
     */
    private static final java.util.concurrent.atomic.AtomicReference<AppConfig> cachedConfigRef =
            new java.util.concurrent.atomic.AtomicReference<>(null);
    @SerializedName("uprc")
    @Getter
    private boolean upgradeRequired;
    @SerializedName("ar")
    @Getter
    private boolean archiveEnabled;
    @SerializedName("fu")
    @Getter
    private boolean updateAvailable;
    @SerializedName("iu")
    @Getter
    private boolean forceUpdate;
    @SerializedName("ml")
    @Getter
    private boolean loginRequired;
    @SerializedName("mc")
    @Getter
    private boolean maintenanceMode;
    @SerializedName("ua")
    @Getter
    private boolean autoUpdate;
    @SerializedName("ad")
    @Getter
    private boolean adsDisabled;
    @SerializedName("bi")
    private long buildNumber;
    @SerializedName("sa")
    @Getter
    private long startupDelay;
    @SerializedName("su")
    @Getter
    private long syncInterval;
    @SerializedName("aa")
    @Getter
    private String announcement;
    @SerializedName("bc")
    @Getter
    private String buildChannel;
    @SerializedName("bs")
    @Getter
    private String bannerUrl;
    @SerializedName("lv")
    @Getter
    private String version;
    @SerializedName("ms")
    @Getter
    private String message;
    @SerializedName("vp")
    @Getter
    private String[] versionPins;
    /**
     * When the key is missing, Gson keeps this initializer because AppConfig has an implicit
     * no-arg constructor; fetchConfig still replaces zero or a negative value with 14 before
     * passing it to LicenseChecker.
     */
    @SerializedName("td")
    @Getter
    private int cacheDays = 14;
    /**
     * Per-type switches read by LicenseManager: while a type's switch is off its trial does not
     * expire. Absent from a response means off.
     */
    public boolean isTrialActive, isDriveRequired, isDriveOptional, isOrderRequired, isBubbleEnabled,
            isMgaEnabled, isPclEnabled, isYadEnabled, isUnclEnabled, isDavEnabled, isSmbEnabled, isFtpEnabled;

    public static String getJsonMediaType() {
        return jsonMediaType;
    }

    public static String getClientIdKey() {
        return clientIdKey;
    }

    public static String getInstallIdKey() {
        return installIdKey;
    }

    public static String getPrefsName() {
        return prefsName;
    }

    /**
     * Hands out the shared atomic itself, so a caller can read or replace the cached config
     * without going through ConfigLoader.
     */
    public static java.util.concurrent.atomic.AtomicReference<AppConfig> getCachedConfigRef() {
        return cachedConfigRef;
    }

    public static java.util.concurrent.atomic.AtomicLong getLastFetchTime() {
        return lastFetchTime;
    }

    public static String getConfigKeyName() {
        return configKeyName;
    }

    public static String getConfigUrl() {
        return configUrl;
    }

    public static final class ConfigLoader {

        private ConfigLoader() {}

        /**
         * Creates a random UUID on the first call and persists it, so later calls return the same
         * id until the preferences file is cleared. The method is synchronized so two threads
         * cannot each generate and store a different id. apply() writes to disk asynchronously but
         * updates the in-memory preferences at once, so the next call already sees the id.
         */
        public synchronized String getInstallationId() {
            SharedPreferences prefs = AppContext.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String installId = prefs.getString(installIdKey, null);
            if (installId == null) {
                installId = UUID.randomUUID().toString();
                prefs.edit().putString(installIdKey, installId).apply();
            }
            return installId;
        }

        /**
         * Returns null until setClientId has stored a value; fetchConfig sends the result as the
         * request's "si" field.
         */
        public synchronized String getClientId() {
            SharedPreferences prefs = AppContext.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.getString(clientIdKey, null);
        }

        public synchronized void setClientId(final String clientId) {
            SharedPreferences prefs = AppContext.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            prefs.edit().putString(clientIdKey, clientId).apply();
        }

        /**
         * Returns whatever the last seed or successful fetch stored, or null before either; it
         * never starts a fetch.
         */
        public AppConfig getCachedConfig() {
            return cachedConfigRef.get();
        }

        /**
         * Example of the throttle: a fetch stamped at t=0 makes every call before t=1,800,000 ms
         * return at once, while the very first call always passes because lastFetchTime starts at
         * 0.
         */
        public void refreshConfigIfStale() {
            final long now = System.currentTimeMillis();
            // Only fetch once per 30 minutes
            if (now - lastFetchTime.get() < 30 * 60 * 1000L) {
                return;
            }

            // An offline call leaves lastFetchTime unchanged, so the next call made while online
            // can fetch immediately; it also skips seeding.
            if (!NetworkMonitor.INSTANCE.isOnline()) {
                return;
            }

            final Gson gson = new GsonBuilder().create();
            // Kept apart from prefsName; this file only holds the last good response under
            // "lastconf".
            final SharedPreferences prefs = AppContext.get().getSharedPreferences("appconf", Context.MODE_PRIVATE);

            // True only while nothing is cached and no background fetch has stamped lastFetchTime
            // yet.
            if (cachedConfigRef.get() == null && lastFetchTime.get() <= 0L) {
                // Seed cache from saved prefs synchronously
                String last = prefs.getString("lastconf", null);
                // A parse failure is swallowed and leaves the cache null until a fetch succeeds;
                // the ConfigChangedEvent is posted only after a successful parse.
                if (last != null) {
                    try {
                        AppConfig config = gson.fromJson(last, AppConfig.class);
                        cachedConfigRef.set(config);
                        // Notify listeners
                        EventBus.getDefault().post(new ConfigChangedEvent());
                    } catch (Exception ignored) {
                    }
                }
            }

            // Run heavier work in background
            BackgroundExecutor.instance.execute(() -> cacheConfig(now, gson, prefs));

        }

        /**
         * Runs on the background executor. lastFetchTime is stamped before the network call, so a
         * slow or failed fetch still counts: after a failure at t=0, calls before t=1,800,000 ms
         * do not retry.
         */
        private void cacheConfig(long now, Gson gson, SharedPreferences prefs) {
            lastFetchTime.set(now);

            // A null result (error status or exception) leaves the in-memory cache and the saved
            // JSON untouched and posts no event.
            final AppConfig appConfig = fetchConfig();
            if (appConfig != null) {
                // persist response for fallback
                String updated = gson.toJson(appConfig);
                // Saves the re-serialized object rather than the raw response, so the stored JSON
                // holds only what AppConfig maps.
                prefs.edit().putString("lastconf", updated).apply();
                // update in-memory cache and notify listeners
                cachedConfigRef.set(appConfig);
                // Posted after the set, so a subscriber that calls getCachedConfig sees the new
                // object.
                EventBus.getDefault().post(new ConfigChangedEvent());
            }
        }

        /**
         * Builds the request from device, locale and account state, posts it as JSON to configUrl
         * (or to the appconfig.url system property) and applies side effects of the answer. Returns null on a non-2xx status or on any
         * exception.
         */
        private AppConfig fetchConfig() {
            final SystemInfo systemInfo = SystemInfo.getInstance();

            // Null when no token is stored; Gson then leaves the "uc" key out, because it skips
            // null fields by default.
            String userToken = AppContext.getPreferences().getString(configKeyName, null);
            Locale locale = LocaleHelper.instance.getLocale();
            ConfigRequest appConfigRequest = new ConfigRequest();
            // Creates and persists the installation id on first use, so the very first request
            // already carries the id that later requests will repeat.
            appConfigRequest.setInstallationId(getInstallationId());
            appConfigRequest.setLastSyncTime(SyncState.getInstance().getLastEndTime());
            appConfigRequest.setPackageName(AppContext.get().getPackageName());
            // Values are read from SystemInfo, Build, the locale and stored ids at call time. The
            // wire key for each value comes from the SerializedName on the ConfigRequest field,
            // not from the setter name.
            appConfigRequest.setInstanceId(systemInfo.installerPackage);
            appConfigRequest.setVersionCode(systemInfo.versionCode);
            appConfigRequest.setVersionName(systemInfo.versionName);
            appConfigRequest.setUserPreference(systemInfo.trackingId);
            appConfigRequest.setUserToken(userToken);
            appConfigRequest.setLocationId(systemInfo.signatureHash);
            appConfigRequest.setBuildNumber(systemInfo.proVersionCode);
            appConfigRequest.setStorageRoot(systemInfo.proVersionName);
            appConfigRequest.setTimezone(systemInfo.proInstaller);
            appConfigRequest.setRegion(systemInfo.proSignatureHash);
            appConfigRequest.setBuildTag(systemInfo.osBuild);
            appConfigRequest.setDeviceModel(Build.MODEL);
            appConfigRequest.setSystemVersion(systemInfo.osRelease);
            appConfigRequest.setApiLevel(Build.VERSION.SDK_INT);
            appConfigRequest.setLanguage(locale.getLanguage());
            appConfigRequest.setCountry(locale.getCountry());
            appConfigRequest.setCountryCode(LocaleHelper.instance.getDeviceCountry(AppContext.get()));
            appConfigRequest.setSignature(getClientId());

            appConfigRequest.setPackageInfos(PackageEntry.Companion.getEntries());
            List packageInfos = appConfigRequest.getPackageInfos();
            // An empty list is replaced by null so that Gson omits the "fp" key instead of sending
            // an empty array.
            if (packageInfos.isEmpty()) {
                appConfigRequest.setPackageInfos(null);
            }

            // rc
            appConfigRequest.setRetryCount(com.cylenex.autosync.sync.FolderPairSync.Companion.readCertResourceSize());

            // rk
            appConfigRequest.setRankIndex(com.cylenex.autosync.sync.FolderPairSync.Companion.readKillResourceSize());

            // sq
            RemoteAccount remoteAccount = RemoteAccount.first();
            // The quota is only sent when it is positive; otherwise freeSpaceMb stays 0. Division
            // by 1048576 truncates to whole MiB: 5,368,709,120 bytes gives 5120, and 1,048,575
            // bytes gives 0.
            if (remoteAccount != null && remoteAccount.getTotalQuota() > 0) {
                long quotaBytes = remoteAccount.getTotalQuota();
                appConfigRequest.setFreeSpaceMb(quotaBytes / 1048576);
            }

            appConfigRequest.setNotes(AppContext.app().getLogTag());

            // noga
            if (!SyncSettings.getInstance().isSendUsageStats()) {
                // Appends the marker with a comma separator: a log tag "a" becomes "a,noga", and a
                // null or blank tag becomes just "noga".
                if (appConfigRequest.getNotes() == null || StringsKt.isBlank(appConfigRequest.getNotes())) {
                    appConfigRequest.setNotes("");
                } else {
                    appConfigRequest.setNotes(appConfigRequest.getNotes() + ",");
                }
                appConfigRequest.setNotes(appConfigRequest.getNotes() + "noga");
            }

            Gson gson = new GsonBuilder().create();
            String jsonData = gson.toJson(appConfigRequest);
            RequestBody requestBody = RequestBody.Companion.create(jsonData, MediaType.Companion.get(AppConfig.getJsonMediaType()));
            // execute() below blocks the calling thread; fetchConfig is only reached through
            // cacheConfig on the background executor.
            Request request = new Request.Builder().url(System.getProperty("appconfig.url", configUrl)).post(requestBody).build();
            OkHttpClient httpClient = HttpClientFactory.INSTANCE.getClient();
            Response response = null;
            try {
                response = httpClient.newCall(request).execute();
                // A non-2xx status skips this block and falls through to the final return null.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // A missing body or malformed JSON throws here and is caught below, so the
                    // method returns null.
                    AppConfig appConfig = gson.fromJson(responseBody.string(), AppConfig.class);

                    LicenseChecker licenseChecker = LicenseChecker.INSTANCE.getInstance();
                    // PackageEntry is updated before LicenseChecker reloads its entries, and
                    // wasLicensed is sampled before updateEntries, so the check below sees the
                    // change this response caused. Only a switch from licensed to unlicensed
                    // triggers migrateSettings; staying licensed, staying unlicensed or becoming
                    // licensed does not.
                    if (appConfig != null && appConfig.getVersionPins() != null) {
                        PackageEntry.Companion.update(appConfig.getVersionPins());
                        boolean wasLicensed = systemInfo.isLicensed();
                        licenseChecker.updateEntries(PackageEntry.Companion.getEntries());
                        if (!systemInfo.isLicensed() && wasLicensed)
                            SyncSettings.Companion.migrateSettings();
                    }

                    if (appConfig != null)
                        licenseChecker.setCacheDays(appConfig.getCacheDays() > 0 ? appConfig.getCacheDays() : 14);


                    // Stores the trimmed announcement text as a key with value 1 in the prefsName
                    // file, so the same text arriving again rewrites the same key; a null or empty
                    // announcement writes nothing.
                    if (appConfig != null && !TextUtils.isEmpty(appConfig.getAnnouncement())) {
                        AppContext.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                                .edit().putInt(appConfig.getAnnouncement().trim(), 1).apply();
                    }

                    return appConfig;
                }
            } catch (Exception ignored) {
                // ignore
            } finally {
                 // Runs on success, on error status and after exceptions alike, so the response is
                 // released before the method returns.
                 AppUtils.INSTANCE.closeQuietly(response);
            }

            return null;
        }
    }

    /**
     * Posted on the default EventBus whenever cachedConfigRef receives a config, from seeding or
     * from a fetch. It carries no data, so subscribers read getCachedConfig.
     */
    public static final class ConfigChangedEvent {

        public ConfigChangedEvent() {
            super();
        }

    }

    /**
     * Outgoing JSON body of fetchConfig. Gson serializes these private fields directly under their
     * short keys. Fields never set go out as 0 for numbers, while null strings and lists are
     * omitted.
     */
    private static final class ConfigRequest {

        @SerializedName("al")
        private int apiLevel;
        @SerializedName("mm")
        private String buildTag;
        @SerializedName("pc")
        private int buildNumber;
        @SerializedName("vc")
        private int versionCode;
        /**
         * Whole MiB of the first remote account's quota, or 0 when there is no account or no
         * positive quota.
         */
        @SerializedName("sq")
        private long freeSpaceMb;
        @SerializedName("pp")
        private String timezone;
        @SerializedName("a")
        private String packageName;
        @SerializedName("as")
        private String locationId;
        @SerializedName("rc")
        private int retryCount;
        @SerializedName("rk")
        private int rankIndex;
        @SerializedName("vn")
        private String versionName;
        @SerializedName("ii")
        private String installationId;
        @SerializedName("ia")
        private long lastSyncTime;
        @SerializedName("pn")
        private String storageRoot;
        @SerializedName("dc")
        private String deviceModel;
        @SerializedName("dm")
        private String systemVersion;
        @SerializedName("ld")
        private String language;
        @SerializedName("lc")
        private String country;
        @SerializedName("la")
        private String countryCode;
        @SerializedName("ip")
        private String instanceId;
        @SerializedName("ps")
        private String region;
        @SerializedName("si")
        private String signature;
        @SerializedName("up")
        private String userPreference;
        @SerializedName("uc")
        private String userToken;
        @SerializedName("nt")
        private String notes;
        @SerializedName("fp")
        private List<PackageEntry> packageInfos;

        public ConfigRequest() {}

        /**
         * Returns the list as set, which fetchConfig uses to test for an empty list.
         */
        public final List getPackageInfos() {
            return this.packageInfos;
        }

        public final String getNotes() {
            return this.notes;
        }

        public final void setApiLevel(int apiLevel) {
            this.apiLevel = apiLevel;
        }

        public final void setBuildNumber(int buildNumber) {
            this.buildNumber = buildNumber;
        }

        public final void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public final void setNotes(String notes) {
            this.notes = notes;
        }

        public final void setLocationId(String locationId) {
            this.locationId = locationId;
        }

        public final void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public final void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public final void setPackageInfos(List packageInfos) {
            this.packageInfos = packageInfos;
        }

        public final void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public final void setInstallationId(String installationId) {
            this.installationId = installationId;
        }

        public final void setLastSyncTime(long lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }

        public final void setSignature(String signature) {
            this.signature = signature;
        }

        public final void setFreeSpaceMb(long freeSpaceMb) {
            this.freeSpaceMb = freeSpaceMb;
        }

        public final void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public final void setUserPreference(String userPreference) {
            this.userPreference = userPreference;
        }

        public final void setCountry(String country) {
            this.country = country;
        }

        public final void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public final void setStorageRoot(String storageRoot) {
            this.storageRoot = storageRoot;
        }

        public final void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public final void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public final void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public final void setBuildTag(String buildTag) {
            this.buildTag = buildTag;
        }

        public final void setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
        }

        public final void setRankIndex(int rankIndex) {
            this.rankIndex = rankIndex;
        }

        public final void setLanguage(String language) {
            this.language = language;
        }

        public final void setRegion(String region) {
            this.region = region;
        }
    }

}
