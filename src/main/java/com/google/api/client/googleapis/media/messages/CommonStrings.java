/*
 * Holds message texts, log templates, format strings, keys, names and an SQL statement as public
 * static String fields, with no methods and no logic of its own. Callers read a value straight
 * from a field, for example CommonStrings.commaSeparator. The fields are not final, so they are
 * not compile-time constants. Reads are not inlined into callers and happen at run time, and an
 * assignment to a field from anywhere changes what every later reader gets.
 */
package com.google.api.client.googleapis.media.messages;

public class CommonStrings {
    public static String pokeIntName = "pokeInt";
    public static String partIdColumn = "part_id";
    public static String creatingOAuth2ConfigMessage = "Creating OAuth2Configuration";
    public static String syncStateTable = "sync_state";
    /**
     * Ends with a space after the colon so the received tag can be appended directly; this prefix
     * plus "x" gives "...Received: x".
     */
    public static String folderPairsFooterInvalidMessage = "The tag for folder_pairs_footer is invalid. Received: ";
    public static String databaseName = "database";
    public static String wrongPublicKeyLengthMessage = "public key value of wrong length";
    /**
     * Opens a single quote that the text appended after it has to close.
     */
    public static String relativeRedirectPrefix = "Relative redirect location '";
    public static String postfixKey = "postfix";
    public static String daysUnit = "DAYS";
    public static String fragmentManagerLabel = " fragment manager ";
    public static String xmssSha2Algorithm = "XMSS_SHA2_16_256";
    public static String instanceName = "INSTANCE";
    public static String crashlyticsApiClientVersionHeader = "X-CRASHLYTICS-API-CLIENT-VERSION";
    public static String requestedElementCountPrefix = "Requested element count ";
    /**
     * The %s takes one argument under String.format; formatting with "?" yields "wildcard type is
     * not supported: ?".
     */
    public static String wildcardTypeUnsupportedFormat = "wildcard type is not supported: %s";
    public static String implementationExceptionPrefix = "Exception thrown from implementation: ";
    public static String teamFolderChangeStatus = "TEAM_FOLDER_CHANGE_STATUS";
    public static String getMetadataSuffix = ":getMetadata";
    public static String enumListPacked = "ENUM_LIST_PACKED";
    /**
     * The {} stays literal in the string and is only replaced when the text goes through a
     * formatter that treats {} as a placeholder.
     */
    public static String pCloudTokenReceivedLog = "PCloudAuthActivity.onTokenReceived: data: {}";
    public static String hexEncodedValue = "040D9029AD2C7E5CF4340823B2A87DC68C9E4CE3174C1E6EFDEE12C07D58AA56F772C0726F24C6B89E4ECDAC24354B9E99CAA3F6D3761402CD";
    public static String multipleSelfSignedCertsMessage = "Multiple self signed certs found or no self signed cert existed.";
    public static String inputNotNullMessage = "Input may not be null";
    public static String authorityUrlNullMessage = "authorityUrl is marked non-null but is null";
    public static String gravityKey = "gravity";
    public static String fragmentSeparator = ", fragment=";
    public static String usernameKey = "username";
    /**
     * IF NOT EXISTS makes running the statement again harmless when the index already exists; the
     * backticks quote the table and column names.
     */
    public static String createWorkSpecScheduleIndexSql = "CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)";
    public static String commaSeparator = ", ";
    public static String stateLabel = "state: ";
    /**
     * Format string with one %s slot for the size that was provided.
     */
    public static String weigherMaxSizeConflictMessage = "weigher can not be combined with maximum size (%s provided)";
    public static String containerViewIdMessage = "Must use non-zero containerViewId";
    public static String deviceCertRequestInvalidMessage = "Device certificate request is invalid";
    public static String sharingChangeMemberPolicy = "SHARING_CHANGE_MEMBER_POLICY";
    /**
     * If this name is passed to Charset.forName on a runtime that lacks the charset, that call
     * throws UnsupportedCharsetException.
     */
    public static String windows949Charset = "x-windows-949";
    public static String externalSharingCreateReport = "EXTERNAL_SHARING_CREATE_REPORT";
    public static String remoteConnectionKey = "remoteConnection";
    public static String adServicesVersionPrefix = "AdServicesInfo.version=";
    /**
     * Contains two line breaks, so text appended after it starts on a fresh line.
     */
    public static String workNameExpectedMessage = "WorkName(androidx.work.impl.model.WorkName).\n Expected:\n";
    public static String serializationUnsupportedMessage = "Serialization is not supported";
    public static String useAccountManagerUntilEpochKey = "SHOULD_USE_ACCOUNT_MANAGER_UNTIL_EPOCH_MILLISECONDS_KEY";
    public static String equalsSign = "=";
    public static String getMethodLabel = "get(...)";
    public static String fString = "f";
}
