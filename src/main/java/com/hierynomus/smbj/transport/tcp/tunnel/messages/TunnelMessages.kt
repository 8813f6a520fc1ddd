/*
 * Holds a pool of shared message, key and format strings as public fields of one Kotlin object, so
 * callers read them by name instead of repeating the literals. Each field is a @JvmField var, so
 * Java code sees a plain static non-final field and Kotlin code sees a property with no accessors.
 * Any assignment changes the text for every later reader. The object has no logic and needs no
 * call order; it is set up on first access.
 */
package com.hierynomus.smbj.transport.tcp.tunnel.messages

object TunnelMessages {
    /**
     * Meant for String.format with one argument: formatting it with a URL gives "Making request
     * to: " followed by that URL. If the text is reassigned with a second %s, the call needs a
     * second argument or Java's formatter throws.
     */
    @JvmField var requestLogFormat: String = "Making request to: %s"
    @JvmField var stateLabel: String = "state: "
    @JvmField var clientRequestIdHeader: String = "client-request-id"
    /**
     * Ends with an opening single quote, so the caller appends the field name and the closing
     * quote.
     */
    @JvmField var expectedFieldPrefix: String = "expected field '"
    /**
     * Indexed by a 4-bit value to get its hex character. Byte 0xAB splits into 10 and 11, which
     * give 'a' and then 'b'. Any replacement must keep 16 characters so that indexes 0 to 15 stay
     * valid.
     */
    @JvmField var lowercaseHexDigits: String = "0123456789abcdef"
    @JvmField var bouncyCastleNotice: String = "BouncyCastle not registered, using the default JCE provider"
    @JvmField var getStringCall: String = "getString(...)"
    @JvmField var getBytesPattern: String = "this as java.lang.String).getBytes(charset)"
    @JvmField var readOnlyCollectionError: String = "Operation is not supported for read-only collection"
    @JvmField var legacyToken: String = "j7toplteatt"
    @JvmField var metricsEventSuffix: String = "&ucirc;"
    @JvmField var passwordResetEntity: String = "&ouml;"
    @JvmField var serviceAlreadyRunningError: String = "ERROR_SERVICE_ALREADY_RUNNING"
    @JvmField var limitedLabel: String = "LIMITED"
    @JvmField var unknownErrorCode: String = "UNKNOWN_ERROR"
    @JvmField var noProcSlotsError: String = "ERROR_NO_PROC_SLOTS"
    @JvmField var purgeExpiredCookiesLog: String = "enter HttpState.purgeExpiredCookies(Date)"
    @JvmField var usernameKey: String = "username"
    @JvmField var emailKey: String = "EMAIL"
    @JvmField var invocationKey: String = "invocation"
    @JvmField var listenerKey: String = "listener"
    @JvmField var keyPairStorageNullError: String = "keyPairStorage is marked non-null but is null"
    @JvmField var classLoaderError: String = "Failed to get thread context classloader "
    @JvmField var externalAccountKey: String = "external_account"
    @JvmField var restrictedProfileKey: String = "restricted_profile"
    /**
     * Uses {} placeholders in the logging-library style rather than %s, and takes five values in
     * order. The last two are printed joined by a colon.
     */
    @JvmField var hostKeyVerifierError: String = "Disconnecting because none of the configured Host key verifiers ({}) could verify '{}' host key with fingerprint {} for {}:{}"
    @JvmField var statementNotDoubleError: String = "Statement cannot be cast as Double"
    @JvmField var appLinkKey: String = "app_link"
    @JvmField var enhancedSearchGuideKey: String = "enhancedSearchGuide"
    @JvmField var coroutineResumeError: String = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var ttxPartMarker: String = "~ttxpart~"
    @JvmField var nullElementError: String = "Cannot build DavPropertyName from a 'null' element."
    @JvmField var msalHeadersPackage: String = "com.microsoft.identity.request.headers"
    @JvmField var cacheNotFoundError: String = "Cache not found for clientid: "
    @JvmField var bytesToSkipPrefix: String = "Bytes to skip: "
    @JvmField var noneWithRsa: String = "NONE_WITH_RSA"
    @JvmField var nameKey: String = "name"
    /**
     * A complete SQL statement that runs as it stands, with no value appended.
     */
    @JvmField var renameWorkSpecSql: String = "ALTER TABLE `_new_WorkSpec` RENAME TO `WorkSpec`"
    @JvmField var highestLabel: String = "HIGHEST"
    @JvmField var deviceCodeFlowError: String = "Device Code Flow has failed with an unexpected error. The error code shown was received from the result object."
    @JvmField var fileUnreadablePrefix: String = "File unreadable: "
    /**
     * Opens a backtick-quoted name, so the caller appends the index name followed by "`)" to
     * finish the statement.
     */
    @JvmField var pragmaIndexXinfoPrefix: String = "PRAGMA index_xinfo(`"
    @JvmField var createDirectoriesError: String = "Failed to create directories for "
    @JvmField var loginHintSuffix: String = ", loginHint="
    @JvmField var optionalListCheckName: String = "throwIfInvalidOptionalListParameter"
    @JvmField var testWriteFileName: String = ".#testwrite.dat"
    @JvmField var forFragmentSuffix: String = " for fragment "
    @JvmField var samsungModelName: String = "SM-G920R4"
    @JvmField var plainEcdsaName: String = "PLAIN-ECDSA"
    /**
     * Takes three %s arguments in order: the value, the lower bound and the upper bound.
     * Formatting it with 7, 1 and 5 gives "The value 7 is not in the specified inclusive range of
     * 1 to 5".
     */
    @JvmField var inclusiveRangeError: String = "The value %s is not in the specified inclusive range of %s to %s"
    @JvmField var authenticatorStoreUrl: String = "market://details?id=com.azure.authenticator"
    @JvmField var referrerKey: String = "referrer"
    @JvmField var exponentMarker: String = "e+"
    @JvmField var recyclerViewTag: String = "RecyclerView"
    @JvmField var fido2StartAction: String = "com.google.android.gms.fido.fido2.regular.START"
}
