/*
 * Groups more shared messages, keys, algorithm names and SQL fragments as mutable @JvmField fields
 * of one object that other code reads by name. As in the tunnel message object, any field can be
 * reassigned at run time, and every later reader sees the new text. Some entries are whole texts.
 * Others are fragments that only make sense once a caller joins them with a value.
 */
package com.hierynomus.smbj.utils.strings

object UtilityStrings {

    @JvmField var emptyString: String = ""
    @JvmField var blankString: String = ""

    @JvmField var attributionMaxTriggerUrisProperty: String = "measurement.rb.attribution.max_trigger_uris_queried_at_once"
    @JvmField var pbeSha1DesName: String = "PBEwithSHA1andDES"
    @JvmField var maxFileSizeKey: String = "PREF_DOWNLOAD_MAX_FILE_SIZE_3G"

    @JvmField var cvcEcdsaName: String = "CVC-ECDSA"
    @JvmField var rc5Cfb8AliasName: String = "Alg.Alias.Mac.RC5/CFB8"
    /**
     * ${'$'} yields a literal dollar sign, so the stored text is the JVM binary name of a nested
     * class, the form Class.forName expects. A bare $ followed by letters would be read as a
     * Kotlin string template instead.
     */
    @JvmField var sha384SignatureSpiName: String = "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi${'$'}SHA384"
    @JvmField var dhWithSha1CkdfName: String = "org.bouncycastle.jcajce.provider.asymmetric.ec.KeyAgreementSpi${'$'}DHwithSHA1CKDF"
    @JvmField var x931SignatureName: String = "WithRSA/X9.31"
    @JvmField var showcaseLabel: String = "SHOWCASE"
    @JvmField var netrShareEnumName: String = "NetrShareEnum[1]"
    @JvmField var oneValue: String = "1"
    /**
     * The leading space separates it from the preceding text, and the caller appends the contents
     * and the closing bracket.
     */
    @JvmField var bracketSeparator: String = " ["

    @JvmField var invalidUtf8Error: String = "Protocol message had invalid UTF-8."
    @JvmField var policyConstraintsError: String = "Policy constraints extension cannot be decoded."
    @JvmField var adExposureLog: String = "Not logging ad unit exposure. Less than 1000 ms. exposure"
    @JvmField var fileMetadataCastError: String = "null cannot be cast to non-null type com.dropbox.core.v2.files.FileMetadata"
    /**
     * Starts with an escaped double quote, so the caller prepends an opening quote and the claim
     * name. For a claim exp, the result reads "exp" claim is not a Date.
     */
    @JvmField var claimNotDateError: String = "\" claim is not a Date"
    @JvmField var userEngagementEvent: String = "user_engagement"
    @JvmField var sharedFolderPolicyKey: String = "shared_folder_member_policy"
    @JvmField var refreshTokenToSaveNullError: String = "refreshTokenToSave is marked non-null but is null"
    @JvmField var jwkNullError: String = "jwk is marked non-null but is null"
    @JvmField var schemeRequiredError: String = "scheme required"
    @JvmField var invalidPointCompressionError: String = "Invalid point compression"
    @JvmField var unsupportedFieldTypeError: String = "unsupported field type."
    @JvmField var handlerConstructorError: String = "The provided handler invocation did not specify the necessary constructor "
    @JvmField var timeZoneTransitionError: String = "Illegal instant due to time zone offset transition ("
    @JvmField var fieldNameNullError: String = "Field name cannot be null"
    @JvmField var authorityParseError: String = "Error parsing authority"
    /**
     * The escaped quotes keep the parameter names quoted inside one single-line value.
     */
    @JvmField var functionCastError: String = "null cannot be cast to non-null type kotlin.Function3<@[ParameterName(name = \"clauseObject\")] kotlin.Any, @[ParameterName(name = \"param\")] kotlin.Any?, @[ParameterName(name = \"clauseResult\")] kotlin.Any?, kotlin.Any?>"
    /**
     * This is a separate field from TunnelMessages.coroutineResumeError with the same text, so
     * reassigning one leaves the other unchanged.
     */
    @JvmField var coroutineResumeError: String = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var restrictedBySharedFolder: String = "RESTRICTED_BY_SHARED_FOLDER"
    @JvmField var guestLabel: String = "guest"

    /**
     * A complete statement ending in a semicolon. Running it on a table that already has this
     * column makes SQLite fail with a duplicate column error.
     */
    @JvmField var addSgtmColumnSql: String = "ALTER TABLE apps ADD COLUMN sgtm_preview_key TEXT;"
    /**
     * Has spaces on both sides so it fits between a preceding query and an appended rowid.
     * Appending 42 gives " WHERE rowid = 42".
     */
    @JvmField var whereRowidClause: String = " WHERE rowid = "

    @JvmField var currentDirExistKey: String = "currentDirExist"
    @JvmField var idKey: String = "id"
    @JvmField var loginHintKey: String = "loginHint"
    @JvmField var expectedSizeKey: String = "expectedSize"
    @JvmField var verKey: String = "ver"

    /**
     * Ends with ": " so the unrecognized curve name can be appended directly.
     */
    @JvmField var ecCurveNotRecognized: String = "EC curve name not recognized: "
    @JvmField var workManagerInitializerName: String = "WrkMgrInitializer"
    @JvmField var typeNotReadableError: String = "androidx.credentials.TYPE_NOT_READABLE_ERROR"
    @JvmField var otherLabel: String = "OTHER"

    @JvmField var bufferCapacityLabel: String = "Buffer capacity"
    @JvmField var isoSpeedLatitudeKey: String = "ISOSpeedLatitudeyyy"

    @JvmField var remoteAccountKey: String = "remoteAccount"
    @JvmField var playPassSubsKey: String = "play_pass_subs"
    @JvmField var showcaseUntrashedLabel: String = "SHOWCASE_UNTRASHED"
}
