/*
 * Gathers unrelated string literals, among them configuration flag names, an SQL statement,
 * security provider keys and message fragments, as public static fields that are not final and
 * have no methods around them.
 */
package com.google.android.play.core.common.constants;

public class CommonStrings {
    public static String rbAttributionRetryFlag = "measurement.rb.attribution.improved_retry";
    public static String externalEntityParserMessage = "This parser does not support resolution of external entities (publicId: ";
    public static String grantTypeKey = "grant_type";
    public static String teaName = "TEA";
    public static String encryptedStoreFailure = "Failed to store encrypted value";
    public static String oauth2TokenPath = "oauth2/token";
    /**
     * Uses the security provider property form <service>.<algorithm>, naming a CertPathValidator
     * implementation.
     */
    public static String certPathValidatorRfc3281 = "CertPathValidator.RFC3281";
    public static String ietName = "IET";
    public static String networkReceiverActionMessage = "NetworkBroadcastReceiver received action";
    public static String pCloudName = "pCloud";
    public static String insertFailureLog = "Failed to INSERT {}";
    public static String removeName = "REMOVE";
    public static String futureValidationMessage = "Validation time is in future.";
    public static String slash = "/";
    public static String fidoChallengeMessage = "Processing FIDO challenge.";
    public static String controlValueExpressionMessage = "ControlValue cannot be in an expression list";
    public static String iterationCountMessage = "The iteration count must be greater than 0";
    public static String ssrSuffix = "_ssr";
    public static String itemRenameName = "ITEM_RENAME";
    /**
     * The trailing space separates the appended value, so "Thread " + 5 gives "Thread 5".
     */
    public static String threadPrefix = "Thread ";
    public static String firebaseSessionsRepoTag = "FirebaseSessionsRepo";
    /**
     * IF NOT EXISTS makes repeated execution harmless; key is the primary key and must be
     * non-null, while long_value may hold null.
     */
    public static String createPreferenceTableSql = "CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))";
    public static String turnName = "TURN";
    /**
     * Begins with $, the separator in JVM nested class binary names, so appending it to an outer
     * class name yields a nested class name.
     */
    public static String ecbSuffix = "$ECB";
    public static String declaredTargetFragmentMessage = " declared target fragment ";
    public static String substringName = "substring(...)";
    /**
     * Same text as SystemJobStrings.thisLabel, a separate field.
     */
    public static String thisLabel = "<this>";
    public static String filterKey = "filter";
    public static String coreprimelteName = "coreprimelte";
    public static String accountIdKey = "account_id";
    public static String dclidKey = "dclid";
    public static String errorWx86Warning = "ERROR_WX86_WARNING";
    public static String tagPrefix = "tag=[";
    public static String commitKey = "commit";
    public static String harakaSimpleName = "haraka-256s-simple";
    public static String layoutManagerErrorMessage = ": Error creating LayoutManager ";
    /**
     * Same text as SystemJobStrings.elementsKey, yet a separate field that can be reassigned
     * independently.
     */
    public static String elementsKey = "elements";
    public static String nineSuffix = "9";
    public static String ecnrKeyTooLargeMessage = "input too large for ECNR key";
    public static String estName = "EST";
    public static String statusLineGarbageLimitKey = "http.protocol.status-line-garbage-limit";
    public static String teamMergeRequestCanceledKey = "TEAM_MERGE_REQUEST_CANCELED_SHOWN_TO_PRIMARY_TEAM";
    public static String dailyRegisteredTriggersCountKey = "daily_registered_triggers_count";
}
