/*
 * Holds one public log template with one {} placeholder for a value.
 */
package com.google.android.gms.common.util.constants;

/**
 * Shared string constants.
 */
public class jGJSihrGZSfnk {
    public static final String XEPnNazi = "expirationDateTime: {}";
}
