/*
 * Holds string constants as fields of one singleton object: header names, labels, keys, log
 * formats, signatures and algorithm names. Each field is a @JvmField var, so Java code reads it as
 * a static field without a getter, and any caller can replace it at runtime for every later
 * reader. The object declares no methods, so nothing here depends on call order or shared state
 * beyond the fields. Texts such as coroutineResumeMessage, formatPlaceholder and
 * toLowerCasePlaceholder also appear in other constant objects, each in its own independent field.
 */
package com.google.firebase.sessions.settings.defaults

object SettingsStrings {
    /**
     * HTTP header name; header names compare case-insensitively, so exact case matters only to
     * code that compares strings literally.
     */
    @JvmField var contentRangeHeader = "Content-Range"
    @JvmField var lineLabel = "line: "
    @JvmField var fileDeleteCommentDetailsAction = "FILE_DELETE_COMMENT_DETAILS"
    @JvmField var headerParserMessage = "enter HeaderParser.parseHeaders(InputStream, String)"
    @JvmField var throwableCastMessage = "null cannot be cast to non-null type kotlin.Throwable"
    @JvmField var completedCommandMessage = ", even though the command was marked as COMPLETED"
    @JvmField var saveValueSourceMessage = "can't save value source."
    @JvmField var contextKey = "context"
    /**
     * The backslashes escape the dollar signs, so the value holds the literal text with two "$"
     * characters and no Kotlin string template is expanded.
     */
    @JvmField var thisRequireName = "\$this\$require"
    /**
     * The leading spaces are part of the value, so trimming it shifts the column the label lines
     * up in.
     */
    @JvmField var primeQLabel = "             primeQ: "
    @JvmField var otherState = "OTHER"
    @JvmField var retainInstanceLabel = "mRetainInstance="
    /**
     * JVM method descriptor: a method named invoke that takes one java.lang.Throwable and returns
     * void, marked by the trailing V.
     */
    @JvmField var invokeThrowableDescriptor = "invoke(Ljava/lang/Throwable;)V"
    @JvmField var popName = "PoP"
    @JvmField var appleName = "APPLE"
    @JvmField var rc5Name = "RC5"
    /**
     * Two {} placeholders, filled in order, e.g. arguments 5 and "x" give "... parentId = 5 (x)".
     */
    @JvmField var updateValidChildrenMessage = "UPDATE validChildren => false for parentId = {} ({})"
    @JvmField var uriLabel = " uri="
    @JvmField var cacheSaveMessage = "Saving records to cache with client id"
    @JvmField var conversionFnKey = "conversionFn"
    @JvmField var deLaParticle = "de la"
    @JvmField var tagKey = "TAG"
    /**
     * Same text as EventStrings.errorValueKey, kept as a separate field.
     */
    @JvmField var errorValueKey = "errorValue"
    @JvmField var guestState = "Guest"
    @JvmField var webAuthRedirectUriArgument = "WebAuthActivity.ARGUMENT_REDIRECT_URI"
    @JvmField var hashSlhDsaName = "HASH-SLH-DSA"
    @JvmField var accountsSuffix = "] Accounts..."
    @JvmField var billingClientTestingTag = "BillingClientTesting"
    @JvmField var minimumRetentionKey = "minimum_retention_duration"
    @JvmField var localPathKey = "localPath"
    @JvmField var cancellingTaskLabel = "mCancellingTask="
    @JvmField var sha1CvcEcdsaName = "SHA1WITHCVC-ECDSA"
    @JvmField var queryErrorMessage = "Error querying database."
    @JvmField var fragmentStateManagerKey = "fragmentStateManager"
    @JvmField var aria128Algorithm = "ARIA.128"
    @JvmField var memberSpaceLimitsPolicyAction = "MEMBER_SPACE_LIMITS_CHANGE_POLICY"
    @JvmField var getResourcesPlaceholder = "getResources(...)"
    /**
     * A string, so "6.15" and "6.150" compare as different values.
     */
    @JvmField var versionSixPointFifteen = "6.15"
    @JvmField var recyclerViewKey = "recyclerView"
    @JvmField var oldEnvironOption = "OLD-ENVIRON"
    @JvmField var applicationKey = "application"
    @JvmField var productIdKey = "productId"
    @JvmField var invitedState = "INVITED"
    @JvmField var createFolderMessage = "createFolder: {}"
    @JvmField var opaqueHexConstant = "010000000000000000000000015AAB561B005413CCD4EE99D5"
    /**
     * Written as a Kotlin-style call signature, not a JVM descriptor like
     * invokeThrowableDescriptor.
     */
    @JvmField var performSignInChallengeDescriptor = ".performSignInDefaultChallenge(continuationToken: String)"
    @JvmField var jwtClaimsMessage = "JWT claims must contain audience, issuer, and subject."
    @JvmField var formatPlaceholder = "format(...)"
    @JvmField var databaseKey = "db"
    @JvmField var longHexConstant = "FD0D693149A118F651E6DCE6802085377E5F882D1B510B44160074C1288078365A0396C8E681"
    @JvmField var clientIdentifierKey = "clientIdentifier"
    @JvmField var bindUpdateServiceAction = "com.google.android.play.core.install.BIND_UPDATE_SERVICE"
    @JvmField var toLowerCasePlaceholder = "toLowerCase(...)"
    @JvmField var alarmSetMessage = "Opportunistically setting an alarm for "
    @JvmField var x25519OnlyMessage = "This method is only for use by X25519"
    @JvmField var obfuscatedProfileIdKey = "obfuscatedProfileId"
    @JvmField var credentialSliceHintUserName = "androidx.credentials.provider.credentialEntry.SLICE_HINT_USER_NAME"
    @JvmField var challengeTypesSeparator = ", challengeTypes="
    @JvmField var unexpectedExceptionMessage = "Unexpected exception"
    /**
     * The same text is also held in UtilStrings and SnackbarStrings; changing this field leaves
     * those copies as they were.
     */
    @JvmField var coroutineResumeMessage = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var so02hName = "SO-02H"
}
