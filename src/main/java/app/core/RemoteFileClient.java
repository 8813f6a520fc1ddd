/*
 * Base for clients of remote file storage. Subclasses supply connection, lookup, listing,
 * transfer, removal and folder creation. This class builds convenience lookups on lookupFile,
 * deletion on removeFile, and cache cleanup on getAccount, and leaves the sync hooks and quota as
 * overridable defaults. getDisplayPath formats paths with a bracketed root name, and openFolder
 * creates missing folder chains through a caller-supplied FolderMaker.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.text.TextUtils;

import com.hierynomus.protocol.transport.TransportException;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;

import java.io.File;
import java.net.UnknownHostException;
import java.util.List;

public abstract class RemoteFileClient {
    public abstract RemoteAccount getAccount();

    /**
     * Default: a single root, the one from PathUtils.defaultRoot().
     */
    public List getRootFolders() throws AuthRemoteException {
        return kotlin.collections.CollectionsKt.listOf(FolderPairRegistry.PathUtils.defaultRoot());
    }

    /**
     * Passes the lookupFile result straight through, including null.
     */
    public RemoteFileInfo findFile(String remotePath) throws AuthRemoteException, NonFatalRemoteException {
        return lookupFile(remotePath);
    }

    public RemoteFileInfo requireFile(String remotePath) throws AuthRemoteException, NonFatalRemoteException {
        return lookupFile(remotePath);
    }

    /**
     * Returns a hit only if it is a directory; a plain file at that path yields null.
     */
    public RemoteFileInfo findExistingFile(String remotePath) throws AuthRemoteException, NonFatalRemoteException {
        RemoteFileInfo file = lookupFile(remotePath);
        return (file != null && file.isDirectory()) ? file : null;
    }

    /**
     * Same filter, but it goes through findFile, so a subclass override of findFile applies.
     */
    public RemoteFileInfo findFileIfExists(String remotePath) throws AuthRemoteException, NonFatalRemoteException {
        RemoteFileInfo file = findFile(remotePath);
        return (file != null && file.isDirectory()) ? file : null;
    }

    public void prepareSync(SyncMode syncMode) throws TransportException, RemoteException, UnknownHostException {
    }

    public void onSyncFinished(SyncMode syncMode) {
    }

    /**
     * Removes cached entries keyed by the account id; getAccount must not return null here.
     */
    public void delete() {
        RemoteEntryCache.factory.deleteCacheFiles(getAccount().getAccountId());
    }

    public void deleteFile(String remotePath) throws RemoteException {
        removeFile(remotePath);
    }

    /**
     * -1 is the default for clients that report no quota.
     */
    public long getUsedQuota() throws RemoteException {
        return -1L;
    }

    /**
     * The per-path value falls back to the account-wide figure.
     */
    public long getUsedQuotaFor(String remotePath) throws RemoteException {
        return getUsedQuota();
    }

    /**
     * Default null: the client gives no remote path for a local file.
     */
    public String toRemotePath(StorageFile localFile) {
        return null;
    }

    /**
     * If getRelativePath leaves the path unchanged, there is no root prefix: "/" gives "[label]"
     * and "/docs" stays "/docs". Otherwise, for a root named "Drive", a relative "/" gives
     * "[Drive]" and "/a" gives "[Drive]/a".
     */
    public final String getDisplayPath(String path) {
        final FolderPairRegistry.RootNames pathUtils = FolderPairRegistry.PathUtils;
        FolderPairRegistry rootFolder = pathUtils.fromPath(path);
        String relativePath = pathUtils.getRelativePath(path);
        if (TextUtils.equals(path, relativePath)) {
            // path carries no root prefix
            if ("/".equals(relativePath)) {
                // AppContext must already hold a context here.
                String rootName = AppContext.get().getString(hasCustomRootLabel() ? StringResources.customRootLabel : StringResources.rootLabel);
                return '[' + rootName + ']';
            } else {
                return relativePath;
            }
        } else {
            return "[" + rootFolder.getName() + ']' + ("/".equals(relativePath) ? "" : relativePath);
        }
    }

    /**
     * Override to return true to show StringResources.customRootLabel instead of rootLabel.
     */
    public boolean hasCustomRootLabel() {
        return false;
    }

    public abstract boolean supportsSync();

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract List listFiles(String remotePath, boolean recursive) throws RemoteException;

    public abstract RemoteFileInfo openFile(String remotePath) throws RemoteException;

    public abstract RemoteFileInfo lookupFile(String remotePath) throws AuthRemoteException, NonFatalRemoteException;

    public abstract File downloadFile(RemoteFileInfo remoteFile, File localFile, ProgressListener2 listener) throws RemoteException;

    public abstract RemoteFileInfo uploadFile(RemoteFileInfo remoteParent, StorageFile localFile, RemoteFileInfo existingRemoteFile, ProgressListener2 listener) throws RemoteException;

    public abstract void removeFile(String remotePath) throws RemoteException;

    public abstract RemoteFileInfo createFolder(String remotePath) throws RemoteException;

    /** Makes one folder whose parent folder exists. */
    protected interface FolderMaker {
        void make(String remotePath) throws RemoteException;
    }

    /**
     * Returns the folder at remotePath, creating it and any missing parent folder with maker.
     */
    protected RemoteFileInfo openFolder(String remotePath, FolderMaker maker) throws RemoteException {
        RemoteFileInfo existing = lookupFile(remotePath);
        if (existing != null) {
            if (existing.isDirectory())
                return existing;
            throw new RemoteException(remotePath + " already exists and is not a folder");
        }
        // File.getParent gives "/a" for "/a/b" and null for "/" or a bare name, which cannot be
        // created.
        String parent = new File(remotePath).getParent();
        if (parent == null)
            throw new RemoteException("Cannot create folder " + remotePath);
        // Recursion climbs to the nearest existing ancestor, so folders are created top-down, one
        // level per call.
        if (lookupFile(parent) == null)
            openFolder(parent, maker);
        maker.make(remotePath);
        // A second lookup confirms that maker really produced the folder.
        RemoteFileInfo folder = lookupFile(remotePath);
        if (folder == null)
            throw new RemoteException("Cannot create folder " + remotePath);
        return folder;
    }
}
