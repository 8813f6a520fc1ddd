/*
 * Holds another table of public static String fields, each assigned once by its initializer at
 * class load and read by name from elsewhere, with no methods or shared logic among them. The
 * fields are not final, so a reassignment anywhere changes what every later reader gets.
 */
package com.brivivel.android.lib.common.operations.Zr;

public class LuepoF {
    public static String RWKenISnFa = "DSA";
    public static String cYDrGcElsyQSe = "SHA-512";
    public static String kijpcigVPfoV = "ChromeCustomTab support is available, launching chrome tab.";
    public static String aTpoAmqJGYaKHz = "LENIENT";
    public static String xwBUA = "IMMEDIATE";
    public static String zWp = "NETWARE";
    /**
     * Holds a single space, the same value as VOl in the other constant class, but it is a
     * separate field.
     */
    public static String LNTtjoeUFAwmXu = " ";
    public static String nRrOWIysWHz = "Required field missing: .tag";
    public static String vWViqYd = "ImageWidth";
    public static String UvdPkTvMsZimq = "v";
    public static String BYqpudbSEKOYg = "created_at";
    public static String rJmANcFzOQ = "flow";
    public static String dbhkOlsZI = "attributes";
    public static String jcORIX = "Expire token result: ";
    /**
     * Differs from BXxOxiNcxXJ only by the leading "this." prefix, so the two fields hold distinct
     * strings.
     */
    public static String zSfwUueupTEmT = "this.correlationId";
    public static String dLOMQ = "Microsoft.MSAL.client_id";
    public static String gjqBwJm = "owner";
    public static String YjA = "GROUP_CHANGE_MEMBER_ROLE";
    public static String MymGsPX = "height";
    public static String iSTXVLVtNsfgd = "Failed to check keystore key";
    public static String quyjQzSqYoXubB = " batteryVelocity";
    public static String Etswr = "this future";
    public static String ZQVfC = "icon";
    public static String ujNgDB = "Required parameter driveId must be specified.";
    /**
     * Ends with an equals sign, so it reads as a label for a number joined after it.
     */
    public static String LvAInXXBFY = "src.length-srcPos<4: src.length=";
    public static String ruvl = "OPEN";
    public static String AauetquWEcsn = "' is not recognised";
    /**
     * Opens a brace that it never closes, so it only forms the start of a longer concatenated
     * text.
     */
    public static String ZaDouhkEVwJukoG = "PrivateKeyValues.Rsa{modulus=";
    public static String gLELTY = "Public key file is blank";
    public static String KgRFIWXZ = "sync.pcloud";
    public static String BXxOxiNcxXJ = "correlationId";
    public static String IGdlP = "https://www.googleapis.com/auth/cloud-platform";
    public static String wzClArUz = "Could not retrieve WindowInsets.CONSUMED field";
    public static String dEKADPGyIgZCdDP = "Called scrap view with an invalid view. Invalid views cannot be reused from scrap, they should rebound from recycler pool.";
    public static String nKQtzQsIRuzm = "parameters";
    public static String kOucgg = "Unexpected type converter ";
    public static String KQHgwBDyeM = "byte offset: #";
    public static String eivQjePJIsRz = "SSO_CHANGE_SAML_IDENTITY_MODE";
    public static String NxKgq = "Cipher.PBEWITHSHAAND40BITRC2-CBC";
    public static String PDxFxE = "$KeyFactory";
    /**
     * Holds a lone closing parenthesis, usable as the final piece of a built message.
     */
    public static String mQyBStcsuKFXeYi = ")";
}
