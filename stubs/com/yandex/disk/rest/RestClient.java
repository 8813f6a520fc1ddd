/*
 * Accepts any non-empty token and never uses the okhttp builder, whereas Yandex checks the OAuth
 * token and answers 401 to a bad or expired one.
 */
package com.yandex.disk.rest;

/*
 * Stand-in for the Yandex Disk REST client (com.yandex.disk.rest.RestClient of Yandex's
 * disk-restapi-sdk, in the form the code calls: built from Credentials and an okhttp3 client
 * builder). Yandex's server can't be had, so the disk is a local folder: the directory named by
 * the system property "yandex.disk.dir", else "yandex-disk" under the app's files dir. Only the
 * calls the code makes are answered. The json classes, ResourcesArgs and the exceptions are the
 * served SDK's.
 */

import app.core.Hashing;
import com.cylenex.autosync.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yandex.disk.rest.exceptions.ServerException;
import com.yandex.disk.rest.exceptions.ServerIOException;
import com.yandex.disk.rest.exceptions.http.ConflictException;
import com.yandex.disk.rest.exceptions.http.HttpCodeException;
import com.yandex.disk.rest.exceptions.http.NotFoundException;
import com.yandex.disk.rest.exceptions.http.UnauthorizedException;
import com.yandex.disk.rest.json.DiskInfo;
import com.yandex.disk.rest.json.Link;
import com.yandex.disk.rest.json.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

public class RestClient {
    private static final long TOTAL_SPACE = 10L * 1024 * 1024 * 1024;

    private final Credentials credentials;
    private final Gson gson = new Gson();

    public RestClient(Credentials credentials, OkHttpClient.Builder builder) {
        this.credentials = credentials;
    }

    private static File root() {
        String dir = System.getProperty("yandex.disk.dir");
        File root = dir != null ? new File(dir) : new File(AppContext.get().getFilesDir(), "yandex-disk");
        root.mkdirs();
        return root;
    }

    /**
     * The local file of a disk path ("disk:/a/b" or "/a/b").
     */
    private File file(String path) throws HttpCodeException {
        if (credentials == null || credentials.getToken() == null || credentials.getToken().isEmpty())
            throw new UnauthorizedException(401, null);
        String p = path.startsWith("disk:") ? path.substring(5) : path;
        return new File(root(), p);
    }

    private static String diskPath(File file) {
        String p = root().toURI().relativize(file.toURI()).getPath();
        if (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return "disk:/" + p;
    }

    private JsonObject toJson(File file) throws IOException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject json = new JsonObject();
        json.addProperty("name", file.getName());
        json.addProperty("path", diskPath(file));
        json.addProperty("type", file.isDirectory() ? "dir" : "file");
        json.addProperty("created", iso.format(new Date(file.lastModified())));
        json.addProperty("modified", iso.format(new Date(file.lastModified())));
        if (file.isFile()) {
            json.addProperty("size", file.length());
            try (InputStream in = new FileInputStream(file)) {
                json.addProperty("md5", Hashing.INSTANCE.md5(in));
            }
        }
        return json;
    }

    public Resource getResources(ResourcesArgs args) throws IOException, ServerIOException {
        File file = file(args.getPath());
        if (!file.exists())
            throw new NotFoundException(404, null);
        JsonObject json = toJson(file);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            Arrays.sort(children);
            int offset = args.getOffset() != null ? args.getOffset() : 0;
            int limit = args.getLimit() != null ? args.getLimit() : 20;
            JsonArray items = new JsonArray();
            for (int i = offset; i < children.length && i < offset + limit; i++)
                items.add(toJson(children[i]));
            JsonObject list = new JsonObject();
            list.add("items", items);
            list.addProperty("path", diskPath(file));
            list.addProperty("offset", offset);
            list.addProperty("limit", limit);
            list.addProperty("total", children.length);
            json.add("_embedded", list);
        }
        Resource resource = gson.fromJson(json, Resource.class);
        ResourcesHandler handler = args.getParsingHandler();
        if (handler != null) {
            handler.handleSelf(resource);
            if (resource.getResourceList() != null) {
                for (Resource item : resource.getResourceList().getItems())
                    handler.handleItem(item);
                handler.onFinished(resource.getResourceList().getItems().size());
            }
        }
        return resource;
    }

    public DiskInfo getDiskInfo() throws IOException, ServerIOException {
        JsonObject json = new JsonObject();
        // Total space is fixed at 10 GiB and trash_size is always 0, since delete keeps no Trash;
        // Yandex reports the account's real quota and Trash size.
        json.addProperty("total_space", TOTAL_SPACE);
        json.addProperty("used_space", usedSpace(root()));
        json.addProperty("trash_size", 0L);
        return gson.fromJson(json, DiskInfo.class);
    }

    private static long usedSpace(File dir) {
        long used = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children)
                used += child.isDirectory() ? usedSpace(child) : child.length();
        }
        return used;
    }

    private Link link(String href, String method) {
        JsonObject json = new JsonObject();
        json.addProperty("href", href);
        json.addProperty("method", method);
        return gson.fromJson(json, Link.class);
    }

    public Link makeFolder(String path) throws ServerIOException, IOException {
        File file = file(path);
        if (file.exists())
            throw new ConflictException(409, null);
        if (!file.getParentFile().isDirectory())
            throw new ConflictException(409, null);
        if (!file.mkdir())
            throw new ServerIOException("Cannot create folder " + path);
        return link(diskPath(file), "GET");
    }

    /**
     * Ignores permanently and removes everything at once, whereas Yandex moves a resource to the
     * Trash unless permanently is true and may answer a folder delete with an operation link to
     * poll.
     */
    public Link delete(String path, boolean permanently) throws ServerIOException, IOException {
        File file = file(path);
        if (!file.exists())
            throw new NotFoundException(404, null);
        if (!deleteRecursively(file))
            throw new ServerIOException("Cannot delete " + path);
        return Link.DONE;
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursively(child);
        }
        return file.delete();
    }

    public Link getUploadLink(String path, boolean overwrite) throws ServerIOException, IOException {
        File file = file(path);
        if (!file.getParentFile().isDirectory())
            throw new ConflictException(409, null);
        if (file.exists() && !overwrite)
            throw new ConflictException(409, null);
        return link(diskPath(file), "PUT");
    }

    /**
     * Ignores resumeUpload and always copies the whole file from the start, whereas the SDK can
     * continue a broken upload from where the server stopped.
     */
    public void uploadFile(Link link, boolean resumeUpload, File localSource, ProgressListener progressListener) throws IOException, ServerException {
        copy(localSource, file(link.getHref()), progressListener);
    }

    public void downloadFile(String path, File saveTo, ProgressListener progressListener) throws IOException, ServerException {
        File file = file(path);
        if (!file.isFile())
            throw new NotFoundException(404, null);
        copy(file, saveTo, progressListener);
    }

    private static void copy(File from, File to, ProgressListener listener) throws IOException {
        long total = from.length();
        long loaded = 0;
        File part = new File(to.getPath() + ".part");
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (listener != null && listener.hasCancelled())
                    throw new IOException("Cancelled");
                out.write(buffer, 0, n);
                loaded += n;
                if (listener != null)
                    listener.updateProgress(loaded, total);
            }
        }
        if (to.exists() && !to.delete() || !part.renameTo(to)) {
            part.delete();
            throw new IOException("Cannot write " + to);
        }
    }
}
