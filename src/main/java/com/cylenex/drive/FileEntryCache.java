/*
 * Keeps DriveEntry objects in a HashMap keyed by their lower-cased path, so lookups ignore letter
 * case under the default locale. The constructor seeds the map with an entry built from the root
 * path. putEntry and findEntry both lower-case the path, and invalidate removes a path together
 * with its whole subtree.
 */
package com.cylenex.drive;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import kotlin.text.StringsKt;

import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class FileEntryCache {
    /**
     * Keys are paths lower-cased with Locale.getDefault(); any new access must lower-case the same
     * way or it will miss.
     */
    private final HashMap<String, DriveEntry> entries = new HashMap<>();

    public FileEntryCache(String rootPath) {
        putEntry(DriveEntry.Companion.fromId(rootPath));
    }

    // Drops the entry for the path and every cached entry below it
    public final void invalidate(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
        String path2 = path.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(path2, "toLowerCase(...)");
        entries.remove(path2);
        if (!StringsKt.endsWith(path2, "/", false)) {
            path2 = path2 + "/";
        }
        Iterator<String> iterator = entries.keySet().iterator();
        while (iterator.hasNext()) {
            if (StringsKt.startsWith(iterator.next(), path2, false)) {
                iterator.remove();
            }
        }
    }

    public final DriveEntry findEntry(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
        String path2 = path.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(path2, "toLowerCase(...)");
        return entries.get(path2);
    }

    public final void putEntry(DriveEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        // Non-folder entries are logged as an error but are still stored by the put below.
        if (!entry.isFolder()) {
            FileLogger.error("File {} can't be cached", entry.getPath());
        }
        String path = entry.getPath();
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
        String path2 = path.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(path2, "toLowerCase(...)");
        entries.put(path2, entry);
    }
}
