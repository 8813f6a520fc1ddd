package com.brivivel.android.lib.common.network;

import android.net.Uri;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's WebDAV helpers.
 */
public class WebdavUtils {
    /** Percent-encodes each segment of a path and keeps the slashes. */
    public static String encodePath(String remotePath) {
        return Uri.encode(remotePath, "/");
    }

    /** The properties a listing asks for; a new set each call, so callers may add to it. */
    public static DavPropertyNameSet getAllPropSet() {
        // Only standard DAV properties; the library also asks for ownCloud-namespace ones such as
        // permissions and file id.
        DavPropertyNameSet set = new DavPropertyNameSet();
        set.add(DavPropertyName.DISPLAYNAME);
        set.add(DavPropertyName.GETCONTENTTYPE);
        set.add(DavPropertyName.RESOURCETYPE);
        set.add(DavPropertyName.GETCONTENTLENGTH);
        set.add(DavPropertyName.GETLASTMODIFIED);
        set.add(DavPropertyName.CREATIONDATE);
        set.add(DavPropertyName.GETETAG);
        return set;
    }
}
