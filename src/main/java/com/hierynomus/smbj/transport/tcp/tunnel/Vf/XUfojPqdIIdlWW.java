/*
 * Holds three public string constants: a dot-prefixed name suffix, a message prefix that ends in a
 * space, and a literal call text.
 */
package com.hierynomus.smbj.transport.tcp.tunnel.Vf;

/**
 * Shared string constants.
 */
public class XUfojPqdIIdlWW {
    public static final String eFahlrFDWg = ".writetest";
    public static final String Zzl = "I/O error while uploading file ";
    public static final String qskHvhKLEWsZcC = "getString(...)";
}
