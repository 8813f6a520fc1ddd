// Stand-in for Box's server (the Box Android SDK is not served and Box can't be had here). Each local
// user's files live in <store>/files/<login>; an item's id is its path below that folder ("0" is the
// root). Users (login and password hash) and the tokens issued to them are kept in properties files.
// The store is the folder the system property "box.store.dir" names, else "box" in the app's files dir.
package com.box.androidsdk.content;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxUser;
import com.box.androidsdk.content.utils.BoxDateFormat;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public final class BoxLocalStore {
    private static final String ROOT_ID = "0";
    private final File root;

    private BoxLocalStore(File root) {
        this.root = root;
    }

    public static BoxLocalStore of(Context context) {
        String dir = System.getProperty("box.store.dir");
        return new BoxLocalStore(dir != null ? new File(dir) : new File(context.getFilesDir(), "box"));
    }

    /** A login seen for the first time is registered with its password; a known one must match it. */
    public BoxAuthenticationInfo signIn(String login, String password) throws BoxException {
        synchronized (BoxLocalStore.class) {
            if (login.isEmpty() || login.contains("/")) {
                throw new BoxException("Invalid login", 400, "invalid_request");
            }
            Properties users = load("users.properties");
            String hash = sha1(new ByteArrayInputStream(password.getBytes(StandardCharsets.UTF_8)));
            String known = users.getProperty(login);
            if (known == null) {
                users.setProperty(login, hash);
                save(users, "users.properties");
            } else if (!known.equals(hash)) {
                throw new BoxException("Invalid login credentials", 400, "invalid_grant");
            }
            BoxAuthenticationInfo info = new BoxAuthenticationInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString(), login);
            Properties tokens = load("tokens.properties");
            tokens.setProperty("access." + info.accessToken(), login);
            tokens.setProperty("refresh." + info.refreshToken(), login);
            save(tokens, "tokens.properties");
            return info;
        }
    }

    /** A refresh succeeds while the refresh token is still issued; the tokens stay as they are. */
    public void refresh(BoxAuthenticationInfo info) throws BoxException {
        // Unlike Box, which issues a new token pair on refresh and retires the old refresh token,
        // nothing is issued or retired here.
        if (info == null || info.refreshToken() == null || token("refresh." + info.refreshToken()) == null) {
            throw new BoxException("Refresh token has expired", 400, "invalid_grant");
        }
    }

    public String userOf(BoxAuthenticationInfo info) throws BoxException {
        // Access tokens never expire here, while Box's expire after about an hour and then get 401
        // until refreshed.
        String user = info == null || info.accessToken() == null ? null : token("access." + info.accessToken());
        if (user == null) {
            throw new BoxException("Unauthorized", 401, "unauthorized");
        }
        return user;
    }

    public BoxUser user(String user) throws BoxException {
        long used = 0;
        List<File> pending = new ArrayList<>(Arrays.asList(listFiles(home(user))));
        while (!pending.isEmpty()) {
            File file = pending.remove(pending.size() - 1);
            if (file.isDirectory()) {
                pending.addAll(Arrays.asList(listFiles(file)));
            } else {
                used += file.length();
            }
        }
        // Total and free space are those of the disk holding the store, not an account's allowance
        // as Box reports it.
        return new BoxUser(user, user, root.getTotalSpace(), used, root.getUsableSpace());
    }

    public BoxIteratorItems list(String user, String folderId, long offset, long limit) throws BoxException {
        File[] files = listFiles(folder(user, folderId));
        Arrays.sort(files);
        List<BoxItem> page = new ArrayList<>();
        for (long i = offset; i < files.length && i < offset + limit; i++) {
            page.add(item(user, files[(int) i]));
        }
        return new BoxIteratorItems(page, files.length, offset, limit);
    }

    public BoxItem createFolder(String user, String parentId, String name) throws BoxException {
        File folder = new File(folder(user, parentId), name);
        if (folder.exists()) {
            throw new BoxException("Item with the same name already exists", 409, "item_name_in_use");
        }
        if (!folder.mkdir()) {
            throw new BoxException("Can't create folder " + name, 500, "internal_server_error");
        }
        return item(user, folder);
    }

    public void delete(String user, String id, boolean isFolder) throws BoxException {
        File target = find(user, id);
        if (target.isDirectory() != isFolder || ROOT_ID.equals(id)) {
            throw new BoxException("Not Found", 404, "not_found");
        }
        // The target and everything under it are removed at once and for good; Box moves deleted
        // items to the trash and refuses a non-empty folder unless recursive deletion is asked
        // for.
        List<File> all = new ArrayList<>();
        all.add(target);
        for (int i = 0; i < all.size(); i++) {
            all.addAll(Arrays.asList(listFiles(all.get(i))));
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            all.get(i).delete();
        }
    }

    public BoxItem copy(String user, String fileId, String folderId, String name) throws BoxException {
        File source = file(user, fileId);
        File target = new File(folder(user, folderId), name != null ? name : source.getName());
        if (target.exists()) {
            throw new BoxException("Item with the same name already exists", 409, "item_name_in_use");
        }
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        } catch (IOException e) {
            throw new BoxException("Can't copy " + fileId, e);
        }
        return item(user, target);
    }

    /** Writes a new file (fileId null) into folderId, or a new version of fileId. */
    public BoxItem upload(String user, InputStream in, String name, String folderId, String fileId, Date modified) throws BoxException {
        File target = fileId != null ? file(user, fileId) : new File(folder(user, folderId), name);
        if (fileId == null && target.exists()) {
            throw new BoxException("Item with the same name already exists", 409, "item_name_in_use");
        }
        File temp = new File(root, "tmp/" + UUID.randomUUID());
        temp.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            temp.delete();
            throw new BoxException("Upload failed: " + e.getMessage(), e);
        }
        temp.setLastModified(modified != null ? modified.getTime() : System.currentTimeMillis());
        try {
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            temp.delete();
            throw new BoxException("Upload failed: " + e.getMessage(), e);
        }
        return item(user, target);
    }

    /** Writes bytes from..to (inclusive; to < 0 means the end) of fileId to out. */
    public void download(String user, String fileId, OutputStream out, long from, long to) throws BoxException {
        try (RandomAccessFile in = new RandomAccessFile(file(user, fileId), "r")) {
            long remaining = (to < 0 ? in.length() - 1 : Math.min(to, in.length() - 1)) - from + 1;
            in.seek(from);
            byte[] buffer = new byte[65536];
            for (int n; remaining > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) > 0; remaining -= n) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new BoxException("Download failed: " + e.getMessage(), e);
        }
    }

    private BoxItem item(String user, File file) throws BoxException {
        File home = home(user);
        String id = file.equals(home) ? ROOT_ID : file.getPath().substring(home.getPath().length());
        String modified = BoxDateFormat.format(new Date(file.lastModified()));
        JsonObject json = new JsonObject().add("id", id).add("type", file.isDirectory() ? "folder" : "file")
                .add("name", file.equals(home) ? "All Files" : file.getName()).add("modified_at", modified);
        JsonArray parents = new JsonArray();
        if (!ROOT_ID.equals(id)) {
            parents.add(new JsonObject().add("id", ROOT_ID).add("type", "folder").add("name", "All Files"));
            for (int i = id.indexOf('/', 1); i > 0; i = id.indexOf('/', i + 1)) {
                parents.add(new JsonObject().add("id", id.substring(0, i)).add("type", "folder").add("name", new File(id.substring(0, i)).getName()));
            }
        }
        json.add("path_collection", new JsonObject().add("total_count", parents.size()).add("entries", parents));
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                json.add("size", file.length()).add("content_modified_at", modified).add("sha1", sha1(in));
            } catch (IOException e) {
                throw new BoxException("Can't read " + id, e);
            }
        }
        return BoxItem.create(json);
    }

    private File home(String user) {
        File home = new File(root, "files/" + user);
        home.mkdirs();
        return home;
    }

    private File find(String user, String id) throws BoxException {
        File file = id == null || id.contains("..") ? null : ROOT_ID.equals(id) ? home(user) : new File(home(user), id);
        if (file == null || !file.exists()) {
            throw new BoxException("Not Found", 404, "not_found");
        }
        return file;
    }

    private File folder(String user, String id) throws BoxException {
        File folder = find(user, id);
        if (!folder.isDirectory()) {
            throw new BoxException("Not Found", 404, "not_found");
        }
        return folder;
    }

    private File file(String user, String id) throws BoxException {
        File file = find(user, id);
        if (!file.isFile()) {
            throw new BoxException("Not Found", 404, "not_found");
        }
        return file;
    }

    private static File[] listFiles(File folder) {
        File[] files = folder.listFiles();
        return files != null ? files : new File[0];
    }

    private String token(String key) throws BoxException {
        synchronized (BoxLocalStore.class) {
            return load("tokens.properties").getProperty(key);
        }
    }

    private Properties load(String name) throws BoxException {
        Properties properties = new Properties();
        File file = new File(root, name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new BoxException("Can't read " + file, e);
            }
        }
        return properties;
    }

    private void save(Properties properties, String name) throws BoxException {
        root.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(root, name))) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new BoxException("Can't write " + name, e);
        }
    }

    private static String sha1(InputStream in) throws BoxException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new BoxException("Can't hash", e);
        }
    }
}
