/*
 * Looks a document up by its exact display name among the folder's children, and creates it with a
 * generic binary MIME type when it is absent; null comes back only when that creation fails.
 */
package com.cylenex.autosync.util;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

/**
 * Finds a document by name in a SAF folder, creating it when missing.
 */
public final class DocumentFinder {

    private DocumentFinder() {
    }

    /**
     * Returns null when the document neither exists nor can be created.
     */
    @Nullable
    public static DocumentFile findDocument(DocumentFile parent, String displayName) {
        DocumentFile document = parent.findFile(displayName);
        if (document != null) return document;
        return parent.createFile("application/octet-stream", displayName);
    }
}
