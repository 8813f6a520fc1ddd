package android.view.constants;

/**
 * Shared text constants. The fields are public, static and not final, so any code can reassign one
 * and every later reader sees the new value.
 */
public class StringConstants {
    /**
     * Has one %s placeholder, so String.format needs at least one argument or it throws
     * MissingFormatArgumentException.
     */
    public static String hostPortMessage = "Host has a port: %s";
    public static String blockLengthError = "unsupported block length: only 128/256/512 are allowed";
    public static String errorLabel = "error";
    /**
     * Ends with a space because the result type name is appended directly after it.
     */
    public static String telemetrySkipMessage = "Not setting telemetry on result as result type is ";
    public static String paramsKey = "params";
    public static String basicLabel = "basic";
    public static String xLabel = "x";
    public static String mqvLabel = "MQV";
    public static String hexPayload = "04640ECE5C12788717B9C1BA06CBC2A6FEBA85842458C56DDE9DB1758D39C0313D82BA51735CDB3EA499AA77A7D6943A64F7A3F25FE26F06B51BAA2696FA9035DA5B534BD595F5AF0FA2C892376C84ACE1BB4E3019B71634C01131159CAE03CEE9D9932184BEEF216BD71DF2DADF86A627306ECFF96DBB8BACE198B61E00F8B332";
    public static String fiveLabel = "5";
    public static String otherLabel = "OTHER";
    public static String questionLabel = "?";
    public static String idNotFoundCode = "ID_NOT_FOUND";
    public static String invalidExifLengthMessage = "Invalid exif length";
    /**
     * Ends with '=' so the status value can be appended directly.
     */
    public static String getStatusPrefix = "getStatus=";
    public static String resourcesAlreadyCalledMessage = "getResources() or getAssets() has already been called";
    /**
     * Starts with a colon because it is appended to another name.
     */
    public static String getStringSuffix = ":getString";
    public static String requestNonNullMessage = "request is marked non-null but is null";
    public static String fragmentAddMessage = "Attempting to add fragment ";
    public static String msalNetworkConnection = "Microsoft.MSAL.network_connection";
    public static String localModuleMessage = "Considering local module ";
    public static String unknownLegalHoldError = "UNKNOWN_LEGAL_HOLD_ERROR";
    public static String retryCountKey = "retry_count";
    public static String paperFolderTeamInvite = "PAPER_FOLDER_TEAM_INVITE";
    public static String boxContentSdkName = "BoxContentSdk";
    public static String canResponseHaveBodyMessage = "enter HttpMethodBase.canResponseHaveBody(int)";
    public static String charsetEmptyMessage = "charset may not be null or empty";
    /**
     * Two closing braces, each followed by a newline.
     */
    public static String closingBracesText = "}\n}\n";
    public static String exceptionSuffix = "$exception";
    public static String requestMethodNonNullMessage = "requestMethod is marked non-null but is null";
    public static String teamRootKey = "teamroot";
    public static String paperDocFollowed = "PAPER_DOC_FOLLOWED";
    public static String interactionSharedLink = "interaction_shared_link";
    public static String readOnlyCollectionMessage = "Operation is not supported for read-only collection";
    public static String failedQueryMessage = "Failed query: ";
    public static String invalidStateCode = "invalid_state";
    public static String bindingKey = "binding";
    public static String dataTooShortMessage = "data too short";
    public static String listFailedMessage = "Failed to list contents of ";
    public static String unknownKeySpecMessage = "Unknown key specification: ";
    public static String brokerRequestV2Key = "broker_request_v2";
    public static String submitCodeExceptionMessage = "Exception thrown in submitCode";
    /**
     * Opens a bracket that this text does not close; the caller must append the closing bracket.
     */
    public static String factoryTypePrefix = "Factory[type=";
    public static String opaqueValue = "j5y17ltelgt";
    /**
     * Uses the {} placeholder rather than %s, so it suits a logger that substitutes {} and not
     * String.format.
     */
    public static String remoteExcludeMessage = "Remote file/folder {} matches exclude pattern, skip";
    public static String nameLowerKey = "nameLower";
    public static String parentKey = "parent";
    public static String canDeleteKey = "can_delete";
    public static String usernameKey = "username";
}
