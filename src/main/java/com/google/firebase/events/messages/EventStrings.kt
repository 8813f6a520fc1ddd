/*
 * Holds string constants as fields of one singleton object: message texts, keys, state names,
 * attribute identifiers and separators. Each field is a @JvmField var, so it appears to Java as a
 * static, mutable field with no getter, and any reassignment is visible process-wide. The object
 * has no methods, so it only stores values and imposes no call order. Some texts here match fields
 * in the other constant objects, such as errorValueKey, but each field is separate.
 */
package com.google.firebase.events.messages

object EventStrings {
    @JvmField var policyConstraintsMessage = "Policy constraints extension contents cannot be decoded."
    @JvmField var dateSelectorKey = "DATE_SELECTOR_KEY"
    /**
     * Dotted object identifier for the X.500 organizational unit name attribute; countryOid is the
     * matching identifier for country name.
     */
    @JvmField var organizationalUnitOid = "2.5.4.11"
    @JvmField var errorValueKey = "errorValue"
    @JvmField var contentTypeKey = "content_type"
    @JvmField var closeParenthesis = ")"
    @JvmField var statState = "STAT"
    /**
     * Cookie attribute text with its leading "; ", meant to follow an existing cookie value, e.g.
     * "a=b" + secureCookieSuffix gives "a=b; secure".
     */
    @JvmField var secureCookieSuffix = "; secure"
    @JvmField var outputBufferTooShortMessage = "output buffer too short"
    @JvmField var unexpectedPacketMessage = "Unexpected packet "
    /**
     * A string, not a number, so text comparison treats "1.0" and "1" as different.
     */
    @JvmField var versionOne = "1.0"
    @JvmField var bitStringEncodingError = "Internal error encoding BitString: "
    @JvmField var dozeExemptionMessage = "Device is dozing, app is not exempted from doze"
    @JvmField var sessionLifecycleClientTag = "SessionLifecycleClient"
    @JvmField var atKeyword = "at"
    @JvmField var disabledByMdmMessage = " is disabled by MDM."
    @JvmField var destroyedPrivateKeyMessage = "PivPrivateKey has been destroyed"
    @JvmField var poisonedState = "POISONED"
    @JvmField var workNameKey = "WorkName"
    @JvmField var nativeAuthConfigCastMessage = "null cannot be cast to non-null type com.microsoft.identity.nativeauth.NativeAuthPublicClientApplicationConfiguration"
    @JvmField var archKey = "arch"
    @JvmField var alarmsName = "Alarms"
    /**
     * Starts with ", " so it can follow an earlier field in a single toString-style line.
     */
    @JvmField var brokerProtocolVersionSeparator = ", negotiatedBrokerProtocolVersion="
    @JvmField var httpClientUserAgent = "Jakarta Commons-HttpClient"
    @JvmField var releaseOwnershipError = "Cannot release ownership as memory is not owned"
    @JvmField var successState = "SUCCESS"
    @JvmField var lessThanSymbol = "<"
    @JvmField var showcaseRemoveMemberAction = "SHOWCASE_REMOVE_MEMBER"
    @JvmField var nullString = "null"
    @JvmField var uploadRetryMessage = "Network upload failed. Will retry later. appId, status, error"
    @JvmField var canceledState = "Canceled"
    @JvmField var unsupportedTypeError = "ERROR_UNSUPPORTED_TYPE"
    @JvmField var jpegInterchangeFormatTag = "JPEGInterchangeFormat"
    @JvmField var workInfoPojoPrefix = "WorkInfoPojo(id="
    @JvmField var countryOid = "2.5.4.6"
    @JvmField var ifModifiedSinceMessage = "enter HttpURLConnection.getIfmodifiedSince()"
    @JvmField var unknownCommandMessage = "Unknown command. Ignoring"
    /**
     * Contains three {} placeholders, filled in order by three arguments.
     */
    @JvmField var nextcloudRefreshLogFormat = "NextcloudConnection.refreshRemoteEntryCache: {} rootPath={} folderPath={}"
    /**
     * Same text as SnackbarStrings.nonNullParameterMessage, held in a separate field.
     */
    @JvmField var nonNullParametersMessage = "parameters is marked non-null but is null"
    @JvmField var ropcBearerTestingMessage = "MSAL Android supports ROPC on Bearer flows only for testing purposes."
    @JvmField var emptyString = ""
    @JvmField var oneDriveAuthKey = "oneDriveAuth"
    @JvmField var getParameterTypesPlaceholder = "getParameterTypes(...)"
    @JvmField var unexpectedExceptionMessage = "Unexpected Exception caught"
    @JvmField var colonDelimiter = ":"
    @JvmField var writeBigDecimalAsPlain = "WRITE_BIGDECIMAL_AS_PLAIN"
}
