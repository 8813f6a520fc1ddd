/*
 * Every method forwards to the wrapped DocumentFile, and each method that returns another document
 * wraps the result. wrap turns a null DocumentFile into null, so fromUri, getParentFile and
 * createDirectory return null wherever the underlying call does, such as getParentFile on a tree's
 * root.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

/**
 * A storage access framework document, as StorageFile uses it: a thin handle over the served
 * DocumentFile.
 */
public final class SafDocument {

    /**
     * Public so that helpers such as SafDocumentFactory can hand the raw DocumentFile on.
     */
    public final DocumentFile file;

    public SafDocument(DocumentFile file) {
        this.file = file;
    }

    /**
     * The document for a tree URI granted through ACTION_OPEN_DOCUMENT_TREE.
     */
    @Nullable
    public static SafDocument fromUri(Context context, Uri treeUri) {
        return wrap(DocumentFile.fromTreeUri(context, treeUri));
    }

    @Nullable
    private static SafDocument wrap(@Nullable DocumentFile documentFile) {
        return documentFile == null ? null : new SafDocument(documentFile);
    }

    public Uri getUri() {
        return file.getUri();
    }

    public String getName() {
        return file.getName();
    }

    @Nullable
    public SafDocument getParentFile() {
        return wrap(file.getParentFile());
    }

    public SafDocument[] listFiles() {
        // Each child is wrapped directly, so the result has the same length and order as
        // DocumentFile.listFiles.
        DocumentFile[] files = file.listFiles();
        SafDocument[] documents = new SafDocument[files.length];
        for (int i = 0; i < files.length; i++) {
            documents[i] = new SafDocument(files[i]);
        }
        return documents;
    }

    @Nullable
    public SafDocument createDirectory(String displayName) {
        return wrap(file.createDirectory(displayName));
    }

    public boolean canRead() {
        return file.canRead();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public long length() {
        return file.length();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean renameTo(String displayName) {
        return file.renameTo(displayName);
    }
}
