/*
 * Holds one public string constant written in upper-case underscore form.
 */
package com.google.android.material.snackbar.misc;

/**
 * Shared string constants.
 */
public class EeBccsy {
    public static final String DqQdq = "FAIL_NETWORK";
}
