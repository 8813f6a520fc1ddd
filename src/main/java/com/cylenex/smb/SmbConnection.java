/*
 * Implements the remote file client for SMB servers on one cached smbj client, connection and
 * session. openSession reuses these three while the connection stays up and otherwise rebuilds
 * them together. Every file operation goes through run, which turns the account-relative path into
 * a share name and a backslash path below it, supplies the session, and maps smbj errors to remote
 * exceptions. Paths at server level have no share, so listing them asks the server service for its
 * shares over RPC. Missing items show up as null rather than as errors, and connect stores new
 * settings in the account before logging in with them.
 */
package com.cylenex.smb;

import android.content.Context;

import com.cylenex.autosync.progress.ProgressInputStream;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.util.AppContext;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msdtyp.FileTime;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileBasicInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.msfscc.fileinformation.ShareInfo;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.rapid7.client.dcerpc.mssrvs.ServerService;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import app.core.AppDependencies;
import app.core.AppUtils;
import app.core.FileLogger;
import app.core.ProgressListener2;
import app.core.RemoteFileClient;
import app.core.RemoteFileInfo;
import app.core.ShareAccount;
import app.core.StorageFile;
import app.core.StringResources;
import app.core.StringTemplate;
import kotlin.jvm.internal.Intrinsics;

/**
 * SMB2/3 connection on smbj. Remote paths are relative to the account path; the full path has the
 * layout "/share/subPath" (see SmbPaths), and "/" lists the server's shares.
 */
public final class SmbConnection extends RemoteFileClient {
    /**
     * Android context, filled by the injection in the constructor.
     */
    public Context context;

    private final ShareAccount account;
    /**
     * Client, connection and session are replaced together in openSession and cleared together in
     * disconnect.
     */
    private SMBClient client;
    private Connection connection;
    private Session session;

    public SmbConnection(ShareAccount account) {
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
        AppDependencies.inject(this);
    }

    @Override
    public ShareAccount getAccount() {
        return account;
    }

    /**
     * Opens a session with the account's credentials, or returns the open one.
     */
    private synchronized Session openSession() throws RemoteException {
        // The open session is reused only while its connection still reports connected.
        if (session != null && connection != null && connection.isConnected())
            return session;
        // Any partial or broken state is torn down before new objects are built.
        disconnect();
        try {
            client = new SMBClient();
            // "host:port" reaches a server listening on another port than 445
            String[] hostPort = account.getServer().split(":");
            // Example: 'nas:4455' connects to host 'nas' on port 4455, while 'nas' uses the
            // default port; a server string with more than one colon is passed whole.
            connection = hostPort.length == 2 ? client.connect(hostPort[0], Integer.parseInt(hostPort[1])) : client.connect(account.getServer());
            // An anonymous account logs in as guest; otherwise a null password becomes an empty
            // one, and the domain is passed as it is.
            AuthenticationContext auth = account.isAnonymous() ? AuthenticationContext.guest()
                    : new AuthenticationContext(account.getUsername(), (account.getPassword() != null ? account.getPassword() : "").toCharArray(), account.getDomain());
            session = connection.authenticate(auth);
            return session;
        } catch (SMBApiException e) {
            FileLogger.error("Can't open connection to SMB server {}", account.getServer(), e);
            disconnect();
            // These statuses mean the server rejected the credentials, so they become an
            // AuthRemoteException, and any other SMB status stays a plain RemoteException.
            if (e.getStatus() == NtStatus.STATUS_LOGON_FAILURE || e.getStatus() == NtStatus.STATUS_ACCESS_DENIED || e.getStatus() == NtStatus.STATUS_LOGON_TYPE_NOT_GRANTED)
                throw new AuthRemoteException("Cannot login as " + account.getUsername(), e);
            throw new RemoteException(e);
        } catch (Exception e) {
            FileLogger.error("Can't open connection to SMB server {}", account.getServer(), e);
            disconnect();
            throw new RemoteException(e);
        }
    }

    /**
     * Runs the operation on the share that remotePath lies in, with the path below the share.
     */
    private <T> T run(String remotePath, SessionOperation<T> operation) throws RemoteException {
        // The account path and the remote path are joined below '/' before normalizing, so
        // 'docs/sub' and 'a.txt' give '/docs/sub/a.txt', where 'docs' is the share.
        String fullPath = SmbPaths.normalizePath("/" + (account.getPath() != null ? account.getPath() : "") + "/" + remotePath);
        String subPath = SmbPaths.getSubPath(fullPath);
        try {
            // A missing sub path, for the share itself, becomes '' to address the share's root,
            // and slashes turn into the backslashes SMB uses.
            return operation.execute(openSession(), SmbPaths.getShare(fullPath), subPath != null ? subPath.replace('/', '\\') : "");
        } catch (RemoteException e) {
            // Remote errors raised inside an operation, such as a failed share listing, pass
            // through unchanged.
            throw e;
        } catch (SMBApiException e) {
            // Access denied on one path is non-fatal; other SMB statuses are not.
            if (e.getStatus() == NtStatus.STATUS_ACCESS_DENIED)
                throw new NonFatalRemoteException("Cannot access " + remotePath + ": " + e.getMessage(), e);
            throw new RemoteException(e);
        } catch (Exception e) {
            throw new RemoteException(e);
        }
    }

    /**
     * Every status that means a missing file, folder or share.
     */
    private static boolean isNotFound(SMBApiException e) {
        return e.getStatus() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND || e.getStatus() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND
                || e.getStatus() == NtStatus.STATUS_NO_SUCH_FILE || e.getStatus() == NtStatus.STATUS_BAD_NETWORK_NAME || e.getStatus() == NtStatus.STATUS_NOT_FOUND;
    }

    /**
     * Stores the connection settings in the account and opens a connection with them. Without a
     * share in the path, the server's shares must be listable.
     */
    public final void connect(String server, String path, String username, String password, String domain) throws RemoteException {
        FileLogger.debug("SmbConnection.connect: server={} path={} username={} domain={}", server, path, username, domain);
        // Disconnecting first keeps the session opened with old credentials from being reused.
        disconnect();
        account.setServer(server);
        account.setPath(path);
        account.setUsername(username);
        account.setPassword(password);
        account.setDomain(domain);
        openSession();
        // With no share in the path, the share listing must work; it throws when the server will
        // not list shares.
        if (SmbPaths.getShare(path) == null) {
            listFiles("/", true);
        } else if (lookupFile("/") == null) {
            throw new AuthRemoteException(StringTemplate.from(AppContext.get(), StringResources.remotePathNotFound)
                    .put("path", path).format().toString());
        }
    }

    /**
     * Reads the size and free space of the account's share into the account's quota.
     */
    public final void refreshAccountInfo() {
        try {
            // When the account path has no share there is nothing to measure, the result is null,
            // and the quota stays unchanged.
            ShareInfo info = run("/", (session, share, subPath) -> share == null ? null : ((DiskShare) session.connectShare(share)).getShareInformation());
            if (info != null) {
                account.setTotalQuota(info.getTotalSpace());
                // Used space is total minus free, so a total of 1000 with 300 free gives 700.
                account.setUsedQuota(info.getTotalSpace() - info.getFreeSpace());
            }
        } catch (RemoteException e) {
            FileLogger.error("SmbConnection.refreshAccountInfo: cannot read share information", e);
        }
    }

    private List<RemoteFileInfo> listShares(Session session) throws RemoteException {
        List<RemoteFileInfo> shares = new ArrayList<>();
        try {
            // The share list comes from the server service over an RPC transport on the current
            // session.
            for (NetShareInfo0 share : new ServerService(SMBTransportFactories.SRVSVC.getTransport(session)).getShares0()) {
                // administrative and IPC shares end with $
                if (!share.getNetName().endsWith("$"))
                    shares.add(SmbFileEntry.Companion.fromNetShare(share));
            }
            return shares;
        } catch (Exception e) {
            FileLogger.debug("SmbConnection.listShares: cannot list shares", e);
            // Any failure here, including RPC errors, becomes a CantListSharesAuthRemoteException.
            throw new CantListSharesAuthRemoteException("Cannot list the shares of " + account.getServer() + ": " + e.getMessage());
        }
    }

    @Override
    public List listFiles(String remotePath, boolean foldersOnly) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("SmbConnection.listFiles: {}, foldersOnly={}", remotePath, foldersOnly);
        return run(remotePath, (session, share, subPath) -> {
            if (share == null)
                return listShares(session);
            List<RemoteFileInfo> entries = new ArrayList<>();
            try {
                // An empty sub path lists the root of the share.
                for (FileIdBothDirectoryInformation info : ((DiskShare) session.connectShare(share)).list(subPath)) {
                    if (".".equals(info.getFileName()) || "..".equals(info.getFileName()))
                        continue;
                    // Entries take the caller's account-relative path as their parent, so returned
                    // paths stay relative to the account.
                    SmbFileEntry entry = SmbFileEntry.Companion.fromFileInfo(remotePath, info);
                    if (foldersOnly && !entry.isDirectory())
                        continue;
                    entries.add(entry);
                }
            } catch (SMBApiException e) {
                // A missing folder gives null, as it does over FTP.
                if (isNotFound(e))
                    return null;
                throw e;
            }
            return entries;
        });
    }

    @Override
    public SmbFileEntry lookupFile(String remotePath) throws AuthRemoteException, NonFatalRemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("SmbConnection.lookupFile: {}", remotePath);
        try {
            return run(remotePath, (session, share, subPath) -> {
                if (share == null)
                    return SmbFileEntry.Companion.forRoot();
                try {
                    FileAllInformation info = ((DiskShare) session.connectShare(share)).getFileInformation(subPath);
                    File f = new File(remotePath);
                    // The parent of '/a.txt' is '/', and a path with no parent part also gets '/'.
                    return SmbFileEntry.Companion.fromAllInfo(f.getParent() != null ? f.getParent() : "/", f.getName(), info);
                } catch (SMBApiException e) {
                    if (isNotFound(e))
                        return null;
                    throw e;
                }
            });
        } catch (AuthRemoteException | NonFatalRemoteException e) {
            throw e;
        } catch (RemoteException e) {
            throw new NonFatalRemoteException(e);
        }
    }

    @Override
    public File downloadFile(RemoteFileInfo remoteFile, File localFile, ProgressListener2 listener) throws RemoteException {
        Intrinsics.checkNotNullParameter(remoteFile, "remoteFile");
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        FileLogger.debug("SmbConnection.downloadFile: {}", remoteFile.getPath());
        try {
            // run resolves the share and sub path for the download operation; any error other than
            // a login failure becomes non-fatal.
            return run(remoteFile.getPath(), new FileDownload(remoteFile.getPath(), localFile, remoteFile));
        } catch (RemoteException e) {
            throw e instanceof AuthRemoteException ? e : new NonFatalRemoteException(e);
        }
    }

    /**
     * Copies the file at subPath of the share into localFile.
     */
    static void download(String remotePath, File localFile, RemoteFileInfo remoteEntry, Session session, String share, String subPath) throws IOException {
        DiskShare diskShare = (DiskShare) session.connectShare(share);
        // FILE_OPEN fails when the file is missing, and sharing with ALL lets other clients keep
        // the file open meanwhile.
        try (com.hierynomus.smbj.share.File file = diskShare.openFile(subPath, EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
             InputStream in = file.getInputStream();
             OutputStream out = new FileOutputStream(localFile)) {
            AppUtils.INSTANCE.copyStream(in, out);
        }
    }

    @Override
    public RemoteFileInfo uploadFile(RemoteFileInfo remoteParent, StorageFile localFile, RemoteFileInfo existingRemoteFile, ProgressListener2 listener) throws RemoteException {
        Intrinsics.checkNotNullParameter(remoteParent, "remoteParent");
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        // The target is the parent folder's path plus the local name.
        final String path = new File(remoteParent.getPath(), localFile.getName()).getPath();
        FileLogger.debug("SmbConnection.uploadFile: {} => {}", localFile.getRawPath(), path);
        try {
            run(path, (session, share, subPath) -> {
                DiskShare diskShare = (DiskShare) session.connectShare(share);
                // FILE_OVERWRITE_IF creates the file or truncates an existing one before writing.
                try (com.hierynomus.smbj.share.File file = diskShare.openFile(subPath, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null);
                     InputStream in = new ProgressInputStream(localFile.openInputStream(), false, 0L, localFile.length(), listener);
                     OutputStream out = file.getOutputStream()) {
                    AppUtils.INSTANCE.copyStream(in, out);
                }
                // give the remote file the local modification time
                FileTime mtime = FileTime.ofEpochMillis(localFile.lastModified());
                // Only the last-write time is set: DONT_SET leaves the creation, access and change
                // times alone, and attributes of 0 leave the attributes unchanged.
                diskShare.setFileInformation(subPath, new FileBasicInformation(FileBasicInformation.DONT_SET, FileBasicInformation.DONT_SET, mtime, FileBasicInformation.DONT_SET, 0L));
                return null;
            });
        } catch (RemoteException e) {
            throw e instanceof AuthRemoteException ? e : new NonFatalRemoteException(e);
        }
        // The file is looked up again so that the caller gets the server's own size and time.
        return lookupFile(path);
    }

    @Override
    public void removeFile(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("SmbConnection.removeFile: {}", remotePath);
        // A missing item needs nothing removed, and the entry found here is passed on to the
        // delete.
        SmbFileEntry entry = lookupFile(remotePath);
        if (entry == null)
            return;
        run(remotePath, new RootOperation(remotePath, entry));
    }

    /**
     * Deletes the file or folder (with its content) at subPath of the share.
     */
    static void remove(String remotePath, SmbFileEntry entry, Session session, String share, String subPath) {
        DiskShare diskShare = (DiskShare) session.connectShare(share);
        // A folder is removed together with everything inside it, while a file needs a single
        // delete.
        if (entry.isDirectory())
            diskShare.rmdir(subPath, true);
        else
            diskShare.rm(subPath);
    }

    /**
     * Returns the folder at remotePath, creating it and any missing parent folder.
     */
    @Override
    public SmbFileEntry openFile(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("SmbConnection.createFolder: {}", remotePath);
        // openFolder gets a callback that creates one folder per call through run, so each level
        // is resolved to its own share and sub path.
        return (SmbFileEntry) openFolder(remotePath, path -> run(path, (session, share, subPath) -> {
            ((DiskShare) session.connectShare(share)).mkdir(subPath);
            return null;
        }));
    }

    @Override
    public SmbFileEntry createFolder(String remotePath) throws RemoteException {
        return openFile(remotePath);
    }

    @Override
    public boolean supportsSync() {
        // Only the stored credentials are checked, without contacting the server.
        return account.hasCredentials();
    }

    @Override
    public boolean isConnected() {
        try {
            openSession();
        } catch (AuthRemoteException e) {
            FileLogger.debug("Can't login SMB server", e);
            // A rejected login clears the stored token, and the credentials check that follows
            // then sees that.
            account.clearAuthToken();
        } catch (RemoteException e) {
            FileLogger.debug("Can't connect SMB server", e);
        }
        // The result reflects the account's credentials, not whether the session could be opened.
        return account.hasCredentials();
    }

    @Override
    public synchronized void disconnect() {
        // The fields are copied and cleared first, so the next openSession builds fresh objects
        // even if closing fails.
        Session oldSession = session;
        Connection oldConnection = connection;
        SMBClient oldClient = client;
        session = null;
        connection = null;
        client = null;
        try {
            // Closed in order: session, then connection, then client.
            if (oldSession != null)
                oldSession.close();
            if (oldConnection != null)
                oldConnection.close();
        } catch (IOException e) {
            FileLogger.debug("Unexpected exception when closing SMB connection", e);
        }
        if (oldClient != null)
            oldClient.close();
    }
}
