/*
 * Holds error messages, keys, algorithm and cipher-suite names, a regular expression and other
 * fixed texts as public static String fields, with no methods. The fields are not final, so each
 * read happens at run time and a reassignment anywhere is seen by every later reader.
 */
package com.hierynomus.mserref.messages;

public class MiscStrings {
    public static String invalidArgErrorCode = "E_INVALIDARG";
    public static String missingJweEncryptedKeyMessage = "Missing JWE encrypted key";
    public static String fileLockingStatusChangedDetails = "FILE_LOCKING_LOCK_STATUS_CHANGED_DETAILS";
    public static String firstPartyTokenExchangeType = "FIRST_PARTY_TOKEN_EXCHANGE";
    public static String requestCancelledByUserMessage = "Request cancelled by user";
    public static String utf8Charset = "UTF_8";
    public static String pLetter = "P";
    /**
     * Starts with "; " so it can follow earlier text, and ends with "=" so the value is appended
     * right after it.
     */
    public static String jobSeparator = "; job=";
    public static String sliceLabel = "slice";
    public static String tlsEcdheRsaAes256CbcSha = "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA";
    public static String emptyString = "";
    public static String userNotInTeamError = "USER_NOT_IN_TEAM";
    /**
     * Appending a value gives a key=value piece; "capacity=" plus 16 gives "capacity=16".
     */
    public static String capacityPrefix = "capacity=";
    public static String animateMoveLogPrefix = "animateMove(id = ";
    public static String noDaysUnit = "NoDays";
    /**
     * Begins with a period and two spaces, so it is appended after a sentence that has no closing
     * period of its own; the inner double quotes are escaped.
     */
    public static String googlePlayServicesVersionMissingMessage = ".  You must have the following declaration within the <application> element:     <meta-data android:name=\"com.google.android.gms.version\" android:value=\"@integer/google_play_services_version\" />";
    public static String userCertificateIndent = "      userCertificate: ";
    public static String pathKey = "path";
    public static String valueFalse = "VALUE_FALSE";
    public static String foundPrefix = "Found ";
    /**
     * Appended to a column name it forms a condition with a bound parameter, with the value
     * supplied separately; createdByColumn plus this gives "created_by = ?".
     */
    public static String equalsPlaceholder = " = ?";
    public static String modeKey = "mode";
    public static String credentialEntrySliceHintKey = "androidx.credentials.provider.credentialEntry.SLICE_HINT_CREDENTIAL_TYPE_DISPLAY_NAME";
    public static String sshRsaCertV01Algorithm = "ssh-rsa-cert-v01@openssh.com";
    /**
     * Matches one character that is not an ASCII letter or digit, so replacing all matches with
     * nothing turns "a-b_1" into "ab1"; accented letters also match and are removed.
     */
    public static String nonAlphanumericPattern = "[^a-zA-Z0-9]";
    public static String thirtyTwoString = "32";
    /**
     * Same text as sliceLabel, but each field can be reassigned separately, so they stay equal
     * only while neither is changed.
     */
    public static String sliceKey = "slice";
    public static String workAccountPackage = "com.microsoft.workaccount";
    public static String contextKey = "context";
    public static String ed25519Algorithm = "Ed25519";
    public static String measurementUrlSchemeKey = "measurement.config.url_scheme";
    public static String unknownPbeDigestMessage = "unknown digest scheme for PBE encryption.";
    public static String prefAutosyncBatteryMin = "PREF_AUTOSYNC_BATTERY_MIN";
    public static String dstu7564Algorithm = "DSTU7564";
    public static String multipleAccountPcaInitFailKey = "multiple_account_pca_init_fail_on_shared_device";
    public static String notImplementedMessage = "Not implemented";
    public static String createdByColumn = "created_by";
    public static String authIntentAction = "com.microsoft.identity.auth.intent";
}
