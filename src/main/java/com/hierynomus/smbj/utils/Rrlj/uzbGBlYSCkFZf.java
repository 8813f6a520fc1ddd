/*
 * Holds three public string constants: a lowercase user name, a camel-case key and an upper-case
 * key starting with PREF_.
 */
package com.hierynomus.smbj.utils.Rrlj;

/**
 * Shared string constants.
 */
public class uzbGBlYSCkFZf {
    public static final String NrdGtGZcApOrCtT = "guest";
    public static final String JnXQFqIsw = "currentDirExists";
    public static final String cZyYGYjrENbmdP = "PREF_DOWNLOAD_MAX_FILE_SIZE_3G";
}
