/*
 * Holds three public string constants: a camel-case key, a two-character path-like text and a
 * plain message.
 */
package org.apache.commons.codec.digest.zaBF;

/**
 * Shared string constants.
 */
public class YuZyPoalVaKtc {
    public static final String bXuQ = "uploadSessionId";
    public static final String iiQdkuM = "/~";
    public static final String KMGJMEGHYy = "Download rate limit exceeded";
}
