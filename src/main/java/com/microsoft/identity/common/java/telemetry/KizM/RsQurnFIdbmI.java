/*
 * Holds five public string constants: two log templates with {} placeholders, a field-like name, a
 * literal call text and a lowercase word.
 */
package com.microsoft.identity.common.java.telemetry.KizM;

/**
 * Shared string constants.
 */
public class RsQurnFIdbmI {
    public static final String Lomr = "username";
    public static final String Rqy = "Upload attempt {}: {} to {}";
    public static final String dZCfhZsqIBP = "Root entry: {}";
    public static final String nWoEMbGYoUUced = "toLowerCase(...)";
    public static final String OxToQhB = "always";
}
