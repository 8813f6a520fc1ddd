/*
 * Gathers unrelated text constants as public static String fields: log and error messages, format
 * patterns, algorithm and class names, and an SQL statement. None is final, so any code may
 * replace a value, and readers see whatever was assigned last. Since they are not compile-time
 * constants, readers load them at run time.
 */
package org.bouncycastle.jce.uRQ;

public class CuoLwuXPZMh {
    public static String AOB = "Could not register Firebase Analytics listener; a listener is already registered.";
    /**
     * Ends with a space, so text appended after it stays separated.
     */
    public static String BTXcHhS = "Could not truncate ";
    /**
     * Has no IF NOT EXISTS clause, so running it where the index already exists fails.
     */
    public static String DpvRrbhzZ = "create unique index IndexRemoteEntriesParentName on RemoteEntries(parentPathLower, nameLower);";
    public static String EIKUZttATuvYd = "2.5.29.32.0";
    public static String GcsVZYCK = "done";
    public static String ICjOwKXInE = "/";
    public static String JIigAaxjZug = "DER";
    public static String JQVeBqdNqePo = "22";
    public static String JvxfBICTkiB = "Transition for all operations has completed";
    public static String KHxBmt = "java.net.Socket";
    public static String KaHTY = "rou2f";
    public static String MDh = "operation";
    public static String MhWuGdipj = "==";
    public static String Mmwu = "parentPath";
    public static String NIpT = "q";
    public static String NSmCmGUzQdkz = "backEvent";
    public static String PKnjGUtdXR = ":beginInteractive";
    public static String PMcCeYobjvjo = "13";
    public static String QAfCIRujpCCp = "CLASSES";
    public static String UEVBzUXh = "_";
    public static String WHuaSSVSe = "x value invalid for SecP256R1FieldElement";
    /**
     * Leading and trailing spaces let it sit between two other pieces of text.
     */
    public static String WKKigKV = " Result code: ";
    public static String YwekNsasBe = "org.bouncycastle.jcajce.provider.asymmetric.ec.SignatureSpi$ecDSAnone";
    public static String ZbwMcKyax = "androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE";
    /**
     * Contains one %s placeholder, so String.format needs one argument for it.
     */
    public static String bNlWHUEcv = "Missing either @%s URL or @Url parameter.";
    public static String bPRchRuj = "'outOff' cannot be negative";
    public static String cJO = "DELETE";
    public static String cps = "}";
    public static String gEKi = "SCV38";
    public static String hTZW = "??";
    public static String iHKcHDKNjwbaJC = "RSA";
    public static String jJrFkFXlpDCUnGD = "DSTU7624";
    public static String jKSotDzBY = "RC5-64";
    public static String jaDPriwzsZzsC = "engineGetParameter unsupported";
    /**
     * Three %d placeholders take integer arguments in the order position, limit, length; if one is
     * missing, String.format throws.
     */
    public static String jbcwQOQufyMVhWb = "Pos: %d, limit: %d, len: %d";
    public static String jhgAuL = "RESET";
    public static String joRkiiSrgM = "android.credentials.GetCredentialException.TYPE_UNKNOWN";
    public static String jriRvnzr = "";
    public static String kOWLn = "GOOGLE_CLOUD_QUOTA_PROJECT";
    public static String kZCZIcbjxpYs = "viewState";
    /**
     * Opens a bracket that this string does not close.
     */
    public static String lQaIG = "Received [";
    public static String ltdKtndySF = "HMACSHA256";
    public static String mCRjBrFkwWPX = "this.correlationId";
    public static String mOeXSsxOqzln = "Impossible";
    public static String nrHmxaFPUZ = "VALIDATION_ERROR";
    public static String owIDXtLZAjkllae = "element";
    public static String rQYqOs = "coreprimeltevzw";
    public static String tQJMjfWbuC = "path";
    public static String tcYRS = "insufficient_device_registration";
    public static String uWtxSE = "name";
    public static String uXfUffl = "ExifInterface";
    public static String udVDjKPyYZUK = "Failed to parse settings JSON from ";
    public static String vCmhOfSAYZHyRcx = "sect283k1";
    public static String vUWp = "files/trash";
    public static String xcrIwre = "PAPER_DOC_OWNERSHIP_CHANGED";
    public static String xuMWiMcEETTp = "com.microsoft.windowsintune.companyportal";
    /**
     * The trailing space separates the tag from any text appended after it.
     */
    public static String ypKfwy = "[ERROR] ";
}
