/*
 * Holds one public string constant written as a dotted, qualified-looking name.
 */
package com.google.firebase.sessions.settings.Osvt;

/**
 * Shared string constants.
 */
public class WjQVeVCF {
    public static final String aiepMEqmaXSsn = "WebAuthActivity.ARGUMENT_REDIRECT_URI";
}
