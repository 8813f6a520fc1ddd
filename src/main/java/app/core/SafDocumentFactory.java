/*
 * A single shared instance, reached through instance, hands the lookup of a named child to
 * DocumentFinder and wraps what it returns. A null from the finder passes through as null.
 */
package app.core;

import androidx.annotation.Nullable;

import com.cylenex.autosync.util.DocumentFinder;

/**
 * Creates documents in SAF folders for StorageFile.
 */
public final class SafDocumentFactory {

    public static final SafDocumentFactory instance = new SafDocumentFactory();

    private SafDocumentFactory() {
    }

    /**
     * Returns the document named displayName in parent, creating it when missing; null when it
     * can't be created.
     */
    @Nullable
    public SafDocument createDocument(SafDocument parent, String displayName) {
        // parent must be non-null, since its file is read directly.
        androidx.documentfile.provider.DocumentFile documentFile = DocumentFinder.findDocument(parent.file, displayName);
        return documentFile == null ? null : new SafDocument(documentFile);
    }
}
