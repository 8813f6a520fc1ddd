/*
 * Holds string literals for shared use: messages, names, keys, SQL text, numeric and boolean text,
 * and punctuation. Every field is a @JvmField var, which Kotlin compiles to a public static
 * mutable field for Java callers without accessors. Whatever one caller assigns becomes the value
 * all later readers see. Values are only stored here; any parsing, formatting or matching happens
 * where they are read.
 */
package org.bouncycastle.jcajce.provider.asymmetric.slhdsa.constants

object SlhDsaStrings {
    @JvmField var lastModifiedFailMessage = "Unable to set the last modification time for "
    @JvmField var zzqLabel = "zzq"
    /**
     * Escaped $ stores a literal dollar sign, giving the text $Poly1305 rather than a template
     * lookup.
     */
    @JvmField var poly1305Suffix = "\$Poly1305"
    @JvmField var deviceDeleteOnUnlinkDetails = "DEVICE_DELETE_ON_UNLINK_FAIL_DETAILS"
    @JvmField var aLabel = "a"
    @JvmField var remotePathName = "remotePath"
    @JvmField var otherName = "OTHER"
    @JvmField var errorName = "error"
    @JvmField var downloadFileUpdateMessage = "MegaConnection.downloadFile: onFolderTransferUpdate)"
    /**
     * A leading comma and trailing = make this a fragment placed between earlier text and an
     * appended value.
     */
    @JvmField var firebaseInstallationIdPrefix = ", firebaseInstallationId="
    @JvmField var billingClientName = "BillingClient"
    @JvmField var challengeNullMessage = "challenge is marked non-null but is null"
    @JvmField var nonNullReferenceMessage = "expected a non-null reference"
    @JvmField var accountInfoFetchError = "Error fetching account info email={}"
    @JvmField var version140 = "14.0"
    @JvmField var emptyTextD = ""
    @JvmField var sslSocketClassCast = "null cannot be cast to non-null type java.lang.Class<in javax.net.ssl.SSLSocket>"
    /**
     * Numbers here are text, not Int, so comparing them with numeric values needs a conversion
     * first.
     */
    @JvmField var tenLiteral = "10"
    @JvmField var cdSuffix = "_cd"
    @JvmField var resumeBeforeInvokeMessage = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var googleSignatureVerifierName = "GoogleSignatureVerifier"
    @JvmField var localityNameOid = "2.5.4.7"
    /**
     * %s is filled with the actual byte count, so callers format it with one argument.
     */
    @JvmField var hashCodeLongMessage = "HashCode#asLong() requires >= 8 bytes (it only has %s bytes)."
    @JvmField var inProgressState = "IN_PROGRESS"
    @JvmField var futureTaskResponseError = "Unable to retrieve response from FutureTask."
    @JvmField var forFragmentCapInfix = " for Fragment "
    /**
     * Ends after an opening quote mark, so the rejected address is appended directly after it.
     */
    @JvmField var invalidIpv6Message = "Invalid IPv6 address: '"
    @JvmField var suspendName = "SUSPEND"
    @JvmField var slongName = "SLONG"
    /**
     * Index i holds the uppercase hex digit for value i from 0 to 15; for example, index 11 gives
     * B. A nibble therefore maps to its character by indexing this string.
     */
    @JvmField var hexDigitsUpper = "0123456789ABCDEF"
    @JvmField var accessErrorName = "ACCESS_ERROR"
    @JvmField var utName = "UT"
    @JvmField var displayVersionKey = "displayVersion"
    @JvmField var invalidUrlName = "INVALID_URL"
    /**
     * A complete UPDATE with no bind placeholders, so it runs without arguments and sets
     * invalidated to 0 on every row where it is 1.
     */
    @JvmField var invalidatedRoomUpdateQuery = "UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1"
    @JvmField var purposeConsentsName = "PurposeConsents"
    @JvmField var errorValueKey = "errorValue"
    /**
     * Ends with an open parenthesis and =, so text that follows supplies the correlation id.
     */
    @JvmField var userNotFoundPrefix = "UserNotFound(correlationId="
    @JvmField var noReferrerMessage = "No referrer defined in Install Referrer response"
    /**
     * Boolean value stored as text, so a match needs string comparison or parsing.
     */
    @JvmField var falseLiteral = "false"
    @JvmField var dotLiteral = "."
    @JvmField var headersName = "headers"
    @JvmField var fixed64ListName = "FIXED64_LIST"
    @JvmField var closeBracket = "]"
    @JvmField var sha3384Name = "SHA3-384"
    /**
     * %s is a format placeholder taking one argument; the backticks are literal characters in the
     * message.
     */
    @JvmField var skipChildrenMessage = "Not enough content available for `skipChildren()`: non-blocking parser? (%s)"
    @JvmField var multipartFormDataType = "multipart/form-data"
    @JvmField var tooManyContextIds = "ERROR_TOO_MANY_CONTEXT_IDS"
    @JvmField var tokenRetrievalLabel = "token retrieval"
    @JvmField var onBackInvokedName = "onBackInvoked"
    @JvmField var responseNullMessage = "response is marked non-null but is null"
    @JvmField var trashbinDeletionTimeKey = "trashbin-deletion-time"
    @JvmField var openParen = "("
    @JvmField var twoFiftySix = "256"
    @JvmField var propertiesPrefix = ", properties="
    @JvmField var eventName = "event"
    @JvmField var executableTimeoutMessage = "The executable failed to finish within the timeout specified."
}
