/*
 * Wraps a filesystem path and serves each file operation either through java.io.File or through a
 * SAF document reached from a granted tree URI. Paths under Android/data or Android/obb on API
 * levels above 29, or under any root in the SD-card access map, count as restricted; their
 * documents are found by walking down from the mapped root, matching names case-insensitively, and
 * results go into a static path-keyed cache shared by all instances. Each instance also keeps its
 * own document, a failed-lookup flag and its isDirectory and isFile answers. Creation works parent
 * first: mkdirs recurses upward before createDocumentDirectory, and openOutputStream needs the
 * parent document to exist.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unified file interface that works with both java.io.File and DocumentFile.
 */
public final class StorageFile {

    @NotNull
    public final String path;

    @Nullable
    public final File javaFile;

    @Nullable
    public SafDocument documentFile;

    /**
     * True once we've attempted and failed a DocumentFile lookup for this StorageFile.
     * Prevents redundant lookups on every method call.
     */
    public boolean documentLookupFailed = false;

    public StorageFile(@NotNull File file) {
        // A restricted path that java.io can still read is rewritten to its on-disk spelling, so
        // "/x/dcim" becomes "/x/DCIM" if that folder exists. An unreadable SAF root gets no
        // javaFile, which sends every later operation through the document.
        if (Companion.isAndroidRestrictedPath(file.getPath())) {
            if (Companion.isUnreadableSafRoot(file.getPath())) {
                path = file.getPath();
                javaFile = null;
            } else {
                javaFile = findCaseInsensitivePath(file);
                path = javaFile.getPath();
            }
        } else {
            path = file.getPath();
            javaFile = file;
        }
        documentFile = null;
    }

    public StorageFile(@NotNull String path) {
        this(new File(path));
    }

    /**
     * Keeps path and file exactly as passed, with no restricted-path checks or case fixing;
     * listFiles and getParentFile use it to wrap children and parents they already hold.
     */
    public StorageFile(@NotNull String path, @NotNull File file) {
        this.path = path;
        this.javaFile = file;
        this.documentFile = null;
    }

    /**
     * A non-null document is also put into the shared cache under this path, so later lookups of
     * the same path skip the tree walk.
     */
    public StorageFile(@NotNull String path, @Nullable SafDocument documentFile) {
        this.path = path;
        this.documentFile = documentFile;
        if (documentFile != null) {
            Companion.putCacheEntry(path, documentFile);
        }
        if (!Companion.isUnreadableSafRoot(path)) {
            this.javaFile = new File(path);
        } else {
            this.javaFile = null;
        }
    }

    /**
     * Find the actual file/directory by case-insensitive matching.
     */
    private File findCaseInsensitivePath(File file) {
        // Walks from "/" one component at a time, listing the current folder and taking the first
        // entry equal to the component ignoring case. Once a component has no match or the folder
        // can't be listed, that and all later components are appended unchanged. Example: "/a/b/c"
        // where only "A" exists gives "/A/b/c".
        File result = new File("/");
        boolean found = false;
        // The leading slash is dropped so the split does not yield an empty first component.
        String filePath = file.getAbsolutePath().substring(1);
        String[] parts = filePath.split("/");

        for (String part : parts) {
            if (found) {
                result = new File(result, part);
            } else {
                final String partCopy = part;
                String[] files = result.list((dir, filename) -> filename.equalsIgnoreCase(partCopy));
                if (files == null || files.length <= 0) {
                    result = new File(result, part);
                    found = true;
                } else {
                    result = new File(result, files[0]);
                }
            }
        }
        return result;
    }

    /**
     * Lazy holder for DocumentFile.
     */
    @Nullable
    private SafDocument getDocumentFile() {
        // Lookups run only for restricted paths. A miss is remembered so later calls don't rescan
        // the tree, and openOutputStream clears the flag after creating the document.
        if (documentFile == null && !documentLookupFailed && Companion.isAndroidRestrictedPath(path)) {
            documentFile = Companion.findDocumentFile(path);
            documentLookupFailed = (documentFile == null);
            if (documentFile != null) {
                Companion.putCacheEntry(path, documentFile);
            }
        }
        return documentFile;
    }

    /**
     * Calls listFiles, passing a null filter when bit 0 of the mask is set.
     */
    public static StorageFile[] listFiles$default(StorageFile storageFile, StorageFileFilter fileFilter, int i, Object object) {
        if ((i & 1) != 0) {
            fileFilter = null;
        }
        return storageFile.listFiles(fileFilter);
    }

    /**
     * Create a single directory (mkdir only, not mkdirs).
     */
    private boolean createDocumentDirectory() {
        // An existing directory counts as success and an existing plain file as failure; only one
        // level is created here, so mkdirs must have made the parent first.
        if (exists()) return isDirectory();

        File file = new File(path);
        File parent = file.getParentFile();
        if (parent == null) return false;

        // The parent has to resolve through SAF, since the new folder is created inside the
        // parent's document.
        SafDocument parentDocument = Companion.findDocumentFile(parent.getPath());
        if (parentDocument == null) return false;

        String name = file.getName();
        if (name.endsWith(".")) {
            FileLogger.error("Refused to create a folder with name ending with a dot {}", file.getPath());
            return false;
        }

        // Stores the new document on this instance, and the result is then checked through exists
        // and isDirectory rather than trusted from the create call.
        documentFile = parentDocument.createDirectory(file.getName());
        return exists() && isDirectory();
    }

    // ==========================================================================
    // PUBLIC API METHODS
    // ==========================================================================

    public boolean setLastModified(long time) {
        // Only java.io files can change their time here; a SAF-only file always returns false.
        if (javaFile != null) return javaFile.setLastModified(time);
        return false;
    }

    public boolean canRead() {
        if (javaFile != null) return javaFile.canRead();
        SafDocument document = getDocumentFile();
        return document != null && document.canRead();
    }

    public boolean createNewFile() {
        // Creation goes through openOutputStream, so restricted paths get a SAF document. Any
        // failure is logged and returned as false.
        if (exists()) return false;

        boolean created = false;
        try {
            // The stream is closed at once, leaving an empty file behind.
            openOutputStream().close();
            created = true;
        } catch (Exception e) {
            FileLogger.error("Can't create new empty file {}", path, e);
        }
        return created;
    }

    public boolean delete() {
        // A missing file counts as deleted.
        if (!exists()) return true;

        SafDocument document = getDocumentFile();
        // When a document resolves it is used in preference to javaFile, even if both exist.
        if (document != null) {
            boolean deleted = false;
            try {
                // A directory with children is left alone and false is returned.
                if (document.isDirectory() && document.listFiles().length > 0) {
                    // Can't delete non-empty directories
                } else {
                    deleted = document.delete();
                }
            } catch (Exception e) {
                FileLogger.error("Can't delete file {}", path, e);
            }
            return deleted;
        }

        if (javaFile != null) return javaFile.delete();
        return false;
    }

    public boolean exists() {
        // When a javaFile is present, only java.io decides; the SAF lookup runs only for paths
        // without one.
        if (javaFile != null) return javaFile.exists();

        if (getDocumentFile() != null && getDocumentFile().exists()) return true;
        return false;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        // The name comes from the stored path string, so it keeps the caller's spelling.
        return new File(path).getName();
    }

    public String getParentPath() {
        if (javaFile != null) {
            return javaFile.getParent();
        }
        return new File(path).getParent();
    }

    public StorageFile getParentFile() {
        if (javaFile != null) {
            // The parent is built with the path-and-file constructor, which skips the
            // restricted-path checks.
            File parentFile = javaFile.getParentFile();
            return new StorageFile(parentFile.getPath(), parentFile);
        }

        // Only an already-resolved document is used here; its SAF parent may be null, which yields
        // a StorageFile without a document that resolves lazily later.
        if (documentFile != null) {
            String parentPath = new File(path).getParent();
            SafDocument parentDocumentFile = documentFile.getParentFile();
            return new StorageFile(parentPath, parentDocumentFile);
        }

        // Goes through the File constructor, so the parent gets the full restricted-path handling.
        return new StorageFile(new File(path).getParent());
    }

    public String getRawPath() {
        return path;
    }

    @NotNull
    public static final ConcurrentHashMap<String, SafDocument> documentCache = new ConcurrentHashMap<>();

    @NotNull
    public static ConcurrentHashMap<String, SafDocument> getDocumentCache() {
        return documentCache;
    }

    /**
     * Holds the static helpers; the single instance is the Companion field further down.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Validates SAF mappings and removes ones that are no longer needed.
         */
        public void validateSafMappings() {
            // A mapped root that java.io can create or delete a probe file in does not need SAF,
            // so its mapping is removed. A missing folder keeps its mapping, an IOException keeps
            // it, and the probe is deleted in every case.
            long startTime = System.currentTimeMillis();

            SyncSettings privatePrefs = SyncSettings.getInstance();
            Map<String, String> sdCardAccessMap = privatePrefs.getSdCardAccessMap();
            String rootFolder;

            for (String uri : sdCardAccessMap.keySet()) {
                rootFolder = uri;
                File f = new File(rootFolder);
                if (!f.exists()) {
                    FileLogger.debug("Folder does not exist, keep SAF URI for {}", f);
                } else {
                    try {
                        f = new File(rootFolder, ".#appwrite.tst");

                        // Success means either an existing probe could be deleted or a missing one
                        // could be created; both prove java.io can write there.
                        if ((f.exists() && f.delete()) || (!f.exists() && f.createNewFile())) {
                            FileLogger.debug("SAF is not needed, remove {} => {}", rootFolder, sdCardAccessMap.get(rootFolder));
                            privatePrefs.removeSdCardAccess(rootFolder);
                        }
                    } catch (IOException e) {
                        FileLogger.debug("Can't create test file with java.io, SAF is needed for {}", rootFolder, e);
                    } finally {
                        if (f.exists()) f.delete();
                    }
                }
            }

            FileLogger.debug("validateSdCardUriMapping: {} ms", System.currentTimeMillis() - startTime);
        }

        private void putCacheEntry(String pathStorageFile, SafDocument documentFile) {
            getDocumentCache().put(pathStorageFile, documentFile);
        }

        /**
         * Find DocumentFile for a given path using SAF.
         */
        @Nullable
        private SafDocument findDocumentFile(@NonNull String pathStorageFile) {
            SyncSettings privatePrefs = SyncSettings.getInstance();
            Map<String, String> sdCardAccessMap = privatePrefs.getSdCardAccessMap();
            String rootFolder = null;

            // The first key that matches ends the loop. Example: key "/mnt/sd/" and path
            // "/mnt/sd/Music/a.mp3" match by prefix and the last character is trimmed, giving root
            // "/mnt/sd".
            for (String uri : sdCardAccessMap.keySet()) {
                rootFolder = uri;
                if (TextUtils.equals(pathStorageFile, rootFolder)) {
                    break;
                }
                // Here the trimmed root equals the path, so the tree root document is returned
                // below.
                if (TextUtils.equals(pathStorageFile + "/", rootFolder)) {
                    rootFolder = rootFolder.substring(0, rootFolder.length() - 1);
                    break;
                }

                String pathStorageFileLower = pathStorageFile.toLowerCase(Locale.getDefault());
                String rootFolderLower = rootFolder.toLowerCase(Locale.getDefault());
                // The prefix test ignores case, but the check after the loop is case-sensitive, so
                // a path whose root part differs only in case returns null there.
                if (pathStorageFileLower.startsWith(rootFolderLower)) {
                    rootFolder = rootFolder.substring(0, rootFolder.length() - 1);
                    break;
                }
                // Cleared so that when no key matches, rootFolder is null after the loop.
                rootFolder = null;
            }

            if (rootFolder == null) return null;

            // The tree URI is looked up with the trimmed root, not the original key.
            Uri sdCardUri = privatePrefs.getSdCardUri(rootFolder);
            if (sdCardUri == null) return null;

            if (!pathStorageFile.startsWith(rootFolder)) return null;

            // The cache is consulted only after a mapped root and URI are found, so a path that no
            // longer maps returns null even if cached.
            SafDocument foundDocumentFile = getCachedDocumentFile(pathStorageFile);
            if (foundDocumentFile != null) return foundDocumentFile;

            foundDocumentFile = SafDocument.fromUri(AppContext.get(), sdCardUri);
            if (foundDocumentFile == null) return null;

            if (rootFolder.equals(pathStorageFile)) {
                return foundDocumentFile;
            }

            // Example: root "/mnt/sd" and path "/mnt/sd/Music/a.mp3" give "Music/a.mp3", walked as
            // "Music" then "a.mp3".
            String relativePath = pathStorageFile.substring(rootFolder.length() + 1);
            // An empty relative path has no child folders to walk
            String[] childFolders = relativePath.isEmpty() ? new String[0] : relativePath.split("/");
            for (String folderName : childFolders) {
                foundDocumentFile = findChildDocument(foundDocumentFile, folderName);
                if (foundDocumentFile == null) return null;
            }

            // Only the final document is cached; intermediate folders found on the way are not.
            putCacheEntry(pathStorageFile, foundDocumentFile);
            return foundDocumentFile;
        }

        private @Nullable SafDocument findChildDocument(@NotNull SafDocument parent, @NotNull String childName) {
            // Each call lists the whole folder, so a path that is N levels deep costs N listings
            // on a cache miss.
            SafDocument[] children = parent.listFiles();
            for (SafDocument child : children) {
                if (childName.equalsIgnoreCase(child.getName())) {
                    return child;
                }
            }
            return null;
        }

        private @Nullable SafDocument getCachedDocumentFile(@NotNull String pathStorageFile) {
            return getDocumentCache().get(pathStorageFile);
        }

        private boolean isUnreadableSafRoot(String path) {
            String pathLcase = path.toLowerCase(Locale.getDefault());

            // On API levels above 29, Android/data and Android/obb under primary external storage
            // are always unreadable, whatever the map holds.
            if (Build.VERSION.SDK_INT > 29) {
                String root = Environment.getExternalStorageDirectory().getPath();
                String rootLcase = root.toLowerCase(Locale.getDefault());

                if (pathLcase.startsWith(rootLcase + "/android/data") || pathLcase.startsWith(rootLcase + "/android/obb")) {
                    return true;
                }
            }

            SyncSettings privatePrefs = SyncSettings.getInstance();
            Map<String, String> sdCardAccessMap = privatePrefs.getSdCardAccessMap();

            // Trailing slashes are stripped and case ignored; the first root equal to or
            // containing the path decides by whether java.io can read that root.
            for (String rootPath : sdCardAccessMap.keySet()) {
                while (rootPath.endsWith("/")) {
                    rootPath = rootPath.substring(0, rootPath.length() - 1);
                }
                String rootLcase = rootPath.toLowerCase(Locale.getDefault());

                if (TextUtils.equals(pathLcase, rootLcase) || pathLcase.startsWith(rootLcase + "/")) {
                    return !new File(rootPath).canRead();
                }
            }

            return false;
        }

        /**
         * Uses the same tests as isUnreadableSafRoot but returns true for any match, so every
         * unreadable SAF root is also restricted.
         */
        private boolean isAndroidRestrictedPath(String path) {
            String pathLcase = path.toLowerCase(Locale.getDefault());

            if (Build.VERSION.SDK_INT > 29) {
                String root = Environment.getExternalStorageDirectory().getPath();
                String rootLcase = root.toLowerCase(Locale.getDefault());

                if (pathLcase.startsWith(rootLcase + "/android/data") || pathLcase.startsWith(rootLcase + "/android/obb")) {
                    return true;
                }
            }

            SyncSettings privatePrefs = SyncSettings.getInstance();
            Map<String, String> sdCardAccessMap = privatePrefs.getSdCardAccessMap();

            for (String rootPath : sdCardAccessMap.keySet()) {
                while (rootPath.endsWith("/")) {
                    rootPath = rootPath.substring(0, rootPath.length() - 1);
                }
                String rootLcase = rootPath.toLowerCase(Locale.getDefault());

                if (TextUtils.equals(pathLcase, rootLcase) || pathLcase.startsWith(rootLcase + "/")) {
                    return true;
                }
            }

            return false;
        }

        public void clearDocumentCache() {
            // Later lookups walk the trees again; instances keep the documents they already hold.
            getDocumentCache().clear();
        }
    }

    @Nullable
    public Boolean cachedIsDirectory = null;
    @Nullable
    public Boolean cachedIsFile = null;

    @NotNull
    public static final Companion Companion = new Companion();

    @Nullable
    public StorageFile[] listFiles() {
        return listFiles(null);
    }

    @Nullable
    public StorageFile[] listFiles(@Nullable StorageFileFilter fileFilter) {
        // Anything that is not a directory yields null, not an empty array.
        if (!isDirectory()) return null;

        if (javaFile != null) {
            File[] files = javaFile.listFiles();
            if (files == null) return null;

            List<StorageFile> pfiles = new ArrayList<>();
            for (File file : files) {
                // Child paths are built from this path plus the child name, keeping this
                // instance's spelling.
                StorageFile storageFile = new StorageFile(path + "/" + file.getName(), file);

                // A non-NFC name is only logged; the name is not changed.
                if (!java.text.Normalizer.isNormalized(file.getName(), java.text.Normalizer.Form.NFC)) {
                    FileLogger.warn("Local filename is not NFC-normalized: {}", file.getPath());
                }

                if (fileFilter == null || fileFilter.accept(storageFile)) {
                    pfiles.add(storageFile);
                }
            }
            return pfiles.toArray(new StorageFile[0]);
        }

        // SAF children go through the document constructor, which also caches each one; no NFC
        // check is done here.
        if (getDocumentFile() != null) {
            SafDocument[] files = getDocumentFile().listFiles();
            List<StorageFile> pfiles = new ArrayList<>();
            for (SafDocument file : files) {
                StorageFile storageFile = new StorageFile(path + "/" + file.getName(), file);

                if (fileFilter == null || fileFilter.accept(storageFile)) {
                    pfiles.add(storageFile);
                }
            }
            return pfiles.toArray(new StorageFile[0]);
        }

        return null;
    }

    public boolean mkdirs() {
        // An existing path succeeds only if it is a directory.
        if (exists()) return isDirectory();

        // Restricted paths skip java.io even when javaFile is set.
        if (javaFile != null && !Companion.isAndroidRestrictedPath(path)) {
            return javaFile.mkdirs();
        }

        boolean mkdirs = false;
        try {
            File parentFile = new File(path).getParentFile();
            if (parentFile != null) {
                // Recurses through the File constructor so each parent gets the restricted-path
                // handling. Example: for "/mnt/sd/a/b" with neither folder present, "a" is created
                // inside the "/mnt/sd" document, then "b" inside "a".
                StorageFile parentStorageFile = new StorageFile(parentFile);
                if (parentStorageFile.exists()) {
                    if (!parentStorageFile.isDirectory()) {
                        return false;
                    }
                } else {
                    if (!parentStorageFile.mkdirs()) {
                        return false;
                    }
                }
            }

            mkdirs = createDocumentDirectory();
        } catch (Exception e) {
            FileLogger.error("Can't mkdirs {}", path, e);
        }
        return mkdirs;
    }

    @NonNull
    public InputStream openInputStream() throws IOException {
        if (exists() && isDirectory()) {
            throw new IOException("File exists and is a directory.");
        }

        // A readable restricted path is read directly through java.io.
        if (javaFile != null) {
            return new FileInputStream(javaFile);
        }

        if (!exists()) {
            throw new IOException("DocumentFile for " + path + " does not exist");
        }

        // A null stream and any other failure all reach the caller as an IOException, the null
        // case wrapped once more by the catch below.
        try {
            ContentResolver contentResolver = AppContext.get().getContentResolver();
            Uri uri = getDocumentFile().getUri();
            InputStream is = contentResolver.openInputStream(uri);
            if (is == null) {
                throw new IOException("Can't open DocumentFile for read " + path);
            }
            return is;
        } catch (Exception e) {
            throw new IOException("Can't open DocumentFile for read " + path, e);
        }
    }

    @NonNull
    public OutputStream openOutputStream() throws IOException {
        if (exists() && isDirectory()) {
            throw new IOException("File exists and is a directory.");
        }

        // Direct writes happen only outside restricted paths; a restricted path with a javaFile
        // still writes through SAF.
        if (javaFile != null && !Companion.isAndroidRestrictedPath(path)) {
            return new FileOutputStream(javaFile);
        }

        try {
            File file = new File(path);
            File parentFile = file.getParentFile();

            // The parent document must already exist; no folders are created here.
            if (!exists()) {
                SafDocument parentDocument = Companion.findDocumentFile(parentFile.getPath());
                if (parentDocument == null) {
                    // Thrown inside the try, so it reaches callers as the cause of the IOException
                    // built below.
                    if (parentFile.getName().endsWith(".")) {
                        throw new NonFatalRemoteException("Can't create local folder " + parentFile.getPath());
                    }
                    throw new IOException("Can't find DocumentFile for " + parentFile.getPath());
                }

                documentFile = SafDocumentFactory.instance.createDocument(parentDocument, file.getName());
                if (documentFile == null) {
                    throw new IOException("Can't create DocumentFile " + file.getPath());
                }

                Companion.putCacheEntry(file.getAbsolutePath(), documentFile);
                documentLookupFailed = false;
            }

            ContentResolver contentResolver = AppContext.get().getContentResolver();
            Uri uri = getDocumentFile().getUri();
            FileLogger.verbose("Open for write: path={}, uri={}", path, uri);
            OutputStream outputStream = contentResolver.openOutputStream(uri);
            if (outputStream == null) {
                throw new IOException("Can't open DocumentFile for write " + path);
            }
            // The raw stream is handed to SafOutputStream along with the path.
            return new SafOutputStream(path, outputStream);
        } catch (Exception e) {
            throw new IOException("Can't open DocumentFile for write " + path, e);
        }
    }

    public boolean isDirectory() {
        // Worked out once per instance and then served from the cached value.
        if (cachedIsDirectory == null) {
            boolean isDirectory = false;
            if (javaFile != null) {
                isDirectory = javaFile.isDirectory();
            } else if (getDocumentFile() != null && getDocumentFile().isDirectory()) {
                isDirectory = true;
            }
            cachedIsDirectory = isDirectory;
        }
        return cachedIsDirectory;
    }

    public boolean isFile() {
        // Cached once per instance in the same way as isDirectory.
        if (cachedIsFile == null) {
            boolean isFile = false;
            if (javaFile != null) {
                isFile = javaFile.isFile();
            } else if (getDocumentFile() != null && getDocumentFile().isFile()) {
                isFile = true;
            }
            cachedIsFile = isFile;
        }
        return cachedIsFile;
    }

    public boolean isHidden() {
        // Hidden means only that the name starts with a dot.
        return getName().startsWith(".");
    }

    public long lastModified() {
        if (javaFile != null) return javaFile.lastModified();
        if (getDocumentFile() != null) return getDocumentFile().lastModified();
        // 0 means no file or document could be reached.
        return 0L;
    }

    public long length() {
        if (javaFile != null) return javaFile.length();
        if (getDocumentFile() != null) return getDocumentFile().length();
        // -1 rather than 0 marks a length that could not be read, since 0 is a valid length.
        return -1L;
    }

    public boolean renameTo(@NonNull String newPath) {
        if (getDocumentFile() != null) {
            // SAF renames keep the document in its folder: only the last component of newPath is
            // used, so it cannot move the file, while the java.io branch can.
            return getDocumentFile().renameTo(new File(newPath).getName());
        }
        if (javaFile != null) {
            return javaFile.renameTo(new File(newPath));
        }
        return false;
    }
}
