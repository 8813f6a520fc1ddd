/*
 * Provides a remote file client that reads, writes, lists, creates and deletes files on an SFTP
 * server for a sync account, using the sshj library. Every public operation first calls
 * openConnection, which keeps one SSH connection and one SFTP session in shared fields, reuses
 * them while they still answer, and rebuilds them when they do not. Paths given by callers are
 * relative to the account's base path; each one is joined to the normalized base path and passed
 * through resolveRemotePath, which expands a leading "/~" to the server's home directory. Uploads
 * go to a temporary "~ttxpart~" file that is renamed into place only after the whole local file
 * has been sent unchanged.
 */
package com.cylenex.sftp;

import android.content.Context;
import android.text.TextUtils;

import com.cylenex.autosync.progress.ProgressInputStream;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.FileChangedDuringUploadException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import kotlin.text.StringsKt;

import net.schmizz.sshj.sftp.FileAttributes;
import net.schmizz.sshj.sftp.OpenMode;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.Response;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.sftp.SFTPException;
import net.schmizz.sshj.userauth.UserAuthException;

import org.bouncycastle.pqc.jcajce.provider.sphincsplus.iMu.BiGs;

import app.core.ServerAccount;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import com.cylenex.autosync.util.AppContext;
import app.core.AppDependencies;
import app.core.AppUtils;
import app.core.BackgroundExecutor;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;
import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.PasswordUtils;
import app.core.ProgressListener2;
import app.core.ProgressOutputStream;
import app.core.RemoteFileClient;
import app.core.RemoteFileInfo;
import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import app.core.StorageFile;
import app.core.StringResources;
import app.core.StringTemplate;

public final class SftpConnection extends RemoteFileClient {
    public static final Companion Companion = new Companion(null);

    /**
     * Holds every connection setting; all methods read the server, port and credentials through
     * getAccount, and login overwrites them before connecting.
     */
    private final ServerAccount remoteAccount;

    /**
     * Public and unset by the constructor; getContext throws if nothing has assigned it before
     * use.
     */
    public Context context;

    public SftpConnection(ServerAccount remoteAccount) {
        super();
        Intrinsics.checkNotNullParameter(remoteAccount, "remoteAccount");
        this.remoteAccount = remoteAccount;
        AppDependencies.inject(this);
    }

    /**
     * Shared connection state, built and replaced only inside the synchronized openConnection and
     * cleared by disconnect; a non-null sftpClient is always opened on the current sshClient.
     */
    private SSHClient sshClient;
    private SFTPClient sftpClient;

    /**
     * Will try to open a connection.
     * Throws exception if cannot open connection.
     */
    private synchronized SFTPClient openConnection() throws RemoteException {
        // Drop the SSH client when it is no longer connected or authenticated
        if (sshClient != null) {
            SSHClient oldSshClient = sshClient;
            // A client that dropped its socket or never finished authentication cannot carry an
            // SFTP session, so both clients are discarded and rebuilt below.
            if (!oldSshClient.isConnected() || !oldSshClient.isAuthenticated()) {
                sshClient = null;
                FileLogger.debug("Disconnecting old stale SSH client");
                if (sftpClient != null) {
                    SFTPClient oldSftpClient = sftpClient;
                    sftpClient = null;
                    try {
                        oldSftpClient.close();
                    } catch (IOException e2) {
                        FileLogger.debug("Unexpected exception when closing old SFTP client", e2);
                    }
                }
                try {
                    oldSshClient.close();
                } catch (IOException e2) {
                    FileLogger.debug("Unexpected exception when disconnecting old SSH client", e2);
                }
            }
        }

        // Check that the SFTP session still works; if not, close both clients so that a new connection is opened below.
        if (sftpClient != null) {
            try {
                // A cheap round trip that proves the session still answers; a dead session shows
                // up here as an IOException instead of failing the caller's real request.
                sftpClient.stat("/");
            } catch (IOException e) {
                FileLogger.debug("SftpConnection.openConnection: STAT('/') failed, open new connection", e);
                SFTPClient oldSftpClient = sftpClient;
                sftpClient = null; // avoid closing again on exception in the statements below
                try {
                    oldSftpClient.close();
                } catch (IOException e2) {
                    FileLogger.debug("Unexpected exception when closing old SFTP client", e2);
                }

                SSHClient oldSshClient = sshClient;
                if (oldSshClient != null) {
                    sshClient = null; // avoid closing again on exception in the statements below
                    try {
                        oldSshClient.close();
                    } catch (IOException e2) {
                        FileLogger.debug("Unexpected exception when closing old SSH client", e2);
                    }
                }
            }
        }

        // Open a new SFTP session, and a new SSH connection if there is none
        if (sftpClient == null) {
            try {
                if (sshClient == null) {
                    // Reached on the first call or after any client was discarded above; if the
                    // SSH client is still alive, only a new SFTP session is opened at the next
                    // step.
                    SSHClient ssh = new SSHClient(new DefaultConfig());
                    sshClient = ssh;

                    // A server's key is kept on the first connection and must match on later ones,
                    // as ssh's accept-new does.
                    ssh.addHostKeyVerifier(new OpenSSHKnownHosts(new File(AppContext.get().getFilesDir(), "known_hosts")) {
                        @Override
                        protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
                            try {
                                write(new HostEntry(null, hostname, KeyType.fromKey(key), key));
                                return true;
                            } catch (IOException e) {
                                return false;
                            }
                        }
                    });
                    // Connecting gives up after 15 seconds; once connected, a read waits at most
                    // 120 seconds.
                    ssh.setConnectTimeout(15000);
                    ssh.setTimeout(120000);

                    int port = getAccount().getPort();
                    // A port of zero or less lets sshj use its default SSH port.
                    if (port > 0) {
                        ssh.connect(getAccount().getServer(), port);
                    } else {
                        ssh.connect(getAccount().getServer());
                    }

                    String username = getAccount().getUsername();
                    String password = getAccount().getPassword();
                    String privateKey = getAccount().getPrivateKey();
                    String keyPassphrase = getAccount().getPrivateKeyPassword();
                    // With no private key stored, password login is used and a null password is
                    // sent as an empty string; otherwise the stored key text is loaded with its
                    // passphrase, or an empty one when none is set.
                    if (TextUtils.isEmpty(privateKey)) {
                        ssh.authPassword(username, password != null ? password : "");
                    } else {
                        char[] pp = (keyPassphrase != null) ? keyPassphrase.toCharArray() : new char[0];
                        PasswordFinder pp2 = PasswordUtils.createOneOff(pp);
                        // The key is given as text, not as a file path, and no separate public key
                        // is passed.
                        ssh.authPublickey(username, sshClient.loadKeys(privateKey, null, pp2));
                    }
                }

                // Also reached when the SSH connection survived but the SFTP session was dropped,
                // so only the subsystem is reopened.
                sftpClient = sshClient.newSFTPClient();
            } catch (UserAuthException e) {
                FileLogger.error("Can't open connection to SFTP server {}", getAccount().getServer(), e);
                if (sftpClient != null) {
                    SFTPClient oldSftpClient = sftpClient;
                    sftpClient = null;
                    try {
                        oldSftpClient.close();
                    } catch (IOException e2) {
                        FileLogger.debug("Unexpected exception when closing old SFTP client", e2);
                    }
                }
                if (sshClient != null) {
                    SSHClient oldSshClient = sshClient;
                    sshClient = null;
                    try {
                        oldSshClient.close();
                    } catch (IOException e2) {
                        FileLogger.error("Unexpected exception when disconnecting SSH client", e2);
                    }
                }
                if (AppUtils.INSTANCE.isNetworkError(e))
                    throw new RemoteException(e);
                throw new AuthRemoteException("Cannot login as " + getAccount().getUsername(), e);
            } catch (Exception e) {
                FileLogger.error("Can't open connection to SFTP server {}", getAccount().getServer(), e);
                if (sshClient != null) {
                    SSHClient oldSshClient = sshClient;
                    sshClient = null;
                    try {
                        oldSshClient.close();
                    } catch (IOException e2) {
                        FileLogger.error("Unexpected exception when disconnecting SSH client", e2);
                    }
                }
                sftpClient = null;
                throw new RemoteException(e);
            }
        }

        // On success this is never null; every failure path above throws instead.
        return sftpClient;
    }

    public final Context getContext() {
        Context context = this.context;
        if (context != null)
            return context;
        Intrinsics.throwUninitializedPropertyAccessException("context");
        return null;
    }

    @Override
    public SftpEntry lookupFile(String remotePath) {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("SftpConnection.getEntryMetadata: {}", remotePath);

        // The joined path equal to exactly "/" is the server root, answered without a network
        // call.
        if (TextUtils.equals(getAccount().getNormalizedPath() + remotePath, "/"))
            return SftpEntry.factory.forRoot();

        String p = resolveRemotePath(getAccount().getNormalizedPath() + remotePath);
        // An empty result only comes from "/~" when no SFTP session exists yet, so the home
        // directory entry is returned instead of a stat.
        if (p.length() == 0) {
            return SftpEntry.factory.forHomeDirectory();
        }

        try {
            SFTPClient sftpClient = openConnection();
            try {
                // statExistence returns null instead of throwing for a missing path; removeFile,
                // login and openFile rely on that null.
                FileAttributes attrs = sftpClient.statExistence(p);
                if (attrs == null) return null;
                SftpEntry entry = SftpEntry.factory.fromAttributes(remotePath, attrs);
                FileLogger.verbose("==> {} size: {} folder: {} lastmod: {}", entry.getName(), entry.getSize(), entry.isDirectory(), new Date(entry.getModifiedTime()));
                return entry;
            } catch (IOException e) {
                throw new RemoteException(e);
            }
        } catch (RemoteException e) {
            // the overridden method declares no checked exceptions
            throw sneakyThrow(e);
        }
    }

    @Override
    public ServerAccount getAccount() {
        return remoteAccount;
    }

    /**
     * Only checks that credentials are stored; it makes no network call.
     */
    public boolean isAuthenticated() {
        return getAccount().hasCredentials();
    }

    /**
     * Stores the connection settings in the account and opens a connection with them.
     * Fails when a base path is given that does not exist on the server.
     */
    public final void login(String server, int port, String path, String username, String password, String privateKey,
            String privateKeyName, String keyPassphrase) throws RemoteException {
        Intrinsics.checkNotNullParameter(path, "path");

        FileLogger.debug("SftpConnection.login: server={} port={} username={} privateKey={}", server, port, username,
                privateKey != null ? "[redacted]" : null);

        // Null server and username are stored as empty strings; the settings stay stored even if
        // the connection below fails.
        getAccount().setServer(server == null ? "" : server);
        getAccount().setPort(port);
        getAccount().setPath(path);
        getAccount().setUsername(username == null ? "" : username);
        getAccount().setPassword(password);
        getAccount().setPrivateKey(privateKey);
        getAccount().setPrivateKeyFileName(privateKeyName);
        getAccount().setPrivateKeyPassword(keyPassphrase);

        openConnection();
        FileLogger.debug("SftpConnection.login: successfully open connection to SFTP server");

        // With a base path set, looking up "/" stats the base path itself; a missing base path
        // becomes an AuthRemoteException with the localized "path not found" message.
        if (path.length() > 0) {
            if (lookupFile("/") == null) {
                throw new AuthRemoteException(StringTemplate.from(AppContext.get(), StringResources.remotePathNotFound)
                        .put("path", path).format().toString());
            }
        }
    }

    /**
     * Opens the connection; throws when it cannot be opened.
     */
    public final void connect() throws RemoteException {
        openConnection();
    }

    /**
     * Intentionally empty: a reset leaves the connection state untouched.
     */
    public final void onReset() {
    }

    /**
     * Resolves paths relative to the home directory:
     *
     *     /~    => canonical home directory ("" when not connected)
     *     /~/x  => x below the canonical home directory ("x" or "." when not connected)
     *
     * Any other path is returned unchanged.
     */
    private String resolveRemotePath(String path) {
        try {
            // canonicalize("") asks the server for its absolute home directory, so "/~/docs"
            // becomes "/home/u/docs" when the server reports "/home/u".
            if (Intrinsics.areEqual(path, "/~")) {
                String p = "";
                if (sftpClient != null) {
                    SFTPClient sftpClient = this.sftpClient;
                    Intrinsics.checkNotNull(sftpClient);
                    p = sftpClient.canonicalize("");
                    Intrinsics.checkNotNullExpressionValue(p, "canonicalize(...)");
                }
                return p;
            } else if (StringsKt.startsWith(path, "/~/", false)) {
                String p = path.substring(3);
                Intrinsics.checkNotNullExpressionValue(p, "substring(...)");

                if (sftpClient == null) {
                    // Without a session the home-relative path is returned as is, relying on the
                    // server resolving relative paths against the home directory; "/~/" becomes
                    // ".".
                    if (p.length() == 0) p = ".";
                } else {
                    SFTPClient sftpClient = this.sftpClient;
                    Intrinsics.checkNotNull(sftpClient);
                    String realHomeDirectory = sftpClient.canonicalize("");

                    if (p.length() == 0)
                        p = realHomeDirectory;
                    else
                        p = realHomeDirectory + "/" + p;
                }
                return p;
            } else
                return path;
        } catch (IOException e) {
            // canonicalize's IOException is rethrown unchecked so callers need not declare it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean isConnected() {
        try {
            // Only used for its side effect: a failed login clears the stored auth token, while
            // other errors are just logged.
            openConnection();
        } catch (AuthRemoteException e) {
            FileLogger.debug("Can't login SFTP server", e);
            getAccount().clearAuthToken();
        } catch (RemoteException e) {
            FileLogger.debug("Can't authenticate", e);
        }
        // The result reflects stored credentials, not whether the connection above succeeded.
        return isAuthenticated();
    }


    @Override
    public void disconnect() {
        // Fields are cleared first so the next openConnection builds new clients; the close itself
        // runs on the background executor so the caller does not wait on the network.
        if (sftpClient != null) {
            final SFTPClient oldSftpClient = sftpClient;
            sftpClient = null;
            BackgroundExecutor.instance.execute(() -> closeSftpClient(oldSftpClient));
        }
        if (sshClient != null) {
            final SSHClient oldSshClient = sshClient;
            sshClient = null;
            BackgroundExecutor.instance.execute(() -> disconnectSshClient(oldSshClient));
        }
    }

    private static void closeSftpClient(SFTPClient sftpClient) {
        try {
            sftpClient.close();
        } catch (IOException e) {
            FileLogger.debug("Unexpected exception when closing SFTP client", e);
        }
    }

    private static void disconnectSshClient(SSHClient sshClient) {
        try {
            // disconnect ends the SSH transport, which also ends any SFTP session still open on
            // it.
            sshClient.disconnect();
        } catch (IOException e) {
            FileLogger.debug("Unexpected exception when disconnecting SSH client", e);
        }
    }

    @Override
    public void removeFile(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("SftpConnection.deleteEntry: {}", remotePath);

        // The type of the entry decides between rmdir and rm; a path that does not exist is
        // treated as already deleted.
        SftpEntry metadata = lookupFile(remotePath);
        if (metadata == null) return;

        deleteEntry(remotePath, metadata.isDirectory());
    }

    /**
     * Will delete the file or folder, a folder with all its contents.
     */
    private void deleteEntry(String remotePath, boolean isDirectory) throws RemoteException {
        SFTPClient sftpClient = openConnection();
        String p = resolveRemotePath(getAccount().getNormalizedPath() + remotePath);
        try {
            if (isDirectory) {
                // SFTP rmdir only removes empty folders, so every child is deleted first, depth
                // first; children paths come from listFiles as remotePath joined with the child
                // name.
                List<SftpEntry> children = listFiles(remotePath, false);
                if (children != null) {
                    for (SftpEntry child : children) {
                        deleteEntry(child.getPath(), child.isDirectory());
                    }
                }
                sftpClient.rmdir(p);
            } else {
                sftpClient.rm(p);
            }
            FileLogger.debug("SftpConnection.deleteEntry: {} deleted", remotePath);
        } catch (SFTPException e) {
            FileLogger.debug("SftpConnection.deleteEntry: cannot delete {}, status code={}", remotePath, e.getStatusCode(), e);
            throw new NonFatalRemoteException(e);
        } catch (IOException e) {
            throw new NonFatalRemoteException(e);
        }
    }


    @Override
    public File downloadFile(RemoteFileInfo remoteEntry, File localFile, ProgressListener2 listener) throws RemoteException {
        Intrinsics.checkNotNullParameter(remoteEntry, "remoteEntry");
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        Intrinsics.checkNotNullParameter(listener, "listener");

        FileLogger.debug("SftpConnection.downloadFile: {}", remoteEntry.getPath());

        SFTPClient sftpClient = openConnection();
        String remotePath = resolveRemotePath(getAccount().getNormalizedPath() + remoteEntry.getPath());

        try {
            // The resources close in reverse order: local file stream, read-ahead stream, then the
            // remote handle.
            try (RemoteFile remoteFile = sftpClient.open(remotePath)) {
                // Up to 16 read requests are kept in flight to hide network latency.
                try (RemoteFile.ReadAheadRemoteFileInputStream inputStream = remoteFile.new ReadAheadRemoteFileInputStream(16)) {
                    // The remote entry's size is the expected total for progress reporting.
                    try (ProgressOutputStream fos = new ProgressOutputStream(new FileOutputStream(localFile), true, 0L, remoteEntry.getSize(), listener)) {
                        AppUtils.INSTANCE.copyStream(inputStream, fos);
                    }
                }
            }

            return localFile;
        } catch (IOException e) {
            throw new NonFatalRemoteException(e);
        }
    }

    @Override
    public boolean supportsSync() {
        // No stored credentials means no sync; an auth failure also returns false, while a network
        // or other remote error still returns true.
        if (!isAuthenticated()) return false;

        try {
            openConnection();
            return true;
        } catch (AuthRemoteException e) {
            FileLogger.debug("SftpConnection.isStillLoggedIn: auth error", e);
            return false;
        } catch (RemoteException e) {
            FileLogger.debug("SftpConnection.isStillLoggedIn: error", e);
        }
        return true;
    }

    @Override
    public List listFiles(String remotePath, boolean foldersOnly) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("SftpConnection.listEntries: {}, foldersOnly={}", remotePath, foldersOnly);

        SFTPClient sftpClient = openConnection();

        List<RemoteFileInfo> entriesList = new ArrayList<RemoteFileInfo>();

        try {
            String srcPath = resolveRemotePath(getAccount().getNormalizedPath() + remotePath);
            List<RemoteResourceInfo> files = sftpClient.ls(srcPath);

            for (RemoteResourceInfo entry : files) {
                // Child paths are built with File, so remotePath "/a" and name "b" give "/a/b",
                // relative to the base path like the input.
                File f = new File(remotePath, entry.getName());
                String p = f.getPath();
                SftpEntry metadata = SftpEntry.factory.fromAttributes(p, entry.getAttributes());
                String fileName = metadata.getName();
                // "." is skipped, as are the name held in BiGs.sGqn and any name ending in
                // "#recycle" or "@recycle" in any letter case.
                if (Intrinsics.areEqual(fileName, ".") || Intrinsics.areEqual(fileName, BiGs.sGqn) ||
                        StringsKt.endsWith(fileName, "#recycle", true) || StringsKt.endsWith(fileName, "@recycle", true)) {
                    FileLogger.verbose("==> {} IGNORE", fileName);
                    continue;
                }

                FileLogger.verbose("==> {} size: {} folder: {} lastmod: {}", metadata.getName(), metadata.getSize(), metadata.isDirectory(), new Date(metadata.getModifiedTime()));

                // Leftover temporary files from uploadFile are removed during listing; a failed rm
                // aborts the whole listing with a RemoteException.
                if (StringsKt.endsWith(fileName, "~ttxpart~", false)) {
                    // delete old part files
                    FileLogger.debug("Deleting old part file {}", metadata.getPath());
                    sftpClient.rm(srcPath + "/" + fileName);
                    continue;
                }

                // Part files and ignored names are handled before this filter, so they are never
                // returned even when folders only are requested.
                if (foldersOnly && !metadata.isDirectory()) continue;
                entriesList.add(metadata);
            }
            return entriesList;
        } catch (SFTPException e) {
            // A missing folder yields null rather than an error; deleteEntry skips a null list.
            if (e.getStatusCode() == Response.StatusCode.NO_SUCH_FILE)
                return null;
            if (e.getStatusCode() == Response.StatusCode.PERMISSION_DENIED) {
                throw new NonFatalRemoteException("Cannot access " + remotePath + ": " + e.getLocalizedMessage() + " (" + e.getStatusCode() + ")");
            }
            throw new RemoteException(e);
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    @Override
    public RemoteFileInfo uploadFile(RemoteFileInfo folderEntry, StorageFile localFile, RemoteFileInfo remoteFile, ProgressListener2 listener) throws RemoteException {
        Intrinsics.checkNotNullParameter(folderEntry, "folderEntry");
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        Intrinsics.checkNotNullParameter(listener, "listener");

        String folder = folderEntry.getPath();
        FileLogger.debug("SftpConnection.uploadFile: {} => {}", localFile.getRawPath(), folder);

        // Length and modification time are captured before the transfer so changes made during the
        // upload can be detected.
        final long localLenBeforeUpload = localFile.length();
        final long localLastModBeforeUpload = localFile.lastModified();

        SFTPClient sftpClient = openConnection();

        File f = new File(folder, localFile.getName());
        String path = f.getPath();
        final String actualPath = resolveRemotePath(getAccount().getNormalizedPath() + path);

        // The data first goes to a sibling temporary name, for example "a.txt~ttxpart~" for
        // "a.txt", so a partial upload never replaces the real file.
        File tf = new File(folder, localFile.getName() + "~ttxpart~");
        String tpath = tf.getPath();
        final String tempPath = resolveRemotePath(getAccount().getNormalizedPath() + tpath);

        try {
            try (ProgressInputStream fis = new ProgressInputStream(localFile.openInputStream(), false, 0L, localLenBeforeUpload, listener)) {
                // TRUNC makes a leftover temporary file from an earlier attempt start empty again.
                try (RemoteFile sftpFile = sftpClient.open(tempPath, EnumSet.of(OpenMode.WRITE, OpenMode.CREAT, OpenMode.TRUNC))) {
                    // Writing starts at offset 0 with up to 16 unacknowledged write requests.
                    try (RemoteFile.RemoteFileOutputStream outputStream = sftpFile.new RemoteFileOutputStream(0L, 16)) {
                        long progressCount = 0L;
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int bytesRead = fis.read(buffer);
                            if (bytesRead > 0) {
                                progressCount += (long) bytesRead;
                            }
                            // every 512 KiB and at the end, make sure the local file has not changed meanwhile
                            if ((progressCount % 524288 == 0L || bytesRead == -1) && (localFile.length() != localLenBeforeUpload || localFile.lastModified() != localLastModBeforeUpload)) {
                                throw new FileChangedDuringUploadException("File changed during transfer, upload aborted:" + localFile.getRawPath());
                            }
                            if (bytesRead == -1)
                                break;
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                }
            }

            try {
                // An existing target is removed first because an SFTP rename can fail when the
                // target exists; a missing target only logs its status code.
                sftpClient.rm(actualPath);
            } catch (SFTPException e) {
                // can't delete old file, maybe it does not exist
                FileLogger.debug("SftpConnection.uploadFile: deleting old file: {}", e.getStatusCode());
            }
            sftpClient.rename(tempPath, actualPath);

            // give the remote file the local modification time (in seconds)
            long mtimeSecs = (localFile.lastModified()) / 1000;
            sftpClient.setattr(actualPath, new FileAttributes.Builder().withAtimeMtime(mtimeSecs, mtimeSecs).build());
        } catch (IOException e) {
            throw new NonFatalRemoteException(e);
        }

        // The returned entry is read back from the server by the caller-relative path, so it
        // carries the server's size and times.
        return lookupFile(path);
    }

    @Override
    public SftpEntry openFile(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("SftpConnection.createFolder: {}", remotePath);

        SFTPClient sftpClient = openConnection();

        // An existing folder is returned as is, making the call idempotent; an existing file with
        // that name is an error.
        SftpEntry existingFile = lookupFile(remotePath);
        if (existingFile != null) {
            if (existingFile.isDirectory())
                return existingFile;
            throw new RemoteException(remotePath + " already exists and is not a folder");
        }

        // The parent comes from File.getParent, so "/a/b" gives "/a"; a path with no parent, such
        // as "a", cannot be created.
        String parentFolderPath = new File(remotePath).getParent();
        if (parentFolderPath == null) {
            FileLogger.error("Could not find parent for remote folder: " + remotePath);
            throw new RemoteException("Cannot create folder " + remotePath);
        }

        // Missing ancestors are created by recursion, top down, before this folder.
        SftpEntry parentFolder = lookupFile(parentFolderPath);
        if (parentFolder == null) {
            parentFolder = openFile(parentFolderPath);
        }
        if (parentFolder == null) {
            // can't create folder
            throw new RemoteException(getContext().getString(StringResources.cannotCreateFolder));
        }

        String p = resolveRemotePath(getAccount().getNormalizedPath() + remotePath);
        try {
        // After mkdir the entry is looked up again so the result holds the server's attributes; a
        // folder that still cannot be found is an error.
        sftpClient.mkdir(p);
        SftpEntry metadata = lookupFile(remotePath);
        if (metadata == null)
            throw new RemoteException("Cannot create folder " + remotePath);
        return metadata;
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    @Override
    public SftpEntry createFolder(String remotePath) throws RemoteException {
        // Creating a folder shares openFile's create-if-missing behavior, including creation of
        // missing parents.
        return openFile(remotePath);
    }

    /**
     * Throws a checked exception from a method that does not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, and the cast is erased at run time, so
        // the original checked exception propagates unchanged; the return type lets callers write
        // "throw sneakyThrow(e)" to end the path for the compiler.
        throw (T) thrown;
    }

    /**
     * An empty holder with no members of its own.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker kDefaultConstructorMarker) {
            this();
        }
    }
}
