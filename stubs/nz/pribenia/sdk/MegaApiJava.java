package nz.pribenia.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * Stand-in for the MEGA SDK's MegaApiJava (the SDK is native and not served, and the MEGA server
 * can't be had). The cloud is a folder on this machine: "cloud" under the SDK's base path, or the
 * folder the system property mega.cloud.dir names. Each user is a folder named by the lower-cased
 * e-mail address, holding account.properties (password; mfa, the second-factor code, when the
 * user has one; firstname; lastname; storage, the quota in bytes) and the folders drive (the cloud
 * drive, "/"), rubbish (the rubbish bin) and inshares (folders other users share with this one).
 * Open sessions are kept in sessions.properties. Requests and transfers run one at a time on a
 * worker thread, which calls the listeners as the SDK does: start, updates, then finish.
 */
public class MegaApiJava {
    public static final int LOG_LEVEL_INFO = 3;
    public static final int USER_ATTR_FIRSTNAME = 1;
    public static final int USER_ATTR_LASTNAME = 2;

    private static final long DEFAULT_STORAGE = 20L << 30;
    private static final List<MegaLoggerInterface> loggers = new CopyOnWriteArrayList<>();
    private static volatile int logLevel = LOG_LEVEL_INFO;

    private interface Call {
        int run() throws IOException;
    }

    private final File cloudDir;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MegaApiJava");
        thread.setDaemon(true);
        return thread;
    });
    private final List<MegaRequestListenerInterface> requestListeners = new CopyOnWriteArrayList<>();
    private final Map<Long, MegaNode> nodes = new ConcurrentHashMap<>();
    private volatile String email;
    private volatile String session;
    private volatile boolean filesystemAvailable;

    /**
     * Ignores appKey, userAgent and gfxProcessor, whereas the SDK sends the first two to MEGA's
     * server and uses the processor to make thumbnails and previews of uploads.
     */
    public MegaApiJava(String appKey, String userAgent, String basePath, MegaGfxProcessor gfxProcessor) {
        cloudDir = new File(System.getProperty("mega.cloud.dir", new File(basePath, "cloud").getPath()));
    }

    public static void addLoggerObject(MegaLoggerInterface logger) {
        loggers.add(logger);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void log(String message) {
        if (LOG_LEVEL_INFO > logLevel) return;
        String time = new Date().toString();
        for (MegaLoggerInterface logger : loggers) logger.log(time, LOG_LEVEL_INFO, "sdk/MegaApiJava.java", message);
    }

    /**
     * There is one way only to reach a local folder, so the transfer method changes nothing.
     */
    public void setDownloadMethod(int method) {
    }

    public void setUploadMethod(int method) {
    }

    public void addRequestListener(MegaRequestListenerInterface listener) {
        requestListeners.add(listener);
    }

    private void request(String name, MegaRequestListenerInterface listener, MegaRequest request, Call call) {
        worker.execute(() -> {
            List<MegaRequestListenerInterface> targets = new ArrayList<>(requestListeners);
            if (listener != null) targets.add(listener);
            for (MegaRequestListenerInterface target : targets) target.onRequestStart(this, request);
            MegaError error = new MegaError(run(call));
            log(name + ": " + error.getErrorString() + " (" + error.getErrorCode() + ")");
            for (MegaRequestListenerInterface target : targets) target.onRequestFinish(this, request, error);
        });
    }

    /**
     * Transfers wait in the same single-thread queue as requests, so a long copy holds back every
     * later request; the SDK runs several transfers in parallel, beside its requests.
     */
    private void transfer(MegaTransfer transfer, MegaTransferListenerInterface listener, Call call) {
        worker.execute(() -> {
            listener.onTransferStart(this, transfer);
            MegaError error = new MegaError(run(call));
            log("transfer " + transfer.getFileName() + ": " + error.getErrorString() + " (" + error.getErrorCode() + ")");
            listener.onTransferFinish(this, transfer, error);
        });
    }

    private static int run(Call call) {
        try {
            return call.run();
        } catch (IOException e) {
            log(e.toString());
            return MegaError.API_EWRITE;
        }
    }

    private File userDir(String user) {
        return new File(cloudDir, user.toLowerCase(Locale.ROOT));
    }

    private File sessionsFile() {
        return new File(cloudDir, "sessions.properties");
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static void store(Properties properties, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    private static long hash(String text) {
        long hash = 0xcbf29ce484222325L;
        for (int i = 0; i < text.length(); i++) {
            hash = (hash ^ text.charAt(i)) * 0x100000001b3L;
        }
        return hash & 0xffffffffffffL;
    }

    public void login(String email, String password, MegaRequestListenerInterface listener) {
        multiFactorAuthLogin(email, password, null, listener);
    }

    public void multiFactorAuthLogin(String email, String password, String pin, MegaRequestListenerInterface listener) {
        request("login", listener, new MegaRequest(), () -> {
            Properties account = load(new File(userDir(email), "account.properties"));
            if (password == null || !password.equals(account.getProperty("password"))) return MegaError.API_ENOENT;
            String mfa = account.getProperty("mfa");
            if (mfa != null && pin == null) return MegaError.API_EMFAREQUIRED;
            if (mfa != null && !mfa.equals(pin)) return MegaError.API_EFAILED;
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            StringBuilder sid = new StringBuilder();
            for (byte b : key) sid.append(String.format("%02x", b));
            synchronized (MegaApiJava.class) {
                Properties sessions = load(sessionsFile());
                sessions.setProperty(sid.toString(), email.toLowerCase(Locale.ROOT));
                store(sessions, sessionsFile());
            }
            open(email.toLowerCase(Locale.ROOT), sid.toString());
            return MegaError.API_OK;
        });
    }

    public void fastLogin(String session, MegaRequestListenerInterface listener) {
        request("fastLogin", listener, new MegaRequest(), () -> {
            String user = load(sessionsFile()).getProperty(session);
            if (user == null) return MegaError.API_ESID;
            open(user, session);
            return MegaError.API_OK;
        });
    }

    private void open(String user, String sid) {
        email = user;
        session = sid;
        filesystemAvailable = false;
        nodes.clear();
    }

    public String dumpSession() {
        return session;
    }

    /**
     * Ends the session on the server too, so its key no longer resumes.
     */
    public void logout() {
        request("logout", null, new MegaRequest(), () -> {
            if (session != null) {
                synchronized (MegaApiJava.class) {
                    Properties sessions = load(sessionsFile());
                    sessions.remove(session);
                    store(sessions, sessionsFile());
                }
            }
            open(null, null);
            return MegaError.API_OK;
        });
    }

    private int checkSession() throws IOException {
        if (session == null) return MegaError.API_EACCESS;
        return email.equals(load(sessionsFile()).getProperty(session)) ? MegaError.API_OK : MegaError.API_ESID;
    }

    public void fetchNodes(MegaRequestListenerInterface listener) {
        request("fetchNodes", listener, new MegaRequest(), () -> {
            int result = checkSession();
            if (result != MegaError.API_OK) return result;
            new File(userDir(email), "drive").mkdirs();
            new File(userDir(email), "rubbish").mkdirs();
            filesystemAvailable = true;
            return MegaError.API_OK;
        });
    }

    public boolean isFilesystemAvailable() {
        return filesystemAvailable;
    }

    private MegaNode node(File file, int type, boolean inShare) {
        // A handle is a hash of the path under the user's folder, so a moved or renamed node gets
        // a new handle and its old handle finds nothing; MEGA keeps a node's handle for its
        // lifetime, across moves and renames.
        long handle = hash(file.getPath().substring(userDir(email).getPath().length()));
        MegaNode node = new MegaNode(file, type, handle, inShare);
        nodes.put(handle, node);
        return node;
    }

    private MegaNode node(File file) {
        return node(file, file.isDirectory() ? MegaNode.TYPE_FOLDER : MegaNode.TYPE_FILE, false);
    }

    public MegaNode getNodeByPath(String path) {
        if (!filesystemAvailable) return null;
        File drive = new File(userDir(email), "drive");
        File file = new File(drive, path);
        if (!file.exists()) return null;
        return file.equals(drive) ? node(file, MegaNode.TYPE_ROOT, false) : node(file);
    }

    /**
     * Finds only nodes that earlier calls returned since the last login or logout, because those
     * lookups fill the map and open clears it; the SDK finds any node of the fetched tree by its
     * handle.
     */
    public MegaNode getNodeByHandle(long handle) {
        MegaNode known = nodes.get(handle);
        if (known == null || !filesystemAvailable || !known.file.exists()) return null;
        return node(known.file, known.getType(), known.isInShare());
    }

    public MegaNode getRubbishNode() {
        return filesystemAvailable ? node(new File(userDir(email), "rubbish"), MegaNode.TYPE_RUBBISH, false) : null;
    }

    public ArrayList<MegaNode> getChildren(MegaNode parent) {
        ArrayList<MegaNode> children = new ArrayList<>();
        File[] files = parent.file.listFiles();
        if (files != null && filesystemAvailable) {
            Arrays.sort(files);
            for (File file : files) children.add(node(file));
        }
        return children;
    }

    public ArrayList<MegaNode> getInShares() {
        ArrayList<MegaNode> shares = new ArrayList<>();
        File[] files = filesystemAvailable ? new File(userDir(email), "inshares").listFiles(File::isDirectory) : null;
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) shares.add(node(file, MegaNode.TYPE_FOLDER, true));
        }
        return shares;
    }

    /**
     * The user owns the nodes of the own drive. Other users share their folders with full access.
     */
    public int getAccess(MegaNode node) {
        boolean shared = node.file.getPath().startsWith(new File(userDir(email), "inshares").getPath() + File.separator);
        return shared ? MegaShare.ACCESS_FULL : MegaShare.ACCESS_OWNER;
    }

    /**
     * Refuses with API_EEXIST when the name is taken, whereas MEGA lets a folder hold several
     * nodes of one name, so the SDK would create a second folder.
     */
    public void createFolder(String name, MegaNode parent, MegaRequestListenerInterface listener) {
        request("createFolder", listener, new MegaRequest(), () -> {
            File folder = new File(parent.file, name);
            if (folder.exists()) return MegaError.API_EEXIST;
            return folder.mkdir() ? MegaError.API_OK : MegaError.API_ENOENT;
        });
    }

    /**
     * A folder can't hold two entries of one name, so a name already taken at the target gets a
     * number, like "a.txt (2)".
     */
    public void moveNode(MegaNode node, MegaNode newParent, MegaRequestListenerInterface listener) {
        // MEGA moves the node under its own name even when that name is already taken at the
        // target.
        request("moveNode", listener, new MegaRequest(), () -> {
            if (!node.file.exists() || !newParent.file.isDirectory()) return MegaError.API_ENOENT;
            File target = new File(newParent.file, node.getName());
            for (int i = 2; target.exists(); i++) target = new File(newParent.file, node.getName() + " (" + i + ")");
            Files.move(node.file.toPath(), target.toPath());
            return MegaError.API_OK;
        });
    }

    public MegaUser getMyUser() {
        String user = email;
        return user == null ? null : new MegaUser(user, hash(user));
    }

    private long storageMax(String user) throws IOException {
        return Long.parseLong(load(new File(userDir(user), "account.properties")).getProperty("storage", String.valueOf(DEFAULT_STORAGE)));
    }

    private long storageUsed(File file) {
        File[] files = file.listFiles();
        if (files == null) return file.isFile() ? file.length() : 0;
        long size = 0;
        for (File child : files) size += storageUsed(child);
        return size;
    }

    private long storageUsed(String user) {
        return storageUsed(new File(userDir(user), "drive")) + storageUsed(new File(userDir(user), "rubbish"));
    }

    public void getAccountDetails(MegaRequestListenerInterface listener) {
        MegaRequest request = new MegaRequest();
        request("getAccountDetails", listener, request, () -> {
            int result = checkSession();
            if (result != MegaError.API_OK) return result;
            request.accountDetails = new MegaAccountDetails(storageMax(email), storageUsed(email));
            return MegaError.API_OK;
        });
    }

    public void getUserAttribute(MegaUser user, int type, MegaRequestListenerInterface listener) {
        MegaRequest request = new MegaRequest();
        request("getUserAttribute", listener, request, () -> {
            String key = type == USER_ATTR_FIRSTNAME ? "firstname" : "lastname";
            request.text = load(new File(userDir(user.getEmail()), "account.properties")).getProperty(key);
            return request.text == null ? MegaError.API_ENOENT : MegaError.API_OK;
        });
    }

    private boolean copy(File from, File to, MegaTransfer transfer, MegaTransferListenerInterface listener) throws IOException {
        byte[] buffer = new byte[65536];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int count; (count = in.read(buffer)) > 0; ) {
                if (transfer.cancelled) return false;
                out.write(buffer, 0, count);
                transfer.transferredBytes += count;
                listener.onTransferUpdate(this, transfer);
            }
        }
        return !transfer.cancelled;
    }

    /**
     * The file is sent to a temporary file first and then takes the place of any file of its name,
     * with mtime (in seconds) as its modification time.
     */
    public void startUpload(String localPath, MegaNode parent, long mtime, MegaTransferListenerInterface listener) {
        File source = new File(localPath);
        MegaTransfer transfer = new MegaTransfer(source.getName());
        transfer(transfer, listener, () -> {
            if (checkSession() != MegaError.API_OK) return MegaError.API_EACCESS;
            if (!parent.file.isDirectory() || !source.isFile()) return MegaError.API_ENOENT;
            // Over quota, this stub reports one temporary error and then fails the transfer with
            // API_EOVERQUOTA, or with API_EINCOMPLETE if the listener cancelled it in that
            // callback; the SDK keeps an over-quota transfer waiting and retries it.
            if (storageUsed(email) + source.length() > storageMax(email)) {
                listener.onTransferTemporaryError(this, transfer, new MegaError(MegaError.API_EOVERQUOTA));
                return transfer.cancelled ? MegaError.API_EINCOMPLETE : MegaError.API_EOVERQUOTA;
            }
            File temp = new File(userDir(email), "upload-" + transfer.hashCode());
            if (!copy(source, temp, transfer, listener)) {
                temp.delete();
                return MegaError.API_EINCOMPLETE;
            }
            File target = new File(parent.file, source.getName());
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            target.setLastModified(mtime * 1000);
            return MegaError.API_OK;
        });
    }

    public void startDownload(MegaNode node, String localPath, MegaTransferListenerInterface listener) {
        MegaTransfer transfer = new MegaTransfer(node.getName());
        transfer(transfer, listener, () -> {
            if (checkSession() != MegaError.API_OK) return MegaError.API_EACCESS;
            if (!node.file.isFile()) return MegaError.API_ENOENT;
            File target = new File(localPath);
            if (!copy(node.file, target, transfer, listener)) {
                target.delete();
                return MegaError.API_EINCOMPLETE;
            }
            target.setLastModified(node.file.lastModified());
            return MegaError.API_OK;
        });
    }

    public void cancelTransfer(MegaTransfer transfer) {
        transfer.cancelled = true;
    }

    private static String crc(File file) {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[65536];
        try (InputStream in = new FileInputStream(file)) {
            for (int count; (count = in.read(buffer)) > 0; ) crc.update(buffer, 0, count);
        } catch (IOException e) {
            return null;
        }
        return String.format("%08x", crc.getValue());
    }

    /**
     * A file's fingerprint joins the CRC of its content and its modification time. Folders have
     * none.
     */
    public String getFingerprint(MegaNode node) {
        // Builds the hex CRC, a colon and the modification time, whereas MEGA's fingerprints are
        // an encoded string of another form, so fingerprints from the SDK and from this stub don't
        // match.
        String crc = node.isFile() ? crc(node.file) : null;
        return crc == null ? null : crc + ":" + node.getModificationTime();
    }

    public String getCRCFromFingerprint(String fingerprint) {
        return fingerprint == null ? null : fingerprint.substring(0, fingerprint.indexOf(':'));
    }

    public String getCRC(String filePath) {
        return crc(new File(filePath));
    }
}
