/*
 * Adapts an asynchronous cloud-storage SDK to the blocking RemoteFileClient calls used by sync.
 * Each operation starts an SDK request or transfer with a listener whose finish callback records
 * any error in an AtomicReference and signals a SignalLatch; the calling thread waits on that
 * latch and turns the recorded error into a RemoteException subclass. Paths become SDK nodes
 * through findNode, which resolves the shared-with-me pseudo root itself and passes other paths to
 * the SDK, and most lookups first call fetchNodes if the SDK filesystem is not yet available.
 * Login state lives in the StorageAccount's session key: login stores a dumped session, fastLogin
 * reuses and refreshes it, and disconnect clears it.
 */
package com.cylenex.mega;

import android.os.Environment;
import android.text.TextUtils;

import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.remote.UserCancelException;
import com.cylenex.autosync.util.AppContext;
import app.core.AppUtils;
import app.core.FolderPairRegistry;
import app.core.ProgressListener2;
import app.core.RemoteFileClient;
import app.core.RemoteFileInfo;
import app.core.StorageAccount;
import app.core.StorageFile;
import app.core.TransferProgressTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import nz.pribenia.sdk.MegaAccountDetails;
import nz.pribenia.sdk.MegaApiJava;
import nz.pribenia.sdk.MegaError;
import nz.pribenia.sdk.MegaGfxProcessor;
import nz.pribenia.sdk.MegaNode;
import nz.pribenia.sdk.MegaRequest;
import nz.pribenia.sdk.MegaRequestListenerInterface;
import nz.pribenia.sdk.MegaShare;
import nz.pribenia.sdk.MegaTransfer;
import nz.pribenia.sdk.MegaTransferListenerInterface;

import app.core.FileLogger;

/**
 * RemoteFileClient backed by the MEGA SDK. SDK requests are asynchronous, so each method blocks on
 * a SignalLatch until the listener's finish callback signals it. Results and errors come back from
 * the callback thread through atomic references.
 */
public class MegaConnection extends RemoteFileClient {
    static {
        // Runs once when the class loads, so SDK log output from every instance goes to FileLogger
        // at verbose level.
        MegaApiJava.addLoggerObject((time, level, source, message) -> {
            if (source != null) {
                // Only a slash after index 0 triggers the cut, so "a/b/c.cpp" becomes "c.cpp" and
                // then "MEGA c.cpp", while a source that is only "/x" keeps its text.
                int pos = source.lastIndexOf("/"); // cut the long file name
                if (pos > 0) source = source.substring(pos + 1);
                source = "MEGA " + source;
            }
            FileLogger.verbose("({}) {}", source, message);
        });

        // The level is static on MegaApiJava, so it applies to the whole process, not just this
        // connection.
        MegaApiJava.setLogLevel(MegaApiJava.LOG_LEVEL_INFO);
    }

    /**
     * Holds the credentials and session key that login, fastLogin and disconnect read and write.
     */
    private StorageAccount session;
    /**
     * One SDK instance per connection; every request, transfer and node lookup below goes through
     * it.
     */
    private MegaApiJava api;
    /**
     * Set only by a successful login or fastLogin; while it stays false, supportsSync and
     * getRawAccount try fastLogin again on each call.
     */
    private boolean loggedIn;

    public MegaConnection(StorageAccount session) {
        this.session = session;

        var context = AppContext.get();

        var dataDir = context.getApplicationInfo().dataDir;
        var baseDir = new File(dataDir + "/files/megasdk");
        if (!baseDir.exists()) baseDir.mkdirs();
        // Existence is checked again because mkdirs can fail, and in that case a null base path is
        // handed to the SDK.
        var basePath = (!baseDir.exists()) ? null : baseDir.getPath();
        // The app key comes from resources, and the graphics processor is an anonymous subclass
        // with no overrides.
        api = new MegaApiJava(context.getString(R.string.mega_app_key), null, basePath, new MegaGfxProcessor() {});

        api.setDownloadMethod(4);
        api.setUploadMethod(4);
    }

    /**
     * Delegates to createFolder, so an existing path returns its entry whatever its type, and a
     * missing path is created as a folder.
     */
    @Override
    public MegaNodeEntry openFile(String folderPath) throws RemoteException {
        return createFolder(folderPath);
    }

    /**
     * Recursion walks up until it finds an existing ancestor, then creates each missing level on
     * the way back down. For "/a/b/c" with only "/a" present: "/a/b/c" and "/a/b" are not found,
     * "/a/b" is created, then "c" is created under it.
     */
    @Override
    public MegaNodeEntry createFolder(String folderPath) throws RemoteException {
        FileLogger.debug("MegaConnection.createFolder {}", folderPath);

        var srcFile = new File(folderPath);
        String name = srcFile.getName();
        String parentPath = srcFile.getParent();

        MegaNode parent;
        MegaNodeEntry megaEntry;

        MegaNode node = findNode(folderPath);
        // An existing node returns before checkName runs, so existing names that contain
        // disallowed characters are still accepted.
        if (node != null) return megaEntry = MegaNodeEntry.factory.fromNode(parentPath, node, getCrc(node));

        checkName(name);

        // lookupFile may call fetchNodes first, so the parent check also loads the node tree when
        // needed.
        megaEntry = lookupFile(parentPath);
        if (megaEntry == null) {
            // recursively create parent if not exists
            megaEntry = createFolder(parentPath);
        }

        if (megaEntry == null) throw new RemoteException("Can't create parent folder " + parentPath);

        // The node is resolved again because lookupFile returns an entry, while the SDK call needs
        // the parent MegaNode itself.
        parent = findNode(parentPath);
        if (parent == null) throw new RemoteException("Can't find parent node for " + parentPath);

        var latch = new SignalLatch();
        final var errorRef = new AtomicReference<MegaError>();

        api.createFolder(srcFile.getName(), parent, new MegaRequestListener() {
            @Override
            public void onRequestFinish(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                // Only non-OK results are stored, so a null reference after the wait means the
                // folder was created.
                if (megaError.getErrorCode() != MegaError.API_OK) errorRef.set(megaError);
                latch.signal();
            }
        });

        // This wait has no timeout; it ends only when onRequestFinish signals.
        latch.await();

        var megaError = errorRef.get();
        if (megaError != null) {
            FileLogger.error("Can't create folder {}: {} ({})", folderPath, megaError.getErrorString(), megaError.getErrorCode());
            throw new RemoteException("Can't create folder " + folderPath + ": " + megaError.getErrorString() + "(" + megaError.getErrorCode() + ")");
        }

        // The new folder is read back by path instead of being built from the request result.
        return lookupFile(folderPath);
    }

    /**
     * Sends filePath into parent and blocks until the transfer finishes. entry supplies the size
     * used for progress and the modification time; filePath can be a temporary copy of entry.
     */
    private MegaNodeEntry uploadFile(String folderPath, MegaNode parent, StorageFile entry, String filePath, ProgressListener2 listener) throws RemoteException {
        var latch = new SignalLatch();
        final var errorRef = new AtomicReference<MegaError>();
        final var userCancelRef = new AtomicReference<UserCancelException>();
        // Progress runs from 0 to the source length; downloadFile builds the same tracker with
        // true as the first argument.
        var progressMonitor = new TransferProgressTracker(false, 0, entry.length(), listener);

        // lastModified is in milliseconds and the SDK takes seconds: 1700000000123 ms becomes
        // 1700000000.
        api.startUpload(filePath, parent, entry.lastModified()/1000, new MegaTransferListenerInterface() {
            @Override
            public void onTransferStart(MegaApiJava megaApiJava, MegaTransfer megaTransfer) {}

            @Override
            public void onTransferTemporaryError(MegaApiJava megaApiJava, MegaTransfer megaTransfer, MegaError megaError) {
                FileLogger.debug("MegaConnection.uploadFile: onTransferTemporaryError {} ({})", megaError.getErrorString(), megaError.getErrorCode());
                // Over-quota and general failure are treated as final, so the transfer is
                // cancelled and the error is kept. Any other temporary error is only logged.
                if (megaError.getErrorCode() == MegaError.API_EOVERQUOTA || megaError.getErrorCode() == MegaError.API_EFAILED) {
                    api.cancelTransfer(megaTransfer);
                    errorRef.set(megaError); // non-recoverable error
                }
            }

            @Override
            public boolean onTransferData(MegaApiJava megaApiJava, MegaTransfer megaTransfer, byte[] buffer) {
                return false;
            }

            @Override
            public void onTransferUpdate(MegaApiJava megaApiJava, MegaTransfer megaTransfer) {
                long transferred = megaTransfer.getTransferredBytes();
                FileLogger.debug("MegaConnection.uploadFile: onTransferUpdate {} {} bytes", megaTransfer.getFileName(), transferred);
                // The tracker throws UserCancelException when the user stops the job; the transfer
                // is cancelled and the exception is kept so the caller sees a cancel rather than
                // an SDK error.
                try {
                    progressMonitor.update(transferred);
                } catch (UserCancelException e) {
                    api.cancelTransfer(megaTransfer);
                    userCancelRef.set(e);
                }
            }

            @Override
            public void onTransferFinish(MegaApiJava megaApiJava, MegaTransfer megaTransfer, MegaError megaError) {
                FileLogger.debug("MegaConnection.uploadFile: onTransferFinish {} ({})", megaError.getErrorString(), megaError.getErrorCode());
                // compareAndSet keeps the first error, so a final error recorded in
                // onTransferTemporaryError is not replaced by the error the cancellation produces
                // at finish.
                if (megaError.getErrorCode() != MegaError.API_OK) errorRef.compareAndSet(null, megaError);
                latch.signal();
            }
        });

        latch.await();

        var megaError = errorRef.get();
        if (megaError != null) {
            FileLogger.error("Upload failed {}: {} ({})", entry.getRawPath(), megaError.getErrorString(), megaError.getErrorCode());
            // Within the error branch, a recorded user cancel takes precedence over the SDK error
            // text.
            if (userCancelRef.get() != null) throw new RemoteException(userCancelRef.get());
            throw new RemoteException("Upload failed " + entry.getRawPath() + ": " + megaError.getErrorString() + "(" + megaError.getErrorCode() + ")");
        }

        // The entry is looked up under the source's name in the target folder, so a temporary
        // copy's path does not affect the name that is looked up.
        var filename = new File(folderPath, entry.getName()).getPath();
        return lookupFile(filename);
    }

    @SneakyThrows
    public synchronized void fetchNodes() {
        FileLogger.debug("MegaConnection.fetchNodes");

        final var errorRef = new AtomicReference<MegaError>();
        final var requestActive = new AtomicBoolean(false);

        int retry = 3;
        do {
            var startTime = System.currentTimeMillis();
            var latch = new SignalLatch();
            // Cleared on each attempt so that an error from the previous attempt cannot decide the
            // next one.
            errorRef.set(null);
            api.fetchNodes(new MegaRequestListener() {
                @Override
                public void onRequestStart(MegaApiJava megaApiJava, MegaRequest megaRequest) {
                    FileLogger.debug("MegaConnection.fetchNodes: onRequestStart");
                    requestActive.set(true);
                }

                @Override
                public void onRequestUpdate(MegaApiJava megaApiJava, MegaRequest megaRequest) {
                    requestActive.set(true);
                    if (megaRequest.getTotalBytes() > 0) {
                        // Used only for the log line: 50 of 200 bytes gives 25, and results above
                        // 99 or below 0 are logged as 100.
                        long progress = (megaRequest.getTransferredBytes() * 100 / megaRequest.getTotalBytes());
                        if (progress > 99 || progress < 0) progress = 100;
                        FileLogger.debug("MegaConnection.fetchNodes: onRequestUpdate {}/{} bytes {}%", megaRequest.getTransferredBytes(),
                            megaRequest.getTotalBytes(), progress);
                    } else {
                        FileLogger.debug("MegaConnection.fetchNodes: onRequestUpdate {} bytes so far", megaRequest.getTransferredBytes());
                    }
                }

                @Override
                public void onRequestFinish(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                    // Finish also marks activity, so the wait loop below makes one more pass
                    // before it exits.
                    requestActive.set(true);
                    FileLogger.debug("MegaConnection.fetchNodes: onRequestFinish {}/{} bytes, {} ({}), {} ms",
                        megaRequest.getTransferredBytes(), megaRequest.getTotalBytes(),
                        megaError.getErrorString(), megaError.getErrorCode(), (System.currentTimeMillis() - startTime));
                    errorRef.set(megaError);
                    latch.signal();
                }

                @Override
                public void onRequestTemporaryError(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                    FileLogger.debug("MegaConnection.fetchNodes: onRequestTemporaryError {} ({})", megaError.getErrorString(), megaError.getErrorCode());
                    requestActive.set(true);
                }
            });

            do {
                // Each wait lasts up to 120 s. The loop repeats while any callback has set
                // requestActive since the last check, so a fetch that keeps reporting updates is
                // waited on past 120 s, and waiting ends after a pass with no callbacks.
                latch.awaitMillis(120000L);
            } while (requestActive.compareAndSet(true, false)); // keep waiting while the request still reports activity

            var megaError = errorRef.get();
            // The loop stops on a timeout (null), on any code other than a bad session id
            // (including OK), or when the retries run out. With retry starting at 3, a bad session
            // id three times in a row gives three requests and two sleeps, and the third decrement
            // reaches 0.
            if (megaError == null || megaError.getErrorCode() != MegaError.API_ESID || --retry <= 0) break;

            var megaErrorMsg = megaError.getErrorString() + " (" + megaError.getErrorCode() + ")";
            FileLogger.debug("MegaConnection.fetchNodes failed: {}, sleep then retry...", megaErrorMsg);
            try {
                // An interrupt only cuts the pause short; the next attempt still runs.
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                // nothing
            }
        } while (true);

        var megaError = errorRef.get();
        // A null error here means no finish callback arrived in any wait window.
        if (megaError == null) throw new RemoteException("Request timeout, no response from server");
        if (megaError.getErrorCode() != MegaError.API_OK) {
            var megaErrorMsg = megaError.getErrorString() + " (" + megaError.getErrorCode() + ")";
            FileLogger.error("MegaConnection.fetchNodes failed: {}", megaErrorMsg);
            // A bad session id that survives the retries logs out and clears the stored token,
            // unless the marker file checked by shouldDeauthenticate exists. It is then reported
            // as an auth failure instead of a plain remote error.
            if (megaError.getErrorCode() == MegaError.API_ESID && shouldDeauthenticate()) {
                // session is invalid
                FileLogger.debug("MegaConnection.fetchNodes: deauthenticate");
                disconnect();
                throw new AuthRemoteException(megaErrorMsg);
            } else {
                throw new RemoteException(megaErrorMsg);
            }
        }
    }

    private List<MegaNodeEntry> listSharedWithMe(boolean foldersOnly) {
        FileLogger.debug("MegaConnection.fetchSharedWithMeEntries: foldersOnly: {}", foldersOnly);

        var inShares = api.getInShares();
        // Incoming shares are listed with "/" as their parent path.
        List<MegaNodeEntry> tree = buildEntries("/", inShares, foldersOnly);

        return tree;
    }

    @Override
    public List<MegaNodeEntry> listFiles(String parentPath, boolean foldersOnly) {
        FileLogger.debug("MegaConnection.listEntries: path: {}, foldersOnly: {}", parentPath, foldersOnly);

        List<MegaNodeEntry> tree = null;
        // Loads the node tree lazily; fetchNodes throws through @SneakyThrows if loading fails.
        if (!api.isFilesystemAvailable()) fetchNodes();

        // The shared root is addressed as "/" plus the root's name plus ":", so a root named X is
        // listed at "/X:".
        if (parentPath.equals("/" + FolderPairRegistry.PathUtils.getSharedWithMeRoot().getName() + ":")) {
            // shared root
            tree=  listSharedWithMe(foldersOnly);
        } else {
            var parent = findNode(parentPath);
            // An unresolved parent leaves tree null, so callers get null rather than an empty
            // list.
            if (parent != null) {
                var folders = api.getChildren(parent);
                tree = buildEntries(parentPath, folders, foldersOnly);
            }
        }

        return tree;
    }

    /**
     * Builds one entry per case-insensitive name, keeping the most recently modified node.
     * megaNodeMap holds either a single node or, once a name repeats, a list of every node with
     * that name, and only those lists are logged as duplicates. Example: "Report.txt" with mtime
     * 100 and "report.txt" with mtime 200 produce one entry for the second, and both are logged as
     * duplicates.
     */
    private List<MegaNodeEntry> buildEntries(String parentPath, ArrayList<MegaNode> folders, boolean foldersOnly) {
        var treeMap = new HashMap<String, MegaNodeEntry>(folders.size());
        var megaNodeMap = new HashMap<String, Object>(folders.size());
        for (MegaNode node : folders) {
            logNode(node);

            var nameKey = node.getName().toLowerCase();

            Object dupNames = megaNodeMap.get(nameKey);
            if (dupNames == null) {
                megaNodeMap.put(nameKey, node);
            } else {
                ArrayList<MegaNode> nodeList;
                if (dupNames instanceof MegaNode) {
                    nodeList = new ArrayList<MegaNode>();
                    nodeList.add((MegaNode) dupNames);
                    megaNodeMap.put(nameKey, nodeList);
                } else {
                    nodeList = (ArrayList<MegaNode>) dupNames;
                }
                nodeList.add(node);
            }

            // Grouping runs before this filter, so when foldersOnly is set a file and a folder
            // with the same name are still logged as duplicates, while only the folder is
            // returned.
            if (foldersOnly && !node.isFolder()) continue;

            var treeEntry = MegaNodeEntry.factory.fromNode(parentPath, node, getCrc(node));
            var existingEntry = treeMap.get(nameKey);
            // Strict comparison: when modification times are equal, the node seen first is kept.
            if (existingEntry == null || existingEntry.getModifiedTime() < treeEntry.getModifiedTime()) {
                // associate the name to the entry that was modified last
                treeMap.put(nameKey, treeEntry);
            }
        }

        // print duplicate names if any
        for (var dupName : megaNodeMap.keySet()) {
            var dupNames = megaNodeMap.get(dupName);
            if (dupNames instanceof MegaNode) continue;

            FileLogger.warn("Duplicate name (lower-cased): {}", dupName);
            ArrayList<MegaNode> nodeList = (ArrayList<MegaNode>) dupNames;
            for (MegaNode node : nodeList) {
                var handle = node.getHandle();
                var isFolder = node.isFolder();
                var size = node.isFile() ? node.getSize() : 0;
                var crc = getCrc(node);
                // Node times are in seconds, hence the factor of 1000 for Date.
                long modDate = node.getModificationTime();
                FileLogger.warn("    ==> {}, handle: {}, s: {}, crc: {}, mod: {}, folder: {}",
                    node.getName(), handle, size, crc, new Date(modDate * 1000L), isFolder);
            }
        }

        // Order follows the HashMap, not the order returned by the SDK.
        var folderList = new ArrayList<MegaNodeEntry>(treeMap.values());
        return folderList;
    }

    private void logNode(MegaNode node) {
        var handle = node.getHandle();
        var name = node.getName();
        var isFolder = node.isFolder();
        var size = node.isFile() ? node.getSize() : 0;
        var crc = getCrc(node);
        var created = node.getCreationTime();
        var lastmod = node.getModificationTime();

        FileLogger.verbose("==> {}, handle: {}, s: {}, crc: {}, created: {}, lastmod: {}, folder: {}",
            name, handle, size, crc, new Date(created * 1000L), new Date(lastmod * 1000L), isFolder);
    }

    /**
     * Takes the CRC part of the SDK fingerprint; this is the value handed to
     * MegaNodeEntry.factory.fromNode for each entry.
     */
    private String getCrc(MegaNode node) {
        var fp = api.getFingerprint(node);
        return api.getCRCFromFingerprint(fp);
    }

    private MegaNode findNode(String path) {
        if (FolderPairRegistry.PathUtils.isSharedWithMePath(path)) {
            // For "/X:Docs" the only slash is at index 0, so it is matched against the incoming
            // shares as "/X:" plus each share name.
            if (path.lastIndexOf("/") == 0) { // top level of the shared root
                List<MegaNode> nodeList = api.getInShares();
                for (MegaNode node : nodeList) {
                    String nodePath = "/" + FolderPairRegistry.PathUtils.getSharedWithMeRoot().getName() + ":" + node.getName();
                    if (nodePath.equals(path)) return node;
                }
                return null;
            }
            // deeper in a shared folder: resolve the parent, then look up the child by name

            File file = new File(path);
            String parentPath = file.getParent();
            String nodeName = file.getName();
            var parent = findNode(parentPath);
            if (parent == null) return null;

            List<MegaNode> nodeList = api.getChildren(parent);
            for (MegaNode node : nodeList) {
                // Matching is exact and case-sensitive, and the first child with that name wins,
                // unlike buildEntries, which picks the newest among case variants.
                if (nodeName.equals(node.getName())) return node;
            }

            return null;
        }

        // other paths are resolved directly by the SDK
        return api.getNodeByPath(path);
    }

    @Override
    public MegaNodeEntry lookupFile(String filePath) {
        FileLogger.debug("MegaConnection.getEntryMetadata: path: {}", filePath);

        String parentPath = "";
        if (!api.isFilesystemAvailable()) fetchNodes();
        var file = new File(filePath);
        // getParent returns null for a path with no parent, such as "/", and the next line turns
        // that into an empty parent path.
        if (file != null) parentPath = file.getParent();
        if (parentPath == null) parentPath = "";

        MegaNode node = findNode(filePath);
        if (node == null) return null;

        logNode(node);
        var megaEntry = MegaNodeEntry.factory.fromNode(parentPath, node, getCrc(node));
        return megaEntry;
    }

    @Override
    public List<FolderPairRegistry> getRootFolders() {
        // Loads the node tree, then returns the same two fixed roots whatever the account holds:
        // the default root and the shared-with-me root.
        fetchNodes();

        List<FolderPairRegistry> roots = new ArrayList<>(2);
        roots.add(FolderPairRegistry.PathUtils.defaultRoot());
        roots.add(FolderPairRegistry.PathUtils.getSharedWithMeRoot());
        return roots;
    }

    @Override
    public void removeFile(String path) throws NonFatalRemoteException {
        FileLogger.debug("MegaConnection.deleteEntry: {}", path);

        // Deletion moves the node to the rubbish node instead of removing it permanently.
        MegaNode rubbish = api.getRubbishNode();

        MegaNode node = findNode(path);
        // A missing node counts as already deleted, so the method returns without error.
        if (node == null) {
            FileLogger.warn("{} does not exist in MEGA, nothing to delete", path);
            return;
        }

        // Anything below full access is rejected as non-fatal, so the sync can carry on with other
        // files.
        if (api.getAccess(node) < MegaShare.ACCESS_FULL) {
            throw new NonFatalRemoteException("User does not have permission to delete " + path);
        }

        var latch = new SignalLatch();
        final var errorRef = new AtomicReference<MegaError>();

        api.moveNode(node, rubbish, new MegaRequestListener() {
            @Override
            public void onRequestFinish(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                if (megaError.getErrorCode() != MegaError.API_OK) errorRef.set(megaError);
                latch.signal();
            }
        });

        latch.await();

        var megaError = errorRef.get();
        if (megaError != null) {
            FileLogger.error("Can't delete {}: {} ({})", path, megaError.getErrorString(), megaError.getErrorCode());
            throw new NonFatalRemoteException("Can't delete " + path + ": " + megaError.getErrorString() + "(" + megaError.getErrorCode() + ")");
        }
    }

    @Override
    public boolean supportsSync() {
        // fastLogin is tried only while not logged in, but the result comes from the stored
        // credentials, not from whether fastLogin succeeded.
        if (!loggedIn) loggedIn = fastLogin();

        return isSessionValid();
    }

    @Override
    public void disconnect() {
        // fetchNodes and fastLogin call this after a confirmed bad session id; the token is
        // cleared and saved so the account no longer reports the old session.
        api.logout();
        getAccount().clearAuthToken();
        getAccount().save();
    }

    @SneakyThrows
    public MegaRawAccount getRawAccount() {
        FileLogger.debug("MegaConnection.getRawAccount");

        if (!loggedIn) loggedIn = fastLogin();
        if (!api.isFilesystemAvailable()) fetchNodes();

        var user = api.getMyUser();
        if (user == null) throw new RemoteException("getMyUser() returns null");
        if (TextUtils.isEmpty(user.getEmail())) throw new RemoteException("getMyUser() returns empty email");

        AtomicReference<MegaAccountDetails> accountDetailsRef;
        AtomicReference<String> firstNameRef, lastNameRef;

        final var errorRef = new AtomicReference<MegaError>();

        var latch = new SignalLatch();
        accountDetailsRef = new AtomicReference<>();
        api.getAccountDetails(new MegaRequestListener() {
            @Override
            public void onRequestFinish(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                if (megaError.getErrorCode() != MegaError.API_OK) {
                    errorRef.set(megaError);
                } else {
                    errorRef.set(null);
                    accountDetailsRef.set(megaRequest.getMegaAccountDetails());
                }
                latch.signal();
            }
        });

        latch.await();

        var megaError = errorRef.get();
        if (megaError != null) {
            FileLogger.error("getAccountDetails failed: {} ({})", megaError.getErrorString(), megaError.getErrorCode());
            throw new RemoteException(megaError.getErrorString() + "(" + megaError.getErrorCode() + ")");
        }

        // Get the first name
        var firstNameLatch = new SignalLatch();
        firstNameRef = new AtomicReference<>();
        api.getUserAttribute(user, MegaApiJava.USER_ATTR_FIRSTNAME, new MegaRequestListener() {
            @Override
            public void onRequestFinish(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                if (megaError.getErrorCode() != MegaError.API_OK) {
                    errorRef.set(megaError);
                } else {
                    errorRef.set(null);
                    firstNameRef.set(megaRequest.getText());
                }
                firstNameLatch.signal();
            }
        });
        firstNameLatch.await();

        megaError = errorRef.get();
        if (megaError != null) {
            FileLogger.error("getUserAttribute(USER_ATTR_FIRSTNAME) failed: {} ({})", megaError.getErrorString(), megaError.getErrorCode());
        }

        // Get the last name
        var lastNameLatch = new SignalLatch();
        lastNameRef = new AtomicReference<>();
        api.getUserAttribute(user, MegaApiJava.USER_ATTR_LASTNAME, new MegaRequestListener() {
            @Override
            public void onRequestFinish(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                if (megaError.getErrorCode() != MegaError.API_OK) {
                    errorRef.set(megaError);
                } else {
                    errorRef.set(null);
                    lastNameRef.set(megaRequest.getText());
                }
                lastNameLatch.signal();
            }
        });
        lastNameLatch.await();

        megaError = errorRef.get();
        if (megaError != null) {
            FileLogger.error("getUserAttribute(USER_ATTR_LASTNAME) failed: {} ({})", megaError.getErrorString(), megaError.getErrorCode());
        }

        var acct = new MegaRawAccount();
        acct.handle = user.getHandle();
        acct.email = user.getEmail();
        acct.firstName = firstNameRef.get();
        acct.lastName = lastNameRef.get();
        // accountDetailsRef is set whenever the details request returned OK, and a non-OK result
        // has already thrown above.
        acct.storageMax = accountDetailsRef.get().getStorageMax();
        acct.storageUsed = accountDetailsRef.get().getStorageUsed();

        return acct;
    }

    public boolean supportsModifiedTime() {
        return true;
    }

    public boolean isSessionValid() {
        // Validity depends only on the stored account credentials; this method makes no SDK call.
        return getAccount().hasCredentials();
    }

    @Override
    public StorageAccount getAccount() {
        return session;
    }

    @Override
    public File downloadFile(RemoteFileInfo remoteEntry, File localFile, ProgressListener2 listener) throws RemoteException {
        FileLogger.debug("MegaConnection.downloadFile {} (handle {}, hash {})", remoteEntry.getPath(), ((MegaNodeEntry) remoteEntry).getHandle(), ((MegaNodeEntry) remoteEntry).getHash());
        checkName(remoteEntry.getName());

        MegaNode node = api.getNodeByHandle(((MegaNodeEntry) remoteEntry).getHandle());
        if (node == null) {
            throw new NonFatalRemoteException("Can't find node for " + remoteEntry.getPath());
        }

        SignalLatch latch = new SignalLatch();
        final AtomicReference<MegaError> errorRef = new AtomicReference<MegaError>();
        final AtomicReference<UserCancelException> userCancelRef = new AtomicReference<>();
        // The expected total comes from the node size, not from the remote entry.
        var progressMonitor = new TransferProgressTracker(true, 0, node.getSize(), listener);

        api.startDownload(node, localFile.getPath(), new MegaTransferListenerInterface() {
            @Override
            public void onTransferStart(MegaApiJava megaApiJava, MegaTransfer megaTransfer) {
                FileLogger.debug("MegaConnection.downloadFile: onTransferStart");
            }

            @Override
            public void onTransferUpdate(MegaApiJava megaApiJava, MegaTransfer megaTransfer) {
                long transferred = megaTransfer.getTransferredBytes();
                FileLogger.debug("MegaConnection.downloadFile: onTransferUpdate {} {} bytes", megaTransfer.getFileName(), transferred);
                try {
                    progressMonitor.update(transferred);
                } catch (UserCancelException e) {
                    api.cancelTransfer(megaTransfer);
                    userCancelRef.set(e);
                }
            }

            @Override
            public void onTransferFinish(MegaApiJava megaApiJava, MegaTransfer megaTransfer, MegaError megaError) {
                FileLogger.debug("MegaConnection.downloadFile: onTransferFinish {} ({})", megaError.getErrorString(), megaError.getErrorCode());
                // As in the upload, only the first error is kept, so a final temporary error or
                // the cancel result is not overwritten.
                if (megaError.getErrorCode() != MegaError.API_OK) errorRef.compareAndSet(null, megaError);
                latch.signal();
            }

            @Override
            public void onTransferTemporaryError(MegaApiJava megaApiJava, MegaTransfer megaTransfer, MegaError megaError) {
                FileLogger.debug("MegaConnection.downloadFile: onTransferTemporaryError {} ({})", megaError.getErrorString(), megaError.getErrorCode());
                if (megaError.getErrorCode() == MegaError.API_EOVERQUOTA || megaError.getErrorCode() == MegaError.API_EFAILED) {
                    api.cancelTransfer(megaTransfer);
                    errorRef.set(megaError); // non-recoverable error
                }
            }

            @Override
            public boolean onTransferData(MegaApiJava megaApiJava, MegaTransfer megaTransfer, byte[] bytes) {
                return false;
            }
        });

        latch.await();

        MegaError megaError = errorRef.get();
        if (megaError != null) {
            FileLogger.error("Download failed {}: {} ({})", remoteEntry.getPath(), megaError.getErrorString(), megaError.getErrorCode());
            if (userCancelRef.get() != null) throw new RemoteException(userCancelRef.get());
            // Blocked and key errors are non-fatal, so only this file is skipped; every other
            // error is raised as a plain RemoteException.
            if (megaError.getErrorCode() == MegaError.API_EBLOCKED || megaError.getErrorCode() == MegaError.API_EKEY) {
                throw new NonFatalRemoteException("Download failed " + remoteEntry.getPath() + ": " + megaError.getErrorString() + "(" + megaError.getErrorCode() + ")");
            }
            throw new RemoteException("Download failed " + remoteEntry.getPath() + ": " + megaError.getErrorString() + "(" + megaError.getErrorCode() + ")");
        }

        // The same File that was passed in is returned once the transfer finishes without error.
        return localFile;
    }

    @SneakyThrows
    @Override
    public RemoteFileInfo uploadFile(RemoteFileInfo remoteFolder, StorageFile src, RemoteFileInfo dast, ProgressListener2 listener) throws NonFatalRemoteException {
        String remoteFolderPath = remoteFolder.getPath();
        checkName(src.getName());

        MegaNodeEntry folder = lookupFile(remoteFolderPath);
        if (folder == null) {
            folder = createFolder(remoteFolderPath);
        }
        MegaNode parent = findNode(remoteFolderPath);

        var accessLevel = api.getAccess(parent);
        // Read-only access rejects the upload. Access between read and full allows only new names;
        // a file that already exists under the same name is refused rather than overwritten.
        if (accessLevel == MegaShare.ACCESS_READ) {
            throw new NonFatalRemoteException("User does not have permission to write to folder " + remoteFolderPath);
        } else if (accessLevel < MegaShare.ACCESS_FULL) {
            var remoteFilePath = new File(remoteFolderPath, src.getName()).getPath();
            RemoteFileInfo remoteEntry = lookupFile(remoteFilePath);
            if (remoteEntry != null) {
                throw new NonFatalRemoteException("User does not have permission to overwrite files in folder " + remoteFolderPath);
            }
        }

        String filePath = src.getRawPath();
        var file = new File(filePath);
        // Readable paths are uploaded directly, with no copy.
        if (file.canRead()) {
            return uploadFile(remoteFolderPath, parent, src, filePath, listener);
        }

        // can't read it directly: copy the file to a temp file, upload the temp file and delete it
        var tmpDir = AppUtils.INSTANCE.findWritableSdCardCache();
        if (tmpDir == null) tmpDir = AppUtils.INSTANCE.getExternalCacheDir();

        var tmpFile = new File(tmpDir, file.getName());
        try {
            AppUtils.INSTANCE.copyDocumentToFile(src, tmpFile);
            return uploadFile(remoteFolderPath, parent, src, tmpFile.getPath(), listener);
        } catch (IOException e) {
            throw new RemoteException("Can't make temp file for " + src.getRawPath(), e);
        } finally {
            // Runs whether the upload succeeds or throws; the inner upload has already blocked
            // until the transfer finished, so the copy is no longer needed.
            tmpFile.delete();
        }
    }

    @Override
    public String toRemotePath(StorageFile localEntry) {
        // Files map to their length and the SDK's CRC of the local file joined by a colon, for
        // example a 1024-byte file gives "1024:" followed by that CRC. Folders give null.
        if (localEntry.isFile()) {
            return localEntry.length() + ":" + api.getCRC(localEntry.getRawPath());
        }
        return null;
    }

    private void checkName(String filename) throws NonFatalRemoteException {
        // A name like " a", "a " or "a." is rejected, while ".a" passes because only a trailing
        // dot is checked. The failure is non-fatal, so only that item is skipped.
        if (filename.startsWith(" ") || filename.endsWith(" ") || filename.endsWith(".") ||
            filename.contains("\\") || filename.contains("/") || filename.contains(":") || filename.contains("?") ||
            filename.contains("\"") || filename.contains("<") || filename.contains(">") || filename.contains("|") ||
            filename.contains("*")
        ) {
            throw new NonFatalRemoteException(filename + ": file and folder names must not start or end with . or space, and must not contain any of the following characters: \\ / : ? \" < > | *");
        }
    }

    @Override
    public boolean isConnected() {
        // Same test as isSessionValid: no network request is made.
        return isSessionValid();
    }

    @Override
    public long getUsedQuota() {
        // Always returns -1. The call also reloads the node tree.
        fetchNodes();
        return -1;
    }

    @Override
    public void prepareSync(SyncMode syncMode) {
        // Reloads the node tree before each sync so that lookups see the current remote state.
        fetchNodes();
    }

    @Override
    public void onSyncFinished(SyncMode syncMode) {}

    public void setListener(MegaRequestListenerInterface listener) {
        // Adds a listener that the SDK notifies for its requests in addition to the per-request
        // listeners used in this class.
        api.addRequestListener(listener);
    }

    @SneakyThrows
    public void login(String email, String password, String mfaCode) {
        FileLogger.debug("MegaConnection.login: email={}, password=[redacted], mfaCode={}", email, mfaCode);

        var latch = new SignalLatch();
        var sessionRef = new AtomicReference<String>();
        var errorRef = new AtomicReference<MegaError>();

        MegaRequestListener listener = new MegaRequestListener() {
            @Override
            public void onRequestFinish(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                if (megaError.getErrorCode() != MegaError.API_OK) {
                    errorRef.set(megaError);
                } else {
                    var session = api.dumpSession();
                    sessionRef.set(session);
                }
                latch.signal();
            }

            @Override
            public void onRequestTemporaryError(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                FileLogger.debug("MegaConnection.login: onRequestTemporaryError: {} ({})", megaError.getErrorString(), megaError.getErrorCode());
            }
        };

        if (mfaCode != null) {
            api.multiFactorAuthLogin(email, password, mfaCode, listener);
        } else {
            api.login(email, password, listener);
        }

        latch.await();

        var megaError = errorRef.get();
        if (megaError != null) {
            FileLogger.error("MegaConnection.login: can't login email={}, password=[redacted] {} ({})", email, megaError.getErrorString(), megaError.getErrorCode());
            // A missing second factor gets its own exception, so the caller can ask for a code and
            // call login again with it.
            if (megaError.getErrorCode() == MegaError.API_EMFAREQUIRED) {
                throw new MultiFactorAuthRequiredException(megaError.getErrorString() + "(" + megaError.getErrorCode() + ")");
            }
            throw new RemoteException(megaError.getErrorString() + "(" + megaError.getErrorCode() + ")");
        }

        var session = sessionRef.get();
        if (session == null) {
            FileLogger.error("MegaConnection.login: can't login email={}, password=[redacted] => null session", email);
            throw new RemoteException("Can't login " + email + ", null session");
        }

        getAccount().setSessionKey(session);
        loggedIn = true;
    }

    private boolean fastLogin() {
        // Reuses the stored session key and returns true only when the SDK accepts it and a new
        // session can be dumped, which then replaces the stored key. A missing key returns false
        // at once.
        FileLogger.debug("MegaConnection.fastLogin");

        String session = getAccount().getSessionKey();
        if (session == null) return false;

        int retry = 3;
        var sessionRef = new AtomicReference<String>();
        var errorRef = new AtomicReference<MegaError>();
        do {
            var latch = new SignalLatch();
            errorRef.set(null);

            api.fastLogin(session, new MegaRequestListener() {
                @Override
                public void onRequestFinish(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                    errorRef.set(megaError);
                    if (megaError.getErrorCode() == MegaError.API_OK) {
                        var newSession = api.dumpSession();
                        sessionRef.set(newSession);
                    }
                    latch.signal();
                }

                @Override
                public void onRequestTemporaryError(MegaApiJava megaApiJava, MegaRequest megaRequest, MegaError megaError) {
                    FileLogger.debug("MegaConnection.fastLogin: onRequestTemporaryError: {} ({})", megaError.getErrorString(), megaError.getErrorCode());
                }
            });

            // Each attempt waits at most 10 s. On timeout errorRef stays null, which ends the loop
            // and makes the method return false.
            latch.awaitMillis(10000);

            var megaError = errorRef.get();
            // The same retry rule as fetchNodes: only a bad session id is retried, with up to
            // three attempts and two 5 s pauses.
            if (megaError == null || megaError.getErrorCode() != MegaError.API_ESID || --retry <= 0) break;

            var megaErrorMsg = megaError.getErrorString() + " (" + megaError.getErrorCode() + ")";
            FileLogger.debug("MegaConnection.fastLogin failed: {}, sleep then retry...", megaErrorMsg);
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                // nothing
            }
        } while(true);

        var megaError = errorRef.get();
        if (megaError == null) {
            FileLogger.debug("MegaConnection.fastLogin: request timeout, no response from server");
            return false;
        }

        if (megaError.getErrorCode() != MegaError.API_OK) {
            // Only the first six characters of the session key are logged.
            FileLogger.error("MegaConnection.fastLogin: can't fastLogin sessionKey={}... {} ({})", session.substring(0, 6), megaError.getErrorString(), megaError.getErrorCode());
            // As in fetchNodes, a confirmed bad session id logs out unless the marker file exists,
            // but here the method only returns false and throws nothing.
            if (megaError.getErrorCode() == MegaError.API_ESID && shouldDeauthenticate()) {
                // session is invalid
                FileLogger.debug("MegaConnection.fastLogin: deauthenticate");
                disconnect();
            }
            return false;
        }

        var newSession = sessionRef.get();
        if (newSession == null) {
            FileLogger.error("MegaConnection.fastLogin: can't fastLogin sessionKey={}...", session.substring(0, 6));
            return false;
        }

        getAccount().setSessionKey(newSession);
        return true;
    }

    private boolean shouldDeauthenticate() {
        // a marker file on external storage disables logout on a bad session id
        File f = new File(Environment.getExternalStorageDirectory(), "megasync.dont-logout-on-bad-sid");
        // Returns true when the marker file is absent, which is when fetchNodes and fastLogin are
        // allowed to disconnect.
        return !f.exists();
    }
}
