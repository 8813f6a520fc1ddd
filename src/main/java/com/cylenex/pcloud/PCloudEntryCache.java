/*
 * Keeps remote entries keyed by lower-cased path, so lookups ignore case; it starts out holding
 * the entry from createEmpty.
 */
package com.cylenex.pcloud;

import java.util.HashMap;

import app.core.FileLogger;

class PCloudEntryCache {

    private HashMap<String, CacheEntry> entriesByPath;

    PCloudEntryCache() {
        entriesByPath = new HashMap<>();
        put(CacheEntry.Companion.createEmpty());
    }

    CacheEntry get(String path) {
        String cacheKey = path.toLowerCase();
        return entriesByPath.get(cacheKey);
    }

    void put(CacheEntry entry) {
        // Non-directory entries are logged as an error but still stored.
        if (!entry.isDirectory())
            FileLogger.error("File {} can't be cached", entry.getPath());

        String cacheKey = entry.getPath().toLowerCase();
        entriesByPath.put(cacheKey, entry);
    }
}
