/*
 * Holds public string constants: two log templates whose {} placeholders are filled in order, a
 * fixed null-item message and two short key-like names.
 */
package com.dropbox.core.v2.files.Zl;

/**
 * Shared string constants.
 */
public class DoGMnRawJuE {
    public static final String SflT = "Upload attempt {}: {} to {}";
    public static final String UsmZYmTwV = "Hash of {} ({} bytes): {} in {} ms";
    public static final String BHu = "DriveItem: null";
    public static final String EXmtRMHOCl = "_id";
    public static final String VeLTGjVbbgzxX = "remoteRev";
}
