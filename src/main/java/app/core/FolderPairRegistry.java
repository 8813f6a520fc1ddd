/*
 * Splits remote paths of the form "/name:rest" into a root and a path below it, and keeps a
 * process-wide map of folder pairs keyed by id. Root objects only hold a name. The RootNames
 * instance, reachable through three static aliases, owns the fixed roots and all the parsing, and
 * the outer statics delegate to it. Prefix tests compare lowercased strings, so root names match
 * regardless of case.
 */
package app.core;

import com.cylenex.autosync.sync.FolderPair;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A remote root folder. The default root is "/"; every other root is named, and its paths start
 * with "/" + name + ":", so "/Shared:docs/a" is "/docs/a" under the root named Shared. The
 * statics (PathUtils) take such paths apart. Loaded folder pairs are registered here by id.
 */
public final class FolderPairRegistry {
    /**
     * Must stay above starredRoot and sharedDriveRoot: static fields initialise in textual order,
     * and sharedDriveRoot reads PathUtils while it is being initialised, which would otherwise
     * find it null.
     */
    public static final RootNames PathUtils = new RootNames();
    public static final RootNames pathUtils = PathUtils;
    public static final RootNames Companion = PathUtils;

    /**
     * A ConcurrentHashMap keyed by pair id; registering a second pair with the same id replaces
     * the first.
     */
    private static final Map<Long, FolderPair> pairs = new ConcurrentHashMap<>();

    private final String name;

    private FolderPairRegistry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The root's own path: "/" for the default root, else "/" + name + ":". */
    public String getPath() {
        // The empty name is the only one mapped to the bare "/"; the name "Shared" gives
        // "/Shared:".
        return name.length() == 0 ? "/" : "/" + name + ":";
    }

    public String getAccountId() {
        return name;
    }

    public String getAccountName() {
        return name;
    }

    /** Icon of the root in the remote folder chooser. */
    public int getIconRes() {
        return R.drawable.ic_folder_blue;
    }

    /** The label in the root's path "/" + label + ":". */
    public String label() {
        return name;
    }

    // Google Drive's roots: My Drive is the default root; shared drives sit under the app data prefix.
    private static final FolderPairRegistry starredRoot = new FolderPairRegistry("Starred");
    /**
     * Its path is "/appDataFolder:", built from the prefix held by RootNames.
     */
    private static final FolderPairRegistry sharedDriveRoot = new FolderPairRegistry(PathUtils.getAppDataPrefix());

    public static FolderPairRegistry myDrive() {
        return PathUtils.getMyDriveRoot();
    }

    public static FolderPairRegistry sharedWithMe() {
        return PathUtils.getSharedWithMeRoot();
    }

    public static FolderPairRegistry starred() {
        return starredRoot;
    }

    public static FolderPairRegistry sharedDrive() {
        return sharedDriveRoot;
    }

    public static boolean isSharedWithMe(String path) {
        return PathUtils.isSharedWithMePath(path);
    }

    public static boolean isStarred(String path) {
        // Matches case-insensitively, so "/starred:x" counts as under the Starred root.
        return PathUtils.isUnder(starredRoot, path);
    }

    public static boolean isSharedDrive(String path) {
        return PathUtils.isUnder(sharedDriveRoot, path);
    }

    public static void register(FolderPair pair) {
        pairs.put(pair.getId(), pair);
    }

    public static final class RootNames {
        /**
         * One instance is handed out by defaultRoot, getMyDriveRoot and getHomeRoot.
         */
        private final FolderPairRegistry defaultRoot = new FolderPairRegistry("");
        // Items other accounts share with this one: shared-with-me, incoming shares, team space.
        private final FolderPairRegistry sharedRoot = new FolderPairRegistry("Shared");
        private final FolderPairRegistry sharePointRoot = new FolderPairRegistry("SharePoint");

        public FolderPairRegistry defaultRoot() {
            return defaultRoot;
        }

        public FolderPairRegistry getMyDriveRoot() {
            return defaultRoot;
        }

        public FolderPairRegistry getHomeRoot() {
            return defaultRoot;
        }

        public FolderPairRegistry getSharedWithMeRoot() {
            return sharedRoot;
        }

        public FolderPairRegistry getTeamRoot() {
            return sharedRoot;
        }

        public FolderPairRegistry getCurrent() {
            return sharedRoot;
        }

        public FolderPairRegistry getSharePointRoot() {
            return sharePointRoot;
        }

        public String getAppDataPrefix() {
            return "appDataFolder";
        }

        /** Length of the "/name:" prefix of path, or 0 when it has none. */
        private int prefixLength(String path) {
            // A path needs a leading slash to carry a root name; null and relative paths count as
            // unprefixed.
            if (path == null || !path.startsWith("/")) return 0;
            int colon = path.indexOf(':');
            int slash = path.indexOf('/', 1);
            // The colon must follow at least one name character and come before the second slash.
            // "/Shared:docs/a" has its colon at 7 and slash at 12, giving 8; "/docs/a:b" has colon
            // 7 and slash 5, giving 0; "/:x" has colon 1, giving 0.
            return colon > 1 && (slash < 0 || colon < slash) ? colon + 1 : 0;
        }

        public boolean isPrefixedRoot(String path) {
            return prefixLength(path) > 0;
        }

        private boolean isUnder(FolderPairRegistry root, String path) {
            // This is a plain prefix test on the root's path, which ends in a colon for named
            // roots, so "/Sharedx:a" is not under Shared; for the default root, every absolute
            // path matches.
            return path != null && path.toLowerCase().startsWith(root.getPath().toLowerCase());
        }

        public boolean isSharedWithMePath(String path) {
            return isUnder(sharedRoot, path);
        }

        public boolean isTeamPath(String path) {
            return isUnder(sharedRoot, path);
        }

        public boolean isSharePointPath(String path) {
            return isUnder(sharePointRoot, path);
        }

        public FolderPairRegistry fromPath(String path) {
            int len = prefixLength(path);
            // Builds a new root from the text between the slash and the colon, such as "Shared"
            // from "/Shared:docs", so the result is never the same object as sharedRoot;
            // unprefixed or null paths give the default root.
            return len == 0 ? defaultRoot : new FolderPairRegistry(path.substring(1, len - 1));
        }

        /** The path below its root: "/Shared:docs/a" gives "/docs/a", "/Shared:" gives "/". */
        public String getRelativePath(String path) {
            int len = prefixLength(path);
            // Unprefixed paths, including null, come back unchanged.
            return len == 0 ? path : "/" + path.substring(len);
        }

        public String normalize(String path) {
            return getRelativePath(path);
        }

        public String normalizePath(String path) {
            return getRelativePath(path);
        }

        public File parse(String path) {
            return new File(path);
        }

        public String getFileName(String path) {
            // Takes the last segment as java.io.File does: "/docs/a" gives "a". The root prefix is
            // not stripped first, so "/Shared:docs" gives "Shared:docs".
            return parse(path).getName();
        }

        public boolean isValidName(String name) {
            // Rejects null, empty and any name containing a slash.
            return name != null && name.length() != 0 && name.indexOf('/') < 0;
        }
    }
}
