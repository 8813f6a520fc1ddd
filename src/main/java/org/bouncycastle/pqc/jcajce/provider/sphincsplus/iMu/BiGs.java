/*
 * Holds unrelated text constants as public static String fields, including messages, fragments,
 * class and algorithm names and format patterns. None is final, so any code can reassign a value,
 * and readers load the current value at run time.
 */
package org.bouncycastle.pqc.jcajce.provider.sphincsplus.iMu;

public class BiGs {
    public static String ALOLJwdtz = "parent.getParentFragmentManager()";
    public static String CVyeE = "unknown key specification: ";
    public static String CquWGNlGoykZ = "org.bouncycastle.jcajce.provider.asymmetric.dsa.DSASigner$dsa384";
    public static String DOFxqiDeSjuV = "path_display";
    public static String ELwQIJ = "oth";
    public static String FIbnOBSxsNuEMS = "mAuthority";
    public static String GgY = "CASCADE";
    public static String KQvZmLfQFsw = "SessionUpdateExtra";
    public static String KlQh = "0";
    /**
     * Opens a bracket that this string does not close.
     */
    public static String LAIWczbIJ = "[parameters=";
    public static String MDoxXIJj = "com.google.app.id";
    public static String OoKLUiNLaN = "propfind";
    public static String RPSFfXVdMqrH = "com.google.android.gms.fido.fido2.internal.regular.IFido2AppService";
    public static String SeStHuCAwVrV = "plaintext is marked non-null but is null";
    public static String TMhvUZzE = "]";
    public static String TsgxgCJJK = "INCORRECT_OFFSET";
    public static String UQEakpCnZGzNbV = "a3785913ca4deb75abd841414d0a700098e879777940c78c73fe6f2bee6c0352";
    public static String VYo = "translationXCurveDownwards";
    public static String WTktSnKLJmifROW = "password is marked non-null but is null";
    public static String XMSaM = "SYSTEM_AUDIT_CALLBACK_ACE_TYPE";
    public static String aLRZZXio = "error";
    public static String aQMQbsnTys = "X";
    /**
     * Begins with a semicolon and a space, so it reads as a suffix to earlier text.
     */
    public static String bArjFRYdtxsD = "; port is out of range";
    /**
     * Starts with a line break and indentation and ends with a space, so it yields a multi-line
     * message that can have text appended after it.
     */
    public static String bVqowDyRQLrvT = "\n            Flow exception transparency is violated:\n                Previous 'emit' call has thrown exception ";
    public static String bzrazbw = " occurrences to a count of ";
    /**
     * Holds the same text as ffgLEBNCdawDS; because both are separate non-final fields, they
     * diverge if only one is reassigned.
     */
    public static String cVu = "OTHER";
    public static String cZJMKOz = "NO_LOG";
    public static String ffgLEBNCdawDS = "OTHER";
    public static String gVfHRqm = "SHA256withRSA";
    public static String hYBKB = "secondOfMinute";
    public static String icukuf = "AzureUsGov";
    public static String ilxqqNoTHATkyXB = "callback";
    /**
     * Has three %s placeholders, so String.format needs three arguments in order.
     */
    public static String jHu = "%s (%s) must be less than size (%s)";
    public static String mYWAMJEpClRh = "E-A";
    public static String ndv = "chars";
    public static String oKIvEOTWZi = "Too many ads visible";
    public static String qVqBSCodDXgk = "folder_id";
    public static String qiYvGNqT = "\n";
    /**
     * Leading and trailing spaces let it join the text on both sides.
     */
    public static String rqouz = " cannot be negative but was: ";
    public static String sGqn = "..";
    public static String sdLjHG = "0163F35A5137C2CE3EA6ED8667190B0BC43ECD69977702709B";
    public static String seZxXwVV = "com.cylenex.selectedWifis";
    public static String snappnNWNCxbOV = "container[firebaseInstallationsApi]";
    public static String tQsZYdvaIwRCNc = "Twofish";
    public static String tYnurZzu = "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$RIPEMD128";
    public static String uOhTlLQzaUxjtVC = "ERROR_UNDEFINED_SCOPE";
    public static String xFjD = "Unable to create OpenSSL PBDKF: ";
    public static String xiSzjY = "SSL_RSA_WITH_DES_CBC_SHA";
    public static String yzSsbMBFMFAvWz = ".rawResponseToResetPasswordChallengeApiResult";
}
