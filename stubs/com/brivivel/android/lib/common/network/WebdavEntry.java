package com.brivivel.android.lib.common.network;

import android.net.Uri;

import org.apache.commons.httpclient.util.DateParseException;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's WebDAV entry: one PROPFIND response, with
 * its path relative to the WebDAV root (folders end in "/").
 */
public class WebdavEntry {
    private final String path;
    private final boolean folder;
    private String contentType;
    private long contentLength;
    private long modifiedTimestamp;
    private String etag;

    public WebdavEntry(MultiStatusResponse response, String splitElement) {
        String href = response.getHref();
        String decoded = href.startsWith("http://") || href.startsWith("https://")
                ? Uri.parse(href).getPath() : Uri.decode(href);
        if (splitElement != null && !splitElement.isEmpty() && decoded.startsWith(splitElement)) {
            decoded = decoded.substring(splitElement.length());
        }
        if (!decoded.startsWith("/")) {
            decoded = "/" + decoded;
        }
        DavPropertySet props = response.getProperties(200);
        DavProperty<?> resourceType = props.get(DavPropertyName.RESOURCETYPE);
        Object type = resourceType != null ? resourceType.getValue() : null;
        folder = type != null && type.toString().contains(DavConstants.XML_COLLECTION);
        path = folder && !decoded.endsWith("/") ? decoded + "/" : decoded;

        contentType = folder ? "DIR" : text(props, DavPropertyName.GETCONTENTTYPE);
        String length = text(props, DavPropertyName.GETCONTENTLENGTH);
        if (length != null) {
            try {
                contentLength = Long.parseLong(length.trim());
            } catch (NumberFormatException e) {
                contentLength = 0;
            }
        }
        String modified = text(props, DavPropertyName.GETLASTMODIFIED);
        if (modified != null) {
            try {
                modifiedTimestamp = DateUtil.parseDate(modified).getTime();
            } catch (DateParseException e) {
                modifiedTimestamp = 0;
            }
        }
        etag = text(props, DavPropertyName.GETETAG);
        if (etag != null) {
            etag = etag.replace("\"", "");
        }
    }

    private static String text(DavPropertySet props, DavPropertyName name) {
        DavProperty<?> prop = props.get(name);
        return prop != null && prop.getValue() != null ? prop.getValue().toString() : null;
    }

    public String path() {
        return path;
    }

    public boolean isDirectory() {
        return folder;
    }

    public String contentType() {
        return contentType;
    }

    public long contentLength() {
        return contentLength;
    }

    public long modifiedTimestamp() {
        return modifiedTimestamp;
    }

    public String etag() {
        return etag;
    }
}
