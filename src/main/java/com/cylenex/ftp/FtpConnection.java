/*
 * Implements the remote file client for FTP and FTPS on one cached commons-net client.
 * openConnection checks that client with NOOP and logs in a new one whenever it stops answering.
 * Every operation first goes through openConnection, then maps its account-relative path to a
 * server path with resolveRemotePath, which depends on the login directory read during that
 * connection. connect writes new settings into the account before connecting, so all later calls
 * use them. Folders are told apart from files by whether the server accepts a change of working
 * directory, and an interrupted transfer drops the connection so the next call starts on a fresh
 * control channel.
 */
package com.cylenex.ftp;


import com.cylenex.autosync.progress.ProgressInputStream;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.output.messages.NetworkStrings;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.bouncycastle.x509.kgv.fkXvzLk;

import app.core.AppUtils;
import app.core.FileLogger;
import app.core.FtpAccount;
import app.core.ProgressListener2;
import app.core.ProgressOutputStream;
import app.core.RemoteFileClient;
import app.core.RemoteFileInfo;
import app.core.StorageFile;
import app.core.StringResources;
import app.core.StringTemplate;
import kotlin.jvm.internal.Intrinsics;

/**
 * FTP connection on commons-net. Encryption 0 is plain FTP, 1 explicit FTPS (AUTH TLS) and 2
 * implicit FTPS. Remote paths are relative to the account path; "/~" is the login directory.
 */
public final class FtpConnection extends RemoteFileClient {
    /**
     * Connection settings: connect overwrites them, and openConnection reads them on every new
     * login.
     */
    private final FtpAccount remoteAccount;
    /**
     * Open client reused across calls; it is null before the first connection and after
     * disconnect, and only the synchronized openConnection and disconnect change it.
     */
    private FTPClient ftpClient;
    /**
     * Login directory that replaces '/~'. It stays empty when the server reports '/' or nothing,
     * so '/~/x' becomes '/x' rather than '//x'.
     */
    private String homeDirectory = "";

    public FtpConnection(FtpAccount remoteAccount) {
        Intrinsics.checkNotNullParameter(remoteAccount, "remoteAccount");
        this.remoteAccount = remoteAccount;
    }

    @Override
    public FtpAccount getAccount() {
        return remoteAccount;
    }

    /**
     * Returns the open client when it still answers, otherwise opens and logs in a new one.
     */
    private synchronized FTPClient openConnection() throws RemoteException {
        if (ftpClient != null) {
            try {
                // A NOOP round trip shows whether the cached control connection still answers; a
                // false result or an IO error falls through to a new login.
                if (ftpClient.sendNoOp())
                    return ftpClient;
            } catch (IOException e) {
                FileLogger.debug(fkXvzLk.KzrPxbQHLNX, e);
            }
            // The stale client is dropped before a new one takes its place.
            disconnect();
        }

        int encryption = getAccount().getEncryption();
        // FTPSClient(true) uses TLS from the first byte, while FTPSClient(false) upgrades the
        // connection with AUTH TLS after connecting.
        FTPClient client = encryption == 0 ? new FTPClient() : new FTPSClient(encryption == 2);
        try {
            client.setControlEncoding("UTF-8");
            // The connect timeout is in milliseconds, and data transfers may stall for up to two
            // minutes before failing.
            client.setConnectTimeout(15000);
            client.setDataTimeout(Duration.ofMinutes(2));
            int port = getAccount().getPort();
            // A port of 0 or less picks the default: 990 for implicit FTPS and 21 otherwise, so
            // encryption 1 with port 0 connects to 21.
            client.connect(getAccount().getServer(), port > 0 ? port : (encryption == 2 ? 990 : 21));
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
                throw new IOException("FTP server refused connection: " + client.getReplyString());
            String username = getAccount().getUsername();
            String password = getAccount().getPassword();
            // A null password is sent as an empty one.
            if (!client.login(username, password != null ? password : "")) {
                FileLogger.error("Can't login to FTP server {}: {}", getAccount().getServer(), client.getReplyString());
                // The client is closed before the login error leaves, because it never reaches the
                // cache.
                closeClient(client);
                throw new AuthRemoteException("Cannot login as " + username);
            }
            // For FTPS the data channel is protected too: first a buffer size of 0, since TLS
            // needs none, then protection level P, both after login.
            if (client instanceof FTPSClient) {
                ((FTPSClient) client).execPBSZ(0);
                ((FTPSClient) client).execPROT("P");
            }
            // Binary mode keeps the file bytes unchanged instead of converting line endings.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            // In passive mode the client opens each data connection to a port the server
            // announces.
            client.enterLocalPassiveMode();
            String pwd = client.printWorkingDirectory();
            // Example: a PWD of '/home/u' is kept as it is, while '/' or a failed PWD, which gives
            // null, leaves ''.
            homeDirectory = pwd == null || "/".equals(pwd) ? "" : pwd;
            // The client is cached only after every setup step has succeeded, so a half-prepared
            // client is never reused.
            ftpClient = client;
            return client;
        } catch (IOException e) {
            FileLogger.error("Can't open connection to FTP server {}", getAccount().getServer(), e);
            // Any IO failure closes the socket and surfaces as a RemoteException carrying the
            // cause.
            closeClient(client);
            throw new RemoteException(e);
        }
    }

    /**
     * Disconnect errors are only logged, since the client is being abandoned anyway.
     */
    private static void closeClient(FTPClient client) {
        try {
            if (client.isConnected())
                client.disconnect();
        } catch (IOException e) {
            FileLogger.debug("Unexpected exception when disconnecting FTP client", e);
        }
    }

    /**
     * Server path of a remote path: the account path in front, "/~" replaced by the login
     * directory.
     */
    private String resolveRemotePath(String remotePath) {
        // Example: a normalized account path '/~/backup', the remote path '/photos/' and the login
        // directory '/home/u' give '/~/backup/photos/', then '/home/u/backup/photos/', and finally
        // '/home/u/backup/photos'.
        String p = getAccount().getNormalizedPath() + remotePath;
        if (p.equals("/~") || p.startsWith("/~/"))
            p = homeDirectory + p.substring(2);
        // Trailing slashes are removed, except for a lone '/'.
        while (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        // An empty result, from '/~' with an empty login directory, means the server root.
        return p.isEmpty() ? "/" : p;
    }

    /**
     * Stores the connection settings in the account and opens a connection with them.
     * Fails when a base path is given that does not exist on the server.
     */
    public final void connect(String server, int port, String path, int encryption, String username, String password) throws RemoteException {
        FileLogger.debug("FtpConnection.login: server={} port={} encryption={} username={}", server, port, encryption, username);
        // The old client is dropped first, so openConnection logs in with the new settings instead
        // of reusing the old session.
        disconnect();
        getAccount().setServer(server);
        getAccount().setPort(port);
        getAccount().setPath(path);
        getAccount().setEncryption(encryption);
        getAccount().setUsername(username);
        getAccount().setPassword(password);

        // A failed connection or login throws from here, and the new settings then stay stored in
        // the account.
        openConnection();
        // lookupFile('/') resolves to the base path itself, and null means the server has no such
        // folder; an empty path skips the check.
        if (path != null && path.length() > 0 && lookupFile("/") == null) {
            throw new AuthRemoteException(StringTemplate.from(AppContext.get(), StringResources.remotePathNotFound)
                    .put("path", path).format().toString());
        }
    }

    @Override
    public FtpEntry lookupFile(String remotePath) throws AuthRemoteException, NonFatalRemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("FtpConnection.lookupFile: {}", remotePath);
        try {
            FTPClient client = openConnection();
            String p = resolveRemotePath(remotePath);
            // A path the server lets the client enter counts as a folder and is built without
            // listing data. As a side effect, the working directory changes.
            if (client.changeWorkingDirectory(p))
                return new FtpEntry(remotePath, null);
            // Otherwise the parent folder is listed and the name is compared exactly, case
            // included: '/home/u/a.txt' lists '/home/u' and looks for 'a.txt'.
            String parent = new File(p).getParent();
            String name = new File(p).getName();
            // If the parent cannot be entered, the item cannot exist.
            if (parent == null || !client.changeWorkingDirectory(parent))
                return null;
            for (FTPFile file : client.listFiles()) {
                if (name.equals(file.getName()))
                    return new FtpEntry(remotePath, file);
            }
            return null;
        } catch (AuthRemoteException e) {
            throw e;
        } catch (RemoteException | IOException e) {
            throw new NonFatalRemoteException(e);
        }
    }

    @Override
    public List listFiles(String remotePath, boolean foldersOnly) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("FtpConnection.listFiles: {}, foldersOnly={}", remotePath, foldersOnly);
        FTPClient client = openConnection();
        try {
            // Null, unlike an empty list, tells the caller that the folder itself could not be
            // entered.
            if (!client.changeWorkingDirectory(resolveRemotePath(remotePath)))
                return null;
            List<RemoteFileInfo> entries = new ArrayList<>();
            for (FTPFile file : client.listFiles()) {
                String name = file.getName();
                // Skips nameless entries and the '.' and '..' entries that some servers list.
                if (name == null || name.equals(".") || name.equals(".."))
                    continue;
                if (foldersOnly && !file.isDirectory())
                    continue;
                // Child paths are built from the caller's account-relative path, not the server
                // path, so '/photos' and 'a.jpg' give '/photos/a.jpg'.
                entries.add(new FtpEntry(new File(remotePath, name).getPath(), file));
            }
            return entries;
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    @Override
    public File downloadFile(RemoteFileInfo remoteEntry, File localFile, ProgressListener2 listener) throws RemoteException {
        Intrinsics.checkNotNullParameter(remoteEntry, "remoteEntry");
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        FileLogger.debug("FtpConnection.downloadFile: {}", remoteEntry.getPath());
        FTPClient client = openConnection();
        // True from the moment the data stream opens until the server's final transfer reply has
        // been read; while it is true, the control connection still owes that reply.
        boolean pending = false;
        try {
            try (InputStream in = client.retrieveFileStream(resolveRemotePath(remoteEntry.getPath()))) {
                // retrieveFileStream gives null when the server refuses the transfer, and the
                // reply text says why.
                if (in == null)
                    throw new NonFatalRemoteException("Cannot download " + remoteEntry.getPath() + ": " + client.getReplyString());
                pending = true;
                // Resources close in reverse order, so the local file is closed before the data
                // stream and is complete before the transfer is finished.
                try (ProgressOutputStream out = new ProgressOutputStream(new FileOutputStream(localFile), true, 0L, remoteEntry.getSize(), listener)) {
                    AppUtils.INSTANCE.copyStream(in, out);
                }
            }
            // completePendingCommand reads the transfer's final reply; commons-net needs it after
            // the data stream is closed and before any further command.
            boolean completed = client.completePendingCommand();
            // The flag is cleared before the check, so a rejected but finished transfer keeps its
            // connection.
            pending = false;
            if (!completed)
                throw new NonFatalRemoteException("Cannot download " + remoteEntry.getPath() + ": " + client.getReplyString());
            return localFile;
        } catch (IOException e) {
            throw new NonFatalRemoteException(e);
        } finally {
            // an unfinished transfer leaves the control connection out of step; drop it
            if (pending)
                disconnect();
        }
    }

    @Override
    public RemoteFileInfo uploadFile(RemoteFileInfo folderEntry, StorageFile localFile, RemoteFileInfo remoteFile, ProgressListener2 listener) throws RemoteException {
        Intrinsics.checkNotNullParameter(folderEntry, "folderEntry");
        Intrinsics.checkNotNullParameter(localFile, "localFile");
        // The remote path is the folder's path plus the local name, so '/photos' and 'a.jpg' give
        // '/photos/a.jpg'.
        String path = new File(folderEntry.getPath(), localFile.getName()).getPath();
        FileLogger.debug("FtpConnection.uploadFile: {} => {}", localFile.getRawPath(), path);
        FTPClient client = openConnection();
        String actualPath = resolveRemotePath(path);
        try {
            try (InputStream in = new ProgressInputStream(localFile.openInputStream(), false, 0L, localFile.length(), listener)) {
                // storeFile reads the stream to its end and returns false on a negative server
                // reply.
                if (!client.storeFile(actualPath, in))
                    throw new NonFatalRemoteException("Cannot upload " + path + ": " + client.getReplyString());
            }
            // give the remote file the local modification time (MFMT, in UTC)
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // MFMT takes a fourteen-digit timestamp in UTC, so the zone is set to UTC, and the US
            // locale keeps the digits ASCII.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            client.setModificationTime(actualPath, format.format(new Date(localFile.lastModified())));
        } catch (IOException e) {
            // storeFile leaves the transfer's reply unread when the copy fails; drop the connection
            disconnect();
            throw new NonFatalRemoteException(e);
        }
        // Looking the file up again returns the server's own size and time rather than the local
        // values.
        return lookupFile(path);
    }

    @Override
    public void removeFile(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("FtpConnection.removeFile: {}", remotePath);
        // A missing item needs nothing removed.
        FtpEntry entry = lookupFile(remotePath);
        if (entry == null)
            return;
        FTPClient client = openConnection();
        try {
            if (entry.isDirectory()) {
                // FTP removes only empty folders, so the children go first, depth first, through
                // recursive calls.
                List<RemoteFileInfo> children = listFiles(remotePath, false);
                if (children != null) {
                    for (RemoteFileInfo child : children)
                        removeFile(child.getPath());
                }
                if (!client.removeDirectory(resolveRemotePath(remotePath)))
                    throw new NonFatalRemoteException("Cannot delete " + remotePath + ": " + client.getReplyString());
            } else if (!client.deleteFile(resolveRemotePath(remotePath))) {
                throw new NonFatalRemoteException("Cannot delete " + remotePath + ": " + client.getReplyString());
            }
        } catch (IOException e) {
            throw new NonFatalRemoteException(e);
        }
    }

    /**
     * Returns the folder at remotePath, creating it and any missing parent folder.
     */
    @Override
    public FtpEntry openFile(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("FtpConnection.createFolder: {}", remotePath);
        // openFolder gets a callback that creates one folder on the server per call; a refused MKD
        // becomes a RemoteException carrying the server's reply.
        return (FtpEntry) openFolder(remotePath, path -> {
            try {
                FTPClient client = openConnection();
                if (!client.makeDirectory(resolveRemotePath(path)))
                    throw new RemoteException("Cannot create folder " + path + ": " + client.getReplyString());
            } catch (IOException e) {
                throw new RemoteException(e);
            }
        });
    }

    @Override
    public FtpEntry createFolder(String remotePath) throws RemoteException {
        // Creating a folder and opening one are the same operation here.
        return openFile(remotePath);
    }

    @Override
    public boolean supportsSync() {
        // Without stored credentials, no connection is tried.
        if (!getAccount().hasCredentials())
            return false;
        try {
            openConnection();
            return true;
        } catch (AuthRemoteException e) {
            FileLogger.debug("FtpConnection.isStillLoggedIn: auth error", e);
            return false;
        } catch (RemoteException e) {
            FileLogger.debug(NetworkStrings.ftpLoggedInCheckError, e);
        }
        // Only a login failure reports false; any other connection error is logged and still
        // counts as able to sync.
        return true;
    }

    @Override
    public boolean isConnected() {
        try {
            openConnection();
        } catch (AuthRemoteException e) {
            FileLogger.debug("Can't login FTP server", e);
            // A rejected login clears the stored token, and the credentials check that follows
            // then sees that.
            getAccount().clearAuthToken();
        } catch (RemoteException e) {
            FileLogger.debug("Can't connect FTP server", e);
        }
        // The result reflects the account's credentials, not whether this connection attempt
        // worked.
        return getAccount().hasCredentials();
    }

    @Override
    public synchronized void disconnect() {
        if (ftpClient != null) {
            FTPClient oldClient = ftpClient;
            // The field is cleared before closing, so the next openConnection builds a new client.
            ftpClient = null;
            closeClient(oldClient);
        }
    }
}
