/*
 * Models one pairing of a local folder with a folder on a remote account, and stores the full list
 * of pairs as one Gson JSON array in shared preferences. The companion object is the list's only
 * entry point: loadFolderPairs reads the array, migrates the legacy key when the current one is
 * absent, raises the shared idCounter and registers each pair, and the query helpers filter what
 * it returns. Any change is written back with savePairs, which always takes the whole list,
 * cancels a running sync and reschedules monitoring. Each instance answers per-file questions
 * (relative path mapping, glob include/exclude patterns, hidden files, size limits). Its autosync
 * options come from the pair's own fields only when an override is set and the app is licensed,
 * and from global settings otherwise.
 */
package com.cylenex.autosync.sync

import android.text.TextUtils
import com.cylenex.autosync.util.AppContext
import app.core.FileLogger
import app.core.GlobMatcher
import app.core.FolderPairRegistry
import com.google.gson.InstanceCreator
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import app.core.RemoteAccount
import app.core.StorageFile
import app.core.SystemInfo
import app.core.TextNormalizer
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.GsonBuilder
import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Locale
import kotlin.math.abs

/**
 * The account only seeds remoteAccountType and remoteAccountId; a null account leaves both null,
 * which is how every Gson instance creator below builds its object.
 */
class FolderPair(account: RemoteAccount?) {
    companion object {
        /**
         * Shared source of new pair ids: whole seconds since the epoch minus 1,000,000,000, made
         * positive. Each constructed FolderPair takes the next value, and loadFolderPairs raises
         * it to the largest stored id so later ids stay above every loaded one.
         */
        private var idCounter: Long = abs((System.currentTimeMillis() / 1000) - 1000000000)

        /**
         * Disables all enabled folder pairs whose remote account type is not supported by [SystemInfo].
         *
         * This method loads all configured folder pairs and checks each one using [getAccount].
         * If at least one pair was modified, the updated list is persisted back to storage.
         */
        fun disableMissingAccountPairs() {
            val systemInfo = SystemInfo.getInstance()
            val pairs = loadFolderPairs()
            var modified = false

            for (pair in pairs) {
                if (!pair.isEnabled) {
                    continue
                }

                val account = pair.getAccount()
                // Pairs without an account are kept as they are, so only unsupported account types
                // are disabled here. Nothing is ever re-enabled.
                if (account != null && !systemInfo.isAccountTypeAllowed(account.accountType)) {
                    pair.isEnabled = false
                    modified = true
                }
            }

            if (modified) {
                savePairs(pairs)
            }
        }

        /**
         * Moves every pair from oldId to newId and disables the moved pairs so they do not sync
         * until enabled again; null ids or identical ids are a no-op, and nothing is saved when no
         * pair matched.
         */
        fun updateAccountId(oldId: String?, newId: String?) {
            if (oldId == null || newId == null || oldId == newId) {
                return
            }

            var modified = false
            val pairs = loadFolderPairs()
            val result = ArrayList<FolderPair>()
            for (pair in pairs) {
                if (oldId == pair.remoteAccountId) {
                    pair.remoteAccountId = newId
                    pair.isEnabled = false
                    modified = true
                }
                result.add(pair)
            }

            if (modified) {
                savePairs(result)
            }
        }

        /**
         * Reads a single pair from JSON as written by toJson; null or empty input gives null. Like
         * loadFolderPairs, a stored JSON without the excludeHiddenFiles key leaves that field
         * null, to be filled from global settings on first read.
         */
        fun parseFolderPair(json: String?): FolderPair? {
            if (json.isNullOrEmpty()) {
                return null
            }

            // The instance creator makes Gson build each pair through the real constructor, so
            // field defaults and syncSettings are set before the JSON values overwrite the exposed
            // fields; without it Gson would allocate the object with no initializers run.
            val gson = GsonBuilder()
                .registerTypeAdapter(FolderPair::class.java, InstanceCreator<FolderPair> { createFolderPairFromType(it) })
                .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create()

            return gson.fromJson(json, FolderPair::class.java)
        }

        /**
         * Returns all enabled folder pairs for the given remote account ID.
         */
        fun getEnabledPairsForAccount(accountId: String?): List<FolderPair> {
            // Works on getConnectedPairs, so pairs whose account no longer exists never appear
            // even if enabled; TextUtils.equals also treats two nulls as equal.
            val enabledPairs = ArrayList<FolderPair>()
            val pairs = getConnectedPairs()
            for (pair in pairs) {
                if (!pair.isEnabled) {
                    continue
                } else if (TextUtils.equals(pair.remoteAccountId, accountId)) {
                    enabledPairs.add(pair)
                }
            }
            return enabledPairs
        }

        /**
         * Returns all folder pairs whose remote account exists
         */
        fun getConnectedPairs(): List<FolderPair> {
            val connectedPairs = ArrayList<FolderPair>()
            val pairs = loadFolderPairs()
            for (pair in pairs) {
                if (pair.getAccount() != null) {
                    connectedPairs.add(pair)
                }
            }
            return connectedPairs
        }

        /**
         * Returns all folder pairs that belong to the given remote account ID.
         */
        fun getPairsForAccount(accountId: String?): List<FolderPair> {
            // Same filter as getEnabledPairsForAccount but keeps disabled pairs as well.
            val accountPairs = ArrayList<FolderPair>()
            val pairs = getConnectedPairs()
            for (pair in pairs) {
                if (TextUtils.equals(pair.remoteAccountId, accountId)) {
                    accountPairs.add(pair)
                }
            }
            return accountPairs
        }

        /**
         * Returns the stored pairs, or an empty list if the stored JSON cannot be parsed; in that
         * case the bad JSON stays in preferences and is logged and reported each time this runs.
         */
        private fun loadFolderPairs(): List<FolderPair> {
            val prefs = AppContext.getPreferences()
            val json = prefs.getString("PREF_SYNC_FOLDERS", null)
            // The key is missing on first run after an upgrade or install: legacy pairs (or an
            // empty list) are saved at once, so the key exists from then on and migration runs
            // once.
            if (json == null) {
                val pairs = loadLegacyPairs() ?: emptyList()
                savePairs(pairs)
                return pairs
            }

            val gson = GsonBuilder()
                .registerTypeAdapter(FolderPair::class.java, InstanceCreator<FolderPair> { newFolderPairInstance(it) })
                .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create()
            // Any parse error is caught here, so callers see an empty list and not an exception.
            val pairs: Array<FolderPair> = try {
                gson.fromJson(json, Array<FolderPair>::class.java)
            } catch (e: Exception) {
                FileLogger.error("Failed to parse folder pair json {}", json, e)
                val crashlytics = Firebase.crashlytics
                crashlytics.recordException(Throwable("Failed to parse json: $json", e))
                emptyArray()
            }
            // Every deserialized pair also consumed a counter value through its constructor;
            // raising idCounter to the largest stored id keeps new ids from colliding with loaded
            // ones.
            for (pair in pairs) {
                if (pair.getId() > idCounter) {
                    idCounter = pair.getId()
                }
                // Reading resolves a missing excludeHiddenFiles from the global skip-hidden
                // setting, and writing it back pins that value on the pair so the next save stores
                // it explicitly.
                pair.setExcludeHiddenFiles(pair.getExcludeHiddenFiles())
                FolderPairRegistry.register(pair)
            }
            return pairs.toList()
        }

        /**
         * Creator for current-format JSON: clears excludeHiddenFiles so a JSON object without that
         * key leaves it null and getExcludeHiddenFiles can fall back to the global setting.
         */
        private fun newFolderPairInstance(type: Type): FolderPair {
            val tmp = FolderPair(null)
            tmp.excludeHiddenFiles = null
            return tmp
        }

        /**
         * Same creator as newFolderPairInstance, used by parseFolderPair for a single object.
         */
        private fun createFolderPairFromType(type: Type): FolderPair {
            val tmp = FolderPair(null)
            tmp.excludeHiddenFiles = null
            return tmp
        }

        /**
         * Loads legacy folder pairs from SharedPreferences, deletes them, and
         * returns them. They are only migrated when exactly one remote account exists.
         */
        private fun loadLegacyPairs(): List<FolderPair>? {
            val prefs = AppContext.getPreferences()
            // A missing legacy key means there is nothing to migrate and loadFolderPairs saves an
            // empty list.
            val json = prefs.getString("PREF_SYNC_PAIRS", null) ?: return null

            // Delete legacy data
            prefs.edit().remove("PREF_SYNC_PAIRS").apply()

            val accounts = RemoteAccount.count()
            if (accounts != 1) {
                return null
            }

            val gson = GsonBuilder()
                .registerTypeAdapter(FolderPair::class.java, InstanceCreator<FolderPair> { createLegacyPairInstance(it) })
                .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create()
            // Legacy JSON carries no usable account id, so every pair is assigned to the single
            // existing account below.
            val pairs = gson.fromJson(json, Array<FolderPair>::class.java)
            if (RemoteAccount.count() > 0) {
                val account = RemoteAccount.first()!!
                for (pair in pairs) {
                    pair.remoteAccountId = account.accountId
                    pair.setExcludeHiddenFiles(pair.getExcludeHiddenFiles())
                }
            }
            return pairs.toList()
        }

        /**
         * Unlike the current-format creators, this keeps excludeHiddenFiles at its default true,
         * so legacy pairs without that key exclude hidden files.
         */
        private fun createLegacyPairInstance(type: Type): FolderPair {
            return FolderPair(null)
        }

        /**
         * Always pass the complete set of folder pairs
         */
        fun savePairs(pairs: List<FolderPair>) {
            // A sync in progress may be working on the old set of pairs, so it is cancelled and
            // reset before the new set is stored.
            val db = SyncState.getInstance()
            if (db.isRunning()) {
                db.cancel()
                db.reset()
            }

            // Only @Expose fields are written, so the path caches and syncSettings never reach
            // storage.
            val gson = GsonBuilder()
                .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create()
            // The list is written as one JSON array under PREF_SYNC_FOLDERS, replacing whatever
            // was stored; a partial list would drop the missing pairs.
            val json = gson.toJson(pairs)

            val prefs = AppContext.getPreferences()
            prefs.edit().putString("PREF_SYNC_FOLDERS", json).apply()

            // Lets the scheduler re-evaluate monitoring and timing for the new configuration after
            // every save.
            SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
        }

        /**
         * Returns whether the given file belongs to an enabled folder pair that uploads instantly.
         */
        fun shouldInstantUpload(file: StorageFile): Boolean {
            // A file qualifies if any single connected pair is enabled, has autosync on, allows
            // instant upload, uploads by its sync method, contains the file, and passes both the
            // exclusion rules and the name patterns; the first match returns true.
            for (pair in getConnectedPairs()) {
                if (pair.isEnabled && pair.getAutosyncEnabled() && pair.isInstantUpload() && pair.syncMethod.canUpload()
                    && pair.toRelativeLocalPath(file.getPath()) != null && pair.shouldSyncLocal(file)
                    && pair.matchesFile(file)
                ) {
                    return true
                }
            }
            return false
        }

        /**
         * Matches the pattern against the given subject.
         *
         * Note: this function handles list of patterns separated by newline
         *
         * @param pattern String containing patterns separated by newline.
         * @param subject The subject to match
         * @return Whether the pattern matches against the subject or not
         */
        private fun matchesPattern(pattern: String?, subject: String): Boolean {
            // Null or empty pattern text matches nothing, so an unset exclude list excludes
            // nothing.
            if (TextUtils.isEmpty(pattern)) {
                return false
            }

            // Each line is one glob; lines are trimmed of whitespace and control characters first.
            for (pat in pattern!!.split("\n".toRegex()).toTypedArray()) {
                val trimmedPat = pat.trim { it <= ' ' }

                // skip empty lines
                if (TextUtils.isEmpty(trimmedPat)) {
                    continue
                }

                // patterns without a leading slash match at any depth
                var curpat = trimmedPat
                if (!curpat.startsWith("/")) {
                    curpat = "**/$curpat"
                }

                // match the subject and each of its parent folders
                var down : File? = File(subject)
                while (down != null && "/" != down.path) {
                    if (GlobMatcher.matches(curpat, down.path, false)) {
                        return true
                    }
                    down = down.parentFile
                }
            }

            return false
        }
    }

    /**
     * Given a fresh id on construction; Gson then replaces it with the stored "id" when reading
     * JSON.
     */
    @SerializedName("id")
    @Expose
    private val folderId: Long = ++idCounter

    @SerializedName("name")
    @Expose
    private var name: String? = null

    @SerializedName("localFolder")
    @Expose
    var localFolder: String = ""

    /**
     * Stored with the pair but read here only by equals, hashCode and toString; account lookup
     * uses remoteAccountId.
     */
    @SerializedName("remoteAccountType")
    @Expose
    private var remoteAccountType: String? = account?.accountType

    @SerializedName("remoteAccountId")
    @Expose
    var remoteAccountId: String? = account?.accountId

    @SerializedName("remoteFolder")
    @Expose
    var remoteFolder: String = ""

    @SerializedName("syncMethod")
    @Expose
    var syncMethod: SyncMethod = SyncMethod.TWO_WAY

    @SerializedName("waitBeforeDelete")
    @Expose
    var waitBeforeDelete: Long = 0

    /**
     * Nullable so a pair read from JSON without this key can fall back to the global setting;
     * always go through getExcludeHiddenFiles.
     */
    @SerializedName("excludeHiddenFiles")
    @Expose
    private var excludeHiddenFiles: Boolean? = true

    /**
     * Get whether to exclude sub-directories or exclude only files directly in the folder.
     *
     * @return true if subdirs should be excluded and only files should be included
     */
    @SerializedName("excludeSubdirs")
    @Expose
    var excludeSubdirs: Boolean = false

    @SerializedName("deleteEmptySubdirs")
    @Expose
    private var deleteEmptySubdirs: Boolean = false

    @SerializedName("remotePermanentDelete")
    @Expose
    private var remotePermanentDelete: Boolean = false

    /**
     * Whether files of this folder pair are eligible for instant upload, see [shouldInstantUpload].
     */
    @SerializedName("instantUpload")
    @Expose
    private var instantUpload: Boolean = false

    @SerializedName("includeNamePatterns")
    @Expose
    var includeNamePatterns: String? = null

    @SerializedName("excludeNamePatterns")
    @Expose
    var excludeNamePatterns: String? = null

    /**
     * Raw switch for per-pair options; callers should use isOverrideActive, which also requires a
     * license.
     */
    @SerializedName("overrideSyncOptions")
    @Expose
    private var overrideSyncOptions: Boolean = false

    /**
     * Per-pair upload limit in the same unit as the global settings; 0 or less means no limit in
     * shouldSyncLocal.
     */
    @SerializedName("uploadSizeLimit")
    @Expose
    private var uploadSizeLimit: Long = 0L

    @SerializedName("downloadSizeLimit")
    @Expose
    private var downloadSizeLimit: Long = 0L

    /** null = fall back to uploadSizeLimit; non-null = folder-specific 3G limit */
    @SerializedName("uploadSizeLimit3g")
    @Expose
    private var uploadSizeLimit3g: Long? = null

    /** null = fall back to downloadSizeLimit; non-null = folder-specific 3G limit */
    @SerializedName("downloadSizeLimit3g")
    @Expose
    private var downloadSizeLimit3g: Long? = null

    /** Autosync options below are only used when overrideSyncOptions is active */
    @SerializedName("autosyncEnabled")
    @Expose
    private var autosyncEnabled: Boolean = true
    @SerializedName("autosyncNetworkType")
    @Expose
    private var autosyncNetworkType: Int = 0
    /**
     * Gson also accepts the older key name when reading; writing always uses the first name.
     */
    @SerializedName(value = "autosyncWifiAllowlist", alternate = ["autosyncWifiWhitelist"])
    @Expose
    private var autosyncWifiAllowlist: Array<String>? = null
    @SerializedName("autosync3gRoaming")
    @Expose
    private var autosync3gRoaming: Boolean = false
    @SerializedName("autosyncChargingOnly")
    @Expose
    private var autosyncChargingOnly: Boolean = false
    /**
     * Minimum battery level used by autosync when the override is active; 50 matches the global
     * default read in getAutosyncMinBat.
     */
    @SerializedName("autosyncMinBat")
    @Expose
    private var autosyncMinBat: Int = 50

    /**
     * Disabled by default, so a newly built pair does not sync until it is switched on and saved.
     */
    @SerializedName("enabled")
    @Expose
    var isEnabled: Boolean = false

    /**
     * Fetched at construction and not serialized; used for hidden-file defaults and global ignore
     * and exclude rules.
     */
    private var syncSettings: SyncSettings = SyncSettings.getInstance()

    /**
     * Neither cache is serialized, and this class only stores and returns them.
     */
    private var localPathCache: String? = null

    private var remotePathCache: String? = null

    fun getId(): Long = folderId

    fun getName(): String? = name

    fun setName(name: String?) {
        this.name = name
    }

    fun getLocalPathCache(): String? = localPathCache

    fun setLocalPathCache(value: String?) {
        localPathCache = value
    }

    fun getRemotePathCache(): String? = remotePathCache

    fun setRemotePathCache(value: String?) {
        remotePathCache = value
    }

    /**
     * Lazily resolves a null value from the global skip-hidden setting and keeps it on the pair,
     * so later changes to the global setting no longer affect this pair.
     */
    fun getExcludeHiddenFiles(): Boolean {
        if (excludeHiddenFiles == null) {
            excludeHiddenFiles = syncSettings.isUploadSkipHidden()
        }
        return excludeHiddenFiles!!
    }

    fun setExcludeHiddenFiles(value: Boolean) {
        excludeHiddenFiles = value
    }

    /**
     * Adds a trailing slash once, so "/sdcard/DCIM" and "/sdcard/DCIM/" give the same prefix for
     * path matching.
     */
    fun getLocalFolderWithSlash(): String = if (localFolder.endsWith("/")) localFolder else "$localFolder/"

    /**
     * Both ignore checks delegate to the global SyncSettings list, not to this pair's name
     * patterns.
     */
    fun isLocalPathExcluded(localPath: String): Boolean = syncSettings.isIgnoredPath(localPath)

    fun isFileExcluded(file: StorageFile): Boolean = syncSettings.isIgnoredPath(file.getRawPath())

    fun isPathExcluded(path: String): Boolean = syncSettings.isExcludedPath(path)

    /**
     * Decides whether a local file or folder takes part in syncing: it must lie inside localFolder
     * and pass the global ignore and exclude rules; readability and size apply to files only.
     */
    fun shouldSyncLocal(path: StorageFile): Boolean {
        if (toRelativeLocalPath(path.getPath()) == null) {
            return false
        }
        if (isFileExcluded(path)) {
            return false
        }
        if (isPathExcluded(path.getPath())) {
            FileLogger.debug("Local file/folder {} matches exclude pattern, skip", path.getPath())
            return false
        }
        // With excludeSubdirs only direct children of localFolder pass; the parent path is
        // compared ignoring case.
        if (excludeSubdirs && !localFolder.equals(path.getParentPath(), true)) {
            return false
        }
        // Folders always pass once inside the pair and not excluded; only files are checked for
        // readability and size.
        if (path.isFile()) {
            val syncMaxSize = getUploadSizeLimit()
            val absMax = getEffectiveUploadLimit()
            val fileSize = path.length()
            return path.canRead() && (syncMaxSize <= 0 || fileSize <= syncMaxSize || absMax <= 0 || fileSize <= absMax)
        }
        return true
    }

    fun getRemoteFolderWithSlash(): String = if (remoteFolder.endsWith("/")) remoteFolder else "$remoteFolder/"

    fun toJson(): String {
        val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        return gson.toJson(this)
    }

    fun isInstantUpload(): Boolean = instantUpload

    fun setInstantUpload(instantUpload: Boolean) {
        this.instantUpload = instantUpload
    }

    /**
     * Per-pair options apply only while the app is licensed; otherwise every getter below falls
     * back to global settings even if overrideSyncOptions is stored as true.
     */
    fun isOverrideActive(): Boolean {
        if (!SystemInfo.getInstance().isLicensed()) return false
        return overrideSyncOptions
    }

    /**
     * Looked up on each call, so a pair whose account was removed returns null and is left out of
     * getConnectedPairs.
     */
    fun getAccount(): RemoteAccount? = RemoteAccount.findById(remoteAccountId)

    /**
     * Limit for the mobile-data case. Without override it is the global 3G limit; with override it
     * is uploadSizeLimit3g, or when that is null the pair's own upload limit. Example: override
     * on, uploadSizeLimit 100, uploadSizeLimit3g null gives 100.
     */
    fun getEffectiveUploadLimit(): Long {
        if (!isOverrideActive()) return SyncSettings.getInstance().getUploadMaxFileSize3G()
        return uploadSizeLimit3g ?: getUploadSizeLimit()
    }

    fun getUploadSizeLimit(): Long {
        if (!isOverrideActive()) return SyncSettings.getInstance().getUploadMaxFileSize()
        return uploadSizeLimit
    }

    /**
     * Same fallback chain as getEffectiveUploadLimit, for downloads.
     */
    fun getEffectiveDownloadLimit(): Long {
        if (!isOverrideActive()) return SyncSettings.getInstance().getDownloadMaxFileSize3G()
        return downloadSizeLimit3g ?: getDownloadSizeLimitDefault()
    }

    fun getDownloadSizeLimitDefault(): Long {
        if (!isOverrideActive()) return SyncSettings.getInstance().getDownloadMaxFileSize()
        return downloadSizeLimit
    }

    /**
     * True when neither direction has its own 3G limit, so both fall back to the pair's base
     * limits.
     */
    fun usesDefaultSizeLimits(): Boolean = uploadSizeLimit3g == null && downloadSizeLimit3g == null

    /**
     * Case-insensitive prefix test against localFolder. With localFolder "/sdcard/DCIM":
     * "/sdcard/DCIM" gives "", "/sdcard/dcim/Camera/a.jpg" gives "Camera/a.jpg" in its original
     * case, and "/sdcard/DCIMX" gives null, meaning outside the pair.
     */
    fun toRelativeLocalPath(localPath: String): String? {
        val parentDir = getLocalFolderWithSlash().lowercase(Locale.getDefault())
        val localPathLower = localPath.lowercase(Locale.getDefault())
        if (parentDir == "$localPathLower/") {
            return ""
        } else if (localPathLower.startsWith(parentDir)) {
            return localPath.substring(getLocalFolderWithSlash().length)
        }

        return null
    }

    /**
     * True when the path is inside the pair, not a hidden entry being excluded, allowed by the
     * include patterns and not hit by the exclude patterns.
     */
    fun matchesFile(file: StorageFile): Boolean {
        return matchesPatterns(file.getRawPath())
    }

    /**
     * Checks only the exclude patterns, ignoring hidden-file and include rules; paths outside the
     * pair count as not excluded.
     */
    fun isFileExcludedByPattern(file: StorageFile): Boolean {
        val path = toRelativeLocalPath(file.getPath()) ?: return false
        val relPath = "/$path"

        return matchesPattern(excludeNamePatterns, relPath)
    }

    /**
     * The computed path is always returned. A different path stored in syncItemDb is only logged
     * and reported. Differences that disappear after TextNormalizer.INSTANCE.normalizeLowerCase are
     * tolerated silently.
     */
    fun computeLocalPath(remotePath: String, syncItemDb: SyncItemDb): String {
        // The local path is always derived from the remote path relative to remoteFolder, placed
        // under localFolder.
        val relPath = toRelativeRemotePath(remotePath)
        val calculatedLocalPath = "${getLocalFolderWithSlash()}$relPath"

        val file = File(remotePath)
        val remoteDirPath = file.parent ?: ""
        val remoteFileName = file.name
        // The sync item database is only used as a cross-check; its stored location never replaces
        // the computed path.
        val currentSyncItem = syncItemDb.findByRemote(remoteDirPath, remoteFileName)
        if (currentSyncItem != null) {
            val localFileName = currentSyncItem.localFilename ?: ""
            val currentLocalPath = File(currentSyncItem.localParentFolder, localFileName).path
            // Differences only in case or Unicode form are accepted silently; any other difference
            // is logged and reported but does not stop the sync.
            if (currentLocalPath != calculatedLocalPath
                && TextNormalizer.INSTANCE.normalizeLowerCase(currentLocalPath) != TextNormalizer.INSTANCE.normalizeLowerCase(calculatedLocalPath)
            ) {
                val errMsg = "Local path mismatch: computed:'$calculatedLocalPath', db:'$currentLocalPath'; remotePath:'$remotePath'"
                FileLogger.error(errMsg)
                val crashlytics = Firebase.crashlytics
                crashlytics.recordException(IllegalStateException(errMsg))
            }
        }

        return calculatedLocalPath
    }

    /**
     * Mirror of toRelativeLocalPath for remoteFolder: "" for the folder itself, the rest of the
     * path in its original case for anything inside, null for anything outside.
     */
    fun toRelativeRemotePath(remotePath: String): String? {
        val parentDir = getRemoteFolderWithSlash().lowercase(Locale.getDefault())
        val remotePathLower = remotePath.lowercase(Locale.getDefault())
        if (parentDir == "$remotePathLower/") {
            return ""
        } else if (remotePathLower.startsWith(parentDir)) {
            return remotePath.substring(getRemoteFolderWithSlash().length)
        }
        return null
    }

    /**
     * Mirror of computeLocalPath: maps a local path under localFolder to the same relative path
     * under remoteFolder and cross-checks it against the stored item.
     */
    fun computeRemotePath(localPath: String, syncItemDb: SyncItemDb): String {
        val relPath = toRelativeLocalPath(localPath)
        val calculatedRemotePath = "${getRemoteFolderWithSlash()}$relPath"

        val file = File(localPath)
        val localDirPath = file.parent ?: ""
        val localFileName = file.name
        val currentSyncItem = syncItemDb.findByLocal(localDirPath, localFileName)
        if (currentSyncItem != null) {
            val remoteFileName = currentSyncItem.remoteFilename ?: ""
            val currentRemotePath = File(currentSyncItem.remoteParentFolder, remoteFileName).path
            if (currentRemotePath != calculatedRemotePath
                && TextNormalizer.INSTANCE.normalizeLowerCase(currentRemotePath) != TextNormalizer.INSTANCE.normalizeLowerCase(calculatedRemotePath)
            ) {
                val errMsg = "Remote path mismatch: computed:'$calculatedRemotePath', db:'$currentRemotePath'; localPath:'$localPath'"
                FileLogger.error(errMsg)
                val crashlytics = Firebase.crashlytics
                crashlytics.recordException(IllegalStateException(errMsg))
            }
        }

        return calculatedRemotePath
    }

    fun findSyncItem(): SyncItemDb = SyncItemDb.forFolderPair(this)

    /**
     * Remote paths go through the same pattern rules, mapped relative to localFolder by
     * matchesPatterns, and any path that fails them counts as excluded.
     */
    fun isRemoteExcluded(remotePath: String): Boolean {
        return !matchesPatterns(remotePath)
    }

    fun isFileNotIncluded(file: StorageFile): Boolean {
        return !matchesFile(file)
    }

    /**
     * Order matters: the hidden-file rule is checked before include patterns so an include pattern
     * cannot bring hidden entries back, and exclude patterns are checked last. Patterns see the
     * path with a leading slash, e.g. "/Camera/a.jpg".
     */
    private fun matchesPatterns(remotePath: String): Boolean {
        val path = toRelativeLocalPath(remotePath) ?: return false
        val relPath = "/$path"

        // exclude hidden file/folder if needed
        if (getExcludeHiddenFiles() && matchesPattern(".*", relPath)) {
            return false
        }

        // An empty include list means include everything; a non-empty list requires at least one
        // match.
        if (!TextUtils.isEmpty(includeNamePatterns) && !matchesPattern(includeNamePatterns, relPath)) {
            return false
        }

        return !matchesPattern(excludeNamePatterns, relPath)
    }

    /**
     * Always read from global preferences; there is no per-pair override for this option.
     */
    fun isMeteredWifiAllowed(): Boolean = AppContext.getPreferences().getBoolean("PREF_AUTOSYNC_METERED_WIFI", true)

    fun getAutosyncEnabled(): Boolean =
        if (!isOverrideActive()) SyncConditions.isAutosyncEnabled() else autosyncEnabled

    fun getAutosync3gRoaming(): Boolean =
        if (isOverrideActive()) autosync3gRoaming
        else AppContext.getPreferences().getBoolean("PREF_AUTOSYNC_ROAMING_3G", false)

    fun getAutosyncChargingOnly(): Boolean =
        if (isOverrideActive()) autosyncChargingOnly
        else AppContext.getPreferences().getBoolean("PREF_AUTOSYNC_CHARGING_ONLY", false)

    /**
     * The global value is stored as a long preference and narrowed to Int here.
     */
    fun getAutosyncMinBat(): Int =
        if (isOverrideActive()) autosyncMinBat
        else AppContext.getPreferences().getLong("PREF_AUTOSYNC_BATTERY_MIN", 50L).toInt()

    /**
     * Network type code: the global setting "any" maps to 1, and "wifi" or any other value maps to
     * 0; with override the stored per-pair code is returned as is.
     */
    fun getAutosyncNetworkType(): Int =
        if (isOverrideActive()) autosyncNetworkType
        else if ("any" == AppContext.getPreferences().getString("PREF_AUTOSYNC_NETWORKS", "wifi")) 1 else 0

    fun isSlow2gAllowed(): Boolean = AppContext.getPreferences().getBoolean("PREF_AUTOSYNC_SLOW_2G", true)

    /**
     * A null per-pair allowlist becomes an empty array, so callers never receive null.
     */
    fun getAutosyncWifiAllowlist(): Array<String> =
        if (!isOverrideActive()) SyncSettings.getInstance().getWifiAllowlist()
        else autosyncWifiAllowlist ?: arrayOf()

    fun isDeleteEmptySubdirs(): Boolean = deleteEmptySubdirs

    /**
     * Blank remoteFolder shows as empty; with a known account the path is formatted by the
     * account's settings, and with more than one account the account name is put on a line above
     * it.
     */
    fun getRemoteFolderDisplay(): String {
        if (remoteFolder.isNullOrBlank()) return ""

        var text = remoteFolder
        if (RemoteAccount.count() > 0) {
            val account = RemoteAccount.findById(remoteAccountId)
            if (account != null) {
                val prefix = if (RemoteAccount.count() > 1) account.accountName + "\n" else ""
                text = prefix + account.createSettings().getDisplayPath(remoteFolder)
            }
        }

        return text
    }

    fun getSyncMethodLabel(): String? {
        return SyncMethod.Companion.getLabel(AppContext.get(), syncMethod)
    }

    /**
     * When the override is switched on, the current effective values, still read from global
     * settings at this point, are copied into the pair first, so the pair starts from what was in
     * effect. Switching off keeps the stored per-pair values for later.
     */
    fun setOverrideSyncOptions(override: Boolean) {
        if (!overrideSyncOptions && override) {
            uploadSizeLimit = getUploadSizeLimit()
            downloadSizeLimit = getDownloadSizeLimitDefault()
            // The 3G limits restart as null, so they follow the pair's base limits copied just
            // above.
            uploadSizeLimit3g = null
            downloadSizeLimit3g = null
            autosyncEnabled = getAutosyncEnabled()
            autosyncNetworkType = getAutosyncNetworkType()
            autosyncWifiAllowlist = getAutosyncWifiAllowlist()
            autosync3gRoaming = getAutosync3gRoaming()
            autosyncChargingOnly = getAutosyncChargingOnly()
            autosyncMinBat = getAutosyncMinBat()
        }
        // Set last on purpose: setting it earlier would make the getters above return the old
        // per-pair fields and not the global values.
        overrideSyncOptions = override
    }

    fun setUploadSizeLimit(value: Long) {
        uploadSizeLimit = value
    }

    fun setDownloadSizeLimit(value: Long) {
        downloadSizeLimit = value
    }

    fun setUploadSizeLimit3g(value: Long) {
        uploadSizeLimit3g = value
    }

    fun setDownloadSizeLimit3g(value: Long) {
        downloadSizeLimit3g = value
    }

    fun setAutosyncEnabled(value: Boolean) {
        autosyncEnabled = value
    }

    fun setAutosyncNetworkType(value: Int) {
        autosyncNetworkType = value
    }

    fun setAutosyncWifiAllowlist(ssids: Array<String>) {
        autosyncWifiAllowlist = ssids
    }

    fun setAutosync3gRoaming(value: Boolean) {
        autosync3gRoaming = value
    }

    fun setAutosyncChargingOnly(value: Boolean) {
        autosyncChargingOnly = value
    }

    fun setAutosyncMinBat(value: Int) {
        autosyncMinBat = value
    }

    fun setDeleteEmptySubdirs(value: Boolean) {
        deleteEmptySubdirs = value
    }

    fun setRemotePermanentDelete(value: Boolean) {
        remotePermanentDelete = value
    }

    fun isRemotePermanentDelete(): Boolean = remotePermanentDelete

    /**
     * true clears both 3G limits so they fall back to the base limits; false seeds each missing 3G
     * limit from the current base limit and keeps any value already set.
     */
    fun setUseDefaultSizeLimits(value: Boolean) {
        if (value) {
            uploadSizeLimit3g = null
            downloadSizeLimit3g = null
        } else {
            if (uploadSizeLimit3g == null) {
                uploadSizeLimit3g = getUploadSizeLimit()
            }
            if (downloadSizeLimit3g == null) {
                downloadSizeLimit3g = getDownloadSizeLimitDefault()
            }
        }
    }

    /**
     * Compares every stored option except name, instantUpload, remotePermanentDelete and the Wi-Fi
     * allowlist, so pairs differing only in those are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as FolderPair
        return folderId == that.folderId
            && waitBeforeDelete == that.waitBeforeDelete
            && excludeSubdirs == that.excludeSubdirs
            && deleteEmptySubdirs == that.deleteEmptySubdirs
            && overrideSyncOptions == that.overrideSyncOptions
            && uploadSizeLimit == that.uploadSizeLimit
            && downloadSizeLimit == that.downloadSizeLimit
            && autosyncEnabled == that.autosyncEnabled
            && autosyncNetworkType == that.autosyncNetworkType
            && autosync3gRoaming == that.autosync3gRoaming
            && autosyncChargingOnly == that.autosyncChargingOnly
            && autosyncMinBat == that.autosyncMinBat
            && isEnabled == that.isEnabled
            && localFolder == that.localFolder
            && remoteAccountType == that.remoteAccountType
            && remoteAccountId == that.remoteAccountId
            && remoteFolder == that.remoteFolder
            && syncMethod == that.syncMethod
            && excludeHiddenFiles == that.excludeHiddenFiles
            && includeNamePatterns == that.includeNamePatterns
            && excludeNamePatterns == that.excludeNamePatterns
            && uploadSizeLimit3g == that.uploadSizeLimit3g
            && (if (downloadSizeLimit3g == null) that.downloadSizeLimit3g == null else downloadSizeLimit3g == that.downloadSizeLimit3g)
    }

    /**
     * Combines a subset of the fields compared in equals, so pairs that are equal always get the
     * same hash.
     */
    override fun hashCode(): Int {
        var res = folderId.hashCode()
        res = 31 * res + localFolder.hashCode()
        res = 31 * res + (remoteAccountType?.hashCode() ?: 0)
        res = 31 * res + (remoteAccountId?.hashCode() ?: 0)
        res = 31 * res + remoteFolder.hashCode()
        res = 31 * res + syncMethod.hashCode()
        res = 31 * res + waitBeforeDelete.hashCode()
        res = 31 * res + (excludeHiddenFiles?.hashCode() ?: 0)
        res = 31 * res + (if (excludeSubdirs) 1 else 0)
        res = 31 * res + (if (deleteEmptySubdirs) 1 else 0)
        res = 31 * res + (includeNamePatterns?.hashCode() ?: 0)
        res = 31 * res + (excludeNamePatterns?.hashCode() ?: 0)
        res = 31 * res + (if (overrideSyncOptions) 1 else 0)
        res = 31 * res + uploadSizeLimit.hashCode()
        res = 31 * res + downloadSizeLimit.hashCode()
        res = 31 * res + (uploadSizeLimit3g?.hashCode() ?: 0)
        res = 31 * res + (downloadSizeLimit3g?.hashCode() ?: 0)
        res = 31 * res + (if (autosyncEnabled) 1 else 0)
        res = 31 * res + autosyncNetworkType
        res = 31 * res + (if (autosync3gRoaming) 1 else 0)
        res = 31 * res + (if (autosyncChargingOnly) 1 else 0)
        res = 31 * res + autosyncMinBat
        res = 31 * res + (if (isEnabled) 1 else 0)
        return res
    }

    /**
     * Lists the stored options except name, instantUpload, remotePermanentDelete and the Wi-Fi
     * allowlist.
     */
    override fun toString(): String {
        return "FolderPair{" +
            "id=" + folderId +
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
            ", enabled=" + isEnabled +
            '}'
    }
}
