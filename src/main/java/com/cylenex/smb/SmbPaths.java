/*
 * Splits SMB paths into share and sub-path after normalizing them. normalizePath turns backslashes
 * into slashes, drops empty segments and prefixes a slash, so " \a\\b/c/ " becomes "/a/b/c";
 * splitting that with limit 3 gives "", "a" and "b/c", so the share is "a" and the sub-path "b/c".
 */
package com.cylenex.smb;

import android.text.TextUtils;

class SmbPaths {
    static String getShare(String path) {
        path = normalizePath(path);
        if (path == null)
            return null;

        String[] parts = path.split("/", 3);
        String share = parts.length >= 2 ? parts[1] : null;
        // For "/" the split yields an empty second part, so the share is null.
        return TextUtils.isEmpty(share) ? null : share;
    }

    static String getSubPath(String path) {
        path = normalizePath(path);
        if (path == null)
            return null;

        String[] parts = path.split("/", 3);
        return parts.length >= 3 ? parts[2] : null;
    }

    static String normalizePath(String path) {
        if (path == null)
            return null;

        path = path.trim();
        if (path.isEmpty())
            return null;

        // split on "/", remove empty parts
        String[] parts = path.replace("\\", "/").split("/");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                sb.append("/").append(part);
            }
        }

        // Return "/", if empty
        path = sb.toString();
        return path.isEmpty() ? "/" : path;
    }
}
