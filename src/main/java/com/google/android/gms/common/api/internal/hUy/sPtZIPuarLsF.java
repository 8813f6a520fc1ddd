/*
 * Holds one public string constant, a short lowercase key-like name.
 */
package com.google.android.gms.common.api.internal.hUy;

/**
 * Shared string constants.
 */
public class sPtZIPuarLsF {
    public static final String dpzZbwywtLadFok = "rev";
}
