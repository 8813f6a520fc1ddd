package com.cylenex.pcloud;

import java.util.HashMap;

import app.core.FileLogger;

/**
 * Folder entries keyed by the lower-cased path, so lookups ignore case. It is seeded with the root
 * entry, which gives path resolution a base.
 */
class PCloudEntryCache {

    private HashMap<String, PCloudEntry> entriesByPath;

    PCloudEntryCache() {
        entriesByPath = new HashMap<>();
        put(PCloudEntry.createRoot());
    }

    PCloudEntry get(String path) {
        String cacheKey = path.toLowerCase();
        return entriesByPath.get(cacheKey);
    }

    void put(PCloudEntry entry) {
        if (!entry.isFolder())
            FileLogger.error("File {} can't be cached", entry.getPath());

        String cacheKey = entry.getPath().toLowerCase();
        entriesByPath.put(cacheKey, entry);
    }
}
