/*
 * Groups string literals (messages, keys, labels, algorithm names and a SQL query) as fields of
 * one Kotlin object, so other code reads a shared value instead of repeating the literal. Each
 * field is a @JvmField var. Kotlin therefore exposes it to Java as a public static mutable field
 * with no getter or setter. Any caller can reassign it, and every later read from either language
 * sees the new value. Nothing here reads or combines the values, so their meaning comes only from
 * the callers that use them.
 */
package com.hierynomus.ntlm.messages.constants

object MessageStrings {
    @JvmField var outputBufferTooShort = "output buffer too short"
    @JvmField var uriSources = "uriSources"
    /**
     * Ends in = with nothing after it, so a caller must append the value to make the full text.
     */
    @JvmField var cancellingTaskPrefix = "mCancellingTask="
    @JvmField var sha256Name = "SHA-256"
    @JvmField var p0Label = "p0"
    @JvmField var mgf1Name = "MGF1"
    @JvmField var oneLiteral = "1"
    @JvmField var shakeRobustName = "shake-256s-robust"
    @JvmField var sawLabel = "SAW"
    @JvmField var hashLabel = "HASH"
    @JvmField var resultParseException = "RESULT_PARSE_EXCEPTION"
    @JvmField var replaceName = "replace"
    @JvmField var indexName = "index"
    @JvmField var keyOpsName = "key_ops"
    @JvmField var keyLoaderNullMessage = "keyLoader is marked non-null but is null"
    @JvmField var telnetHeartbeatOption = "TELOPT PRAGMA HEARTBEAT"
    @JvmField var noneName = "none"
    @JvmField var invalidValueType = "Invalid value type"
    /**
     * Starts with a comma and space and ends with =, so it only works as a middle fragment between
     * earlier text and an appended value.
     */
    @JvmField var authTokenPrefix = ", authToken="
    @JvmField var stringBytesCastText = "this as java.lang.String).getBytes(charset)"
    @JvmField var memberChangeAdminRole = "MEMBER_CHANGE_ADMIN_ROLE"
    @JvmField var userPropertyStoreError = "Error storing user property. appId"
    @JvmField var paramsClassName = "paramsClass"
    @JvmField var iatClaim = "iat"
    @JvmField var dotSeparator = "."
    @JvmField var localFileName = "localFile"
    @JvmField var fileListCastMessage = "null cannot be cast to non-null type com.google.api.services.drive.model.FileList"
    @JvmField var fileRollbackChanges = "FILE_ROLLBACK_CHANGES"
    @JvmField var resultCanceled = "RESULT_CANCELED"
    /**
     * The ? is a positional bind placeholder, so the caller supplies the app id as the single bind
     * argument rather than concatenating it into the query text.
     */
    @JvmField var selectParamsQuery = "select parameters from default_event_params where app_id=?"
    @JvmField var loginFailedCodePrefix = "Login failed, result code="
    @JvmField var maliciousAppWarning = "Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com."
    @JvmField var protocolVersionTooLow = "protocol_version_too_low"
    @JvmField var thisTag = "<this>"
    @JvmField var prefNotifyProgress = "PREF_NOTIFY_PROGRESS"
    @JvmField var encryptedKeyName = "encrypted_key"
    @JvmField var indirectName = "INDIRECT"
    @JvmField var appStarterJobName = "AppStarterJob"
    @JvmField var emptyString = ""
    @JvmField var prefUploadMaxSize3g = "PREF_UPLOAD_MAX_FILE_SIZE_3G"
    @JvmField var unsecuredHeaderNullMessage = "The unsecured header must not be null"
    @JvmField var forFragmentInfix = " for fragment "
}
