/*
 * Collects unrelated string literals such as keys, error message fragments, algorithm and curve
 * names, and a long decimal number held as text, all as mutable public static fields without
 * methods. Several fields share identical text yet stay independent, so reassigning one never
 * changes another.
 */
package com.fasterxml.jackson.core.util.constants;

public class UtilStrings {
    /**
     * Holds a single double-quote character; the backslash is only the Java escape.
     */
    public static String doubleQuote = "\"";
    public static String signInChallengeName = ".signInChallenge()";
    public static String viewKey = "view";
    public static String day3Key = "DAY_3";
    public static String cramMd5Name = "CRAM-MD5";
    public static String p384Curve = "P-384";
    public static String closeParen = ")";
    public static String folderKey = "folder";
    public static String headersKey = "headers";
    public static String accessDeniedObjectAceType = "ACCESS_DENIED_OBJECT_ACE_TYPE";
    public static String givenNameKey = "givenName";
    public static String sSuffix = "_s";
    public static String showcaseUnresolveCommentDetails = "SHOWCASE_UNRESOLVE_COMMENT_DETAILS";
    public static String errorSharingPaused = "ERROR_SHARING_PAUSED";
    /**
     * Appended after a time of day to mark zero offset from UTC in ISO 8601 form.
     */
    public static String utcOffsetSuffix = "+00:00";
    public static String pathKey = "path";
    /**
     * At run time the text reads Required field "commit" missing. with literal quotes; the
     * backslashes exist only in source.
     */
    public static String commitMissingMessage = "Required field \"commit\" missing.";
    public static String defaultKey = "default";
    public static String emptyString = "";
    /**
     * Same text as otherValue; the two are separate fields, so a comparison against one is
     * unaffected if the other is reassigned.
     */
    public static String otherKey = "OTHER";
    /**
     * Starts with a space and has two spaces before the equals sign, so anything matching the
     * produced text needs that exact spacing.
     */
    public static String removedLifecycleMessage = " -> REMOVED. mLifecycleImpact  = ";
    public static String openCensusInitError = "Cannot initialize default OpenCensus HTTP propagation text format.";
    public static String methodKey = "method";
    public static String fileSizeKey = "fileSize";
    public static String badSequenceSizeMessage = "Bad sequence size: ";
    public static String httpClientVersionKey = "google-http-client.version";
    public static String layoutInflaterName = "layout_inflater";
    public static String workDbName = "androidx.work.workdb";
    public static String otherValue = "OTHER";
    public static String deviceChargingName = "DEVICE_CHARGING";
    /**
     * Starts with a space and ends with a period, so it completes a sentence begun by the caller's
     * text.
     */
    public static String jsonElementReadMessage = " when reading a JsonElement.";
    public static String unexpectedResultMessage = "Unexpected result: ";
    public static String exceptionCompletedMessage = " is of type Exception, even though the command was marked as COMPLETED";
    public static String userCancelledMessage = "User cancelled the session";
    public static String etKey = "et";
    public static String elapsedTimeNetworkPrtKey = "elapsed_time_network_acquire_prt";
    public static String idleName = "IDLE";
    public static String publicUrlLabel = ", publicUrl='";
    public static String groupListName = "GROUP_LIST";
    /**
     * Held as decimal digits in a string, so it must be parsed, for example with
     * java.math.BigInteger, before arithmetic, since its digit count far exceeds the range of
     * long.
     */
    public static String bigNumberConstant = "133531813272720673433859519948319001217942375967847486899482359599369642528734712461590403327731821410328012529253871914788598993103310567744136196364803064721377826656898686468463277710150809401182608770201615324990468332931294920912776241137878030224355746606283971659376426832674269780880061631528163475887";
    public static String usernameKey = "username";
    public static String getKey = "get";
    public static String sha224Name = "SHA-224";
    public static String correlationIdLabel = ", correlationId=";
    public static String ebCode = "E-B";
    public static String errorDescriptionLabel = ", errorDescription=";
    public static String credPropsEncodingError = "Error encoding AuthenticationExtensionsCredPropsOutputs to JSON object";
    /**
     * Appended after a value, its leading space separating the two: "-1" + this gives "-1 is less
     * than zero."
     */
    public static String lessThanZeroSuffix = " is less than zero.";
    public static String orientationLabel = ", orientation=";
    public static String requestHeadersName = "com.microsoft.identity.request.headers";
    public static String webdavAuthTagMessage = "The tag for webdav_auth_activity is invalid. Received: ";
    /**
     * Begins with a slash, so appending it to an algorithm name such as "AES" gives the
     * transformation prefix "AES/CBC".
     */
    public static String cbcSuffix = "/CBC";
    public static String authenticationSchemeKey = "authentication_scheme";
    public static String methodsKey = "methods";
    public static String inappPurchaseDataKey = "INAPP_PURCHASE_DATA";
    public static String notAuthenticatedMessage = "Not authenticated";
    public static String nullCodeMessage = "Null code";
    /**
     * Follows the security provider property pattern Alg.Alias.<service>.<alias>, here naming a
     * KeyFactory alias.
     */
    public static String ecgost3410KeyFactoryAlias = "Alg.Alias.KeyFactory.ECGOST-3410";
}
