/*
 * Holds three public string constants: a log template with one {} placeholder, a plain message and
 * a single slash.
 */
package com.microsoft.identity.common.java.BRH;

/**
 * Shared string constants.
 */
public class CNKocHcbNvc {
    public static final String qAOdy = "Skipping temporary upload file {}";
    public static final String QpYE = "Cannot check the account connection";
    public static final String JRGkwKUks = "/";
}
