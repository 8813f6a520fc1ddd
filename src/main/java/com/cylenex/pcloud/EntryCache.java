/*
 * Keeps CacheEntry objects keyed by their lowercased full path, so lookups ignore letter case. The
 * constructor stores the root folder entry, whose path is "/". putEntry and getEntry must
 * lowercase with the same locale for their keys to match.
 */
package com.cylenex.pcloud;

import com.google.android.material.snackbar.misc.SnackbarStrings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Locale;

import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class EntryCache {
    private final HashMap<String, CacheEntry> entries = new HashMap<>();

    public EntryCache() {
        // register the root folder entry
        putEntry(CacheEntry.Companion.createEmpty());
    }

    @Nullable
    public CacheEntry getEntry(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        // Lowercased with the default locale, exactly as putEntry builds keys; a different locale
        // could make the same path map to a different key.
        var pathLowerCase = path.toLowerCase(Locale.getDefault());
        Intrinsics.checkNotNullExpressionValue(pathLowerCase, SnackbarStrings.toLowerCasePlaceholder);
        return entries.get(pathLowerCase);
    }

    public void putEntry(@NotNull CacheEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");

        // File entries produce an error log line; the put below runs either way.
        if (!entry.isDirectory()) {
            FileLogger.error("File {} can't be cached", entry.getPath());
        }

        // The key is the entry's full path, built by getPath.
        var filePath = entry.getPath().toLowerCase(Locale.getDefault());
        Intrinsics.checkNotNullExpressionValue(filePath, "toLowerCase(...)");
        // A second entry with the same path, in any letter case, replaces the first.
        entries.put(filePath, entry);
    }
}
