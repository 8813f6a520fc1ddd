/*
 * Holds three public string constants: a two-placeholder log template, the generic binary MIME
 * type and a camel-case key.
 */
package com.google.android.gms.common.internal.safeparcel.constants;

/**
 * Shared string constants.
 */
public class HpXQ {
    public static final String HZoyndHKpGi = "Moved {} to {}";
    public static final String vApK = "application/octet-stream";
    public static final String peaSuP = "batteryOptimized";
}
