/*
 * Holds string literals as mutable fields of one shared object, so Kotlin and Java code read the
 * same values by name. Every field is a var, so any caller can reassign one and later readers see
 * the new text. Nothing in the object reads or combines its own fields.
 */
package com.google.android.gms.measurement.api.im

object StringConstants {

    @JvmField
    var web = "web"

    @JvmField
    var intent = "intent"

    @JvmField
    var previewUrl = "preview_url"

    /**
     * The backslash stops Kotlin from treating the dollar sign as a string template, so the stored
     * text starts with a literal dollar sign.
     */
    @JvmField
    var digest256Suffix = "\$Digest256"

    /**
     * The single ? placeholder means exactly one argument, the id, must be bound when the
     * statement runs.
     */
    @JvmField
    var updateWorkspecRunAttemptSql = "UPDATE workspec SET run_attempt_count=0 WHERE id=?"

    /**
     * The text ends with an open parenthesis, so whatever is appended after it decides whether the
     * final message is balanced.
     */
    @JvmField
    var itemCountMessagePrefix = "itemCount should be always 1  (actual: "

    @JvmField
    var folderId = "folder_id"

    @JvmField
    var md2Digest = "MessageDigest.MD2"

    @JvmField
    var commandParameters = "commandParameters"

    @JvmField
    var getKeyThumbPrintSuffix = ":getKeyThumbPrint"

    @JvmField
    var jodaTimezone = "org.joda.time.DateTimeZone.Timezone"

    @JvmField
    var dropCountMessage = "Drop count should be non-negative, but had "

    @JvmField
    var threadMismatchSuffix = " thread, but got "

    @JvmField
    var slash = "/"

    @JvmField
    var errorValue = "errorValue"

    @JvmField
    var quote = "'"

    @JvmField
    var expiredEvent = "expired_event"

    @JvmField
    var notNullOrEmptySuffix = " cannot be null or empty"

    @JvmField
    var conflictingPart = "conflicting_part"

    @JvmField
    var poly1305IvRequired = "Poly1305 requires an IV when used with a block cipher."

    @JvmField
    var typeNamespaceError = "androidx.credentials.TYPE_NAMESPACE_ERROR"

    /**
     * Holds the same text as errorDescription, but the two are separate fields, so reassigning one
     * leaves the other unchanged.
     */
    @JvmField
    var errorDescriptionKey = "errorDescription"

    @JvmField
    var colonSpace = ": "

    @JvmField
    var pbeWithShaAes192Alias = "Alg.Alias.AlgorithmParameters.PBEWITHSHAAND192BITAES-CBC-BC"

    @JvmField
    var imageSizeExceeded = "IMAGE_SIZE_EXCEEDED"

    @JvmField
    var accountDeactivated = "ACCOUNT_DEACTIVATED"

    @JvmField
    var challengeTargetLabelMessage = "ResetPassword /challenge did not return a challenge_target_label with oob challenge type"

    /**
     * Names a system property, unlike crlf below, which is the fixed two characters CR and LF.
     */
    @JvmField
    var lineSeparatorProperty = "line.separator"

    @JvmField
    var errorDescription = "errorDescription"

    @JvmField
    var name = "name"

    @JvmField
    var unknownCurvePrefix = "unknown curve name: "

    @JvmField
    var errorNoSuchAlias = "ERROR_NO_SUCH_ALIAS"

    @JvmField
    var comma = ","

    @JvmField
    var noSuchAlgorithm = "no_such_algorithm"

    @JvmField
    var packageName = "com.google.android.gms.measurement"

    @JvmField
    var nullCastMessage = "null cannot be cast to non-null type kotlin.coroutines.Continuation<kotlin.Any?>"

    @JvmField
    var seGroupMandatory = "SE_GROUP_MANDATORY"

    @JvmField
    var oid = "1.3.14.3.2.6"

    @JvmField
    var crlf = "\r\n"

    @JvmField
    var hexToken = "96341f1138933bc2f503fd44"

    @JvmField
    var executeSuffix = ":execute"

    @JvmField
    var ftp = "FTP"

    @JvmField
    var bidiStreaming = "BIDI_STREAMING"

    @JvmField
    var prefRateApp = "PREF_RATE_APP"

    @JvmField
    var base64NullMessage = "The Base64 value must not be null"

    @JvmField
    var illegalArgumentException = "illegal_argument_exception"

    @JvmField
    var opost = "OPOST"

    @JvmField
    var matcherGroupOne = "matcher.group(1)"

    @JvmField
    var get = "GET"

    @JvmField
    var noCredentialsMessage = "No credentials available for "

    @JvmField
    var failedAccessAceFlag = "FAILED_ACCESS_ACE_FLAG"

    @JvmField
    var noTextSizesMessage = "No available text sizes to choose from."
}
