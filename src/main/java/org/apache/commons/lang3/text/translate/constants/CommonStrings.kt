/*
 * Collects string constants for error messages, HTTP and SQL fragments, device model names and
 * algorithm identifiers. As @JvmField var fields on a Kotlin object, Java sees each one as a
 * public static non-final field, and any caller can replace it at runtime for everyone. Several
 * values are prefixes, suffixes or format patterns that only become complete once a caller adds
 * its own text.
 */
package org.apache.commons.lang3.text.translate.constants

object CommonStrings {
    @JvmField var authFailurePrefix = "Failure authenticating with "
    @JvmField var generationQualifierKey = "generationQualifier"
    /**
     * Holds two characters, a carriage return then a line feed, unlike the single newline in
     * newlineBracketSuffix.
     */
    @JvmField var crlfSeparator = "\r\n"
    @JvmField var activeValue = "Active"
    @JvmField var cookieName = "Cookie"
    @JvmField var unsupportedTimezoneSuffix = " is not a supported timezone name"
    @JvmField var ed448KeyFactory = "KeyFactory.ED448"
    @JvmField var invalidMembersValue = "INVALID_MEMBERS"
    @JvmField var ykPivRsaName = "YKPivRSA"
    @JvmField var headerMapKeyMessage = "@HeaderMap keys must be of type String: "
    /**
     * A String.format pattern whose first argument must be an integer for %d and whose second is
     * rendered by %s, so 12 and "b" give "Offset: 12, tagName: b".
     */
    @JvmField var offsetTagFormat = "Offset: %d, tagName: %s"
    @JvmField var changeBoundsParentKey = "android:changeBounds:parent"
    @JvmField var bangSymbol = "!"
    @JvmField var invalidCredentialLocationFormat =
        "Invalid credential location. The file at %s does not exist."
    @JvmField var newlineBracketSuffix = "\n]"
    @JvmField var rateLimitExceededValue = "rateLimitExceeded"
    @JvmField var schI500Code = "SCH-I500"
    @JvmField var utf8Charset = "UTF-8"
    @JvmField var removalUnsupportedMessage = "Removal is not supported"
    @JvmField var noteShareReceiveDetails = "NOTE_SHARE_RECEIVE_DETAILS"
    @JvmField var sha256PinPrefix = "sha256/"
    @JvmField var classSuffix = ".class"
    @JvmField var asListenableFutureThisName = "\$this_asListenableFuture"
    @JvmField var invalidIndividualTagMessage = "Invalid tag: required Tag.INDIVIDUAL, but was Tag."
    @JvmField var hero2lteSktDevice = "hero2lteskt"
    /**
     * Kept as text rather than a number, so callers compare or concatenate it as a string, as with
     * zeroText.
     */
    @JvmField var thirtyText = "30"
    @JvmField var quotaInfoCastMessage =
        "null cannot be cast to non-null type com.cylenex.nextcloud.QuotaInfo"
    @JvmField var triggerTimeoutKey = "trigger_timeout"
    @JvmField var gtI8200Model = "GT-I8200"
    /**
     * Ends with "= " so the caller appends the row id as text, whereas the ? in idWhereClause is
     * bound as a separate argument.
     */
    @JvmField var uploadQueueCountQuery = "SELECT COUNT(1) FROM upload_queue WHERE rowid = "
    @JvmField var missingTagFieldMessage = "Required field missing: .tag"
    @JvmField var asValue = "AS"
    @JvmField var hexConstantValue =
        "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123"
    @JvmField var trltevzwModel = "trltevzw"
    @JvmField var notificationDismissKey = "notification_dismiss"
    @JvmField var creationContextPrefix = "CreationContext{applicationContext="
    @JvmField var sessionIdKey = "session_id"
    @JvmField var serverErrorValue = "SERVER_ERROR"
    @JvmField var registerTriggerLogMessage = "registerTriggerAsync ran. uri"
    @JvmField var sha3224Algorithm = "SHA3-224"
    @JvmField var ecdsaAlgorithm = "ECDSA"
    @JvmField var idWhereClause = "_id=?"
    @JvmField var attributeCertMissingMessage =
        "Attribute certificate does not contain necessary attribute: "
    @JvmField var itemAlreadyOwnedValue = "ITEM_ALREADY_OWNED"
    @JvmField var zeroText = "0"
    @JvmField var releaseOwnershipMessage =
        "Cannot release ownership as memory is not owned"
}
