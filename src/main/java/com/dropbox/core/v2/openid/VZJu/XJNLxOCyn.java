/*
 * Holds three public string constants: a log template with two {} placeholders, a camel-case key
 * name and a plain message.
 */
package com.dropbox.core.v2.openid.VZJu;

/**
 * Shared string constants.
 */
public class XJNLxOCyn {
    public static final String fXyu = "DropboxConnection.listFiles: account={}, path={}";
    public static final String omcXR = "outState";
    public static final String vpIh = "Listing folder from the entry cache";
}
