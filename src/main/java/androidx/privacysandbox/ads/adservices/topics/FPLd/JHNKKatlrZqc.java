/*
 * Keeps a flat pool of public static String fields that other code reads through the class name;
 * each takes its value from its initializer when the class loads, and no method ties them
 * together. Because none is final, any code may reassign one and later reads see the new value,
 * and since they are not compile-time constants, callers fetch the field at run time rather than
 * holding a copy.
 */
package androidx.privacysandbox.ads.adservices.topics.FPLd;

public class JHNKKatlrZqc {
    public static String CTtEIMO = "ocsp.enable";
    public static String zOLcpVfk = "  #";
    public static String qbjonWGlsVHspiC = "UNSET";
    public static String HllafQjfZF = "PAPER_DOC_TEAM_INVITE_DETAILS";
    public static String JVPTBfIRTD = "tokenCache is marked non-null but is null";
    public static String KVHYws = "login-success";
    public static String RQRxxf = "SubSecTimeOriginal";
    public static String RtQqpUU = "device_meta_file";
    public static String aMIEzlpwXjPCVWL = "sessionEvent";
    public static String bQjAwpWflo = "CTR";
    public static String bYNbnkLAvD = "NOT_CLOSED";
    public static String bnyfmjiAvtsOB = "MSAL.xplat.Android";
    public static String dNdz = "ABSTRACT";
    /**
     * Begins with a closing parenthesis, so it reads as the tail of a message joined onto earlier
     * text.
     */
    public static String fNuqaCq = ") of signing certificate.";
    public static String CdaRKbrAHpXp = "No instantiated fragment for (";
    public static String fsrfIPWY = "ENCODING_IS_NOT_SUPPORTED";
    public static String jFDTFiHsik = "java.net.SocketTimeoutException";
    /**
     * Ends with an open bracket, so more text is expected to follow when it is concatenated.
     */
    public static String jFWkBkDwcGmwB = "Credential lookup filtered by realm? [";
    public static String neAUoJN = "Error normalizing one or both of the file names";
    public static String ZVzqITB = "e$";
    /**
     * A separate field from zLUm even though both hold the same value, so reassigning one leaves
     * the other unchanged.
     */
    public static String oBkMuh = "";
    public static String Bsty = "kotlin.collections.MutableIterable";
    public static String AkwvVEGsIqdhiI = "ContentValues";
    public static String DTRzSOKt = "Activity started with invalid configuration.";
    public static String omfxrvXhyGk = "&dma=";
    public static String uRUPYgaEoalDHfi = "type";
    public static String vfmCijKBp = "GROUP_NOT_IN_TEAM";
    public static String oufmTQu = "requires_storage_not_low";
    public static String bzE = ".";
    public static String VOVJGHBzCFev = "]";
    public static String VOl = " ";
    public static String FZyPRzlIdVAv = "$DigestT256";
    public static String VlSfBbBMYYw = "XMSS";
    public static String YDDCgPWvfddc = "Token server URI specified in 'token_uri' could not be parsed.";
    public static String xkzZIA = "Failed to parse settings JSON from ";
    public static String wYdPRMhowwLqbwV = "measurement.gbraid_campaign.gbraid.service";
    public static String mGuqBpzNq = "AUDIT_CATEGORY_ACCOUNT_LOGON";
    public static String mSCd = "sun.misc.JavaLangAccess";
    public static String naanB = "X448withSHA512KDF";
    /**
     * Ends in a colon and a space so that a value can be appended after it.
     */
    public static String OPF = "Invalid min days in first week: ";
    public static String zLUm = "";
    public static String zNFALR = "controller";
    public static String RAdMiT = "Play Store package is not found.";
    public static String MfEpAco = "enter OptionsMethod.processResponseHeaders(HttpState, HttpConnection)";
}
