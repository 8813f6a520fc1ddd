/*
 * Holds string constants as fields of one singleton object: message texts, keys, separators,
 * algorithm names and protocol tokens. Each field is a @JvmField var, so Java code sees it as a
 * static, non-final field and any caller can overwrite it for the whole process. The object
 * defines no methods, so nothing here reads the values or depends on the order they are read in.
 * Several texts, such as the ones in fileScheme and fileProtocol, repeat in separate fields, and
 * each field keeps its own value.
 */
package com.google.android.material.snackbar.misc

object SnackbarStrings {
    @JvmField var sixString = "6"
    @JvmField var baselineProfileMessage = "Requires new Baseline Profile Metadata. Please rebuild the APK with Android Gradle Plugin 7.2 Canary 7 or higher"
    @JvmField var offsetKey = "offset"
    /**
     * Allows lowercase ASCII letters, digits, underscore and hyphen, from 1 to 120 characters;
     * with a full match, "ab_1-x" passes while "Ab" (uppercase) and "" (zero length) fail.
     */
    @JvmField var idPatternRegex = "[a-z0-9_-]{1,120}"
    @JvmField var xsalsa20Algorithm = "AlgorithmParameters.XSALSA20"
    @JvmField var failNetworkCode = "FAIL_NETWORK"
    /**
     * The leading comma and space are part of the value, so "code" + errorSeparator + "x" reads
     * "code, error=x".
     */
    @JvmField var errorSeparator = ", error="
    @JvmField var notAvailableMessage = " is not available on this device. Connection failed with: "
    @JvmField var pathMissingMessage = "Required field \"path\" missing."
    @JvmField var preferenceLayoutName = "PreferenceDialogFragment.layout"
    /**
     * URI Template syntax: the "+" asks for reserved expansion, which leaves characters such as
     * "/" in the expanded value unencoded.
     */
    @JvmField var assetPathTemplate = "{+asset_path}"
    /**
     * The "Alg.Alias." prefix is the provider property form that maps an alias name onto another
     * registered algorithm.
     */
    @JvmField var gostDigestAlias = "Alg.Alias.MessageDigest.GOST"
    @JvmField var lazyNotInitializedMessage = "Lazy value not initialized yet."
    @JvmField var colonSeparator = ":"
    @JvmField var ecdsaAlgorithm = "ECDSA"
    @JvmField var fileScheme = "file"
    @JvmField var stripOffsetsTag = "StripOffsets"
    /**
     * Same text as fileScheme, kept as a separate field.
     */
    @JvmField var fileProtocol = "file"
    @JvmField var utcZoneId = "UTC"
    @JvmField var coroutineResumeMessage = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var lifecycleNullMessage = "getLifecycle() returned null in ComponentActivity's constructor. Please make sure you are lazily constructing your Lifecycle in the first call to getLifecycle() rather than relying on field initialization."
    @JvmField var brainpoolP512Curve = "BrainpoolP512R1"
    @JvmField var displayNameQuery = "_display_name = '?'"
    @JvmField var sharedLinkVisibilityAction = "SHARED_LINK_CHANGE_VISIBILITY_DETAILS"
    @JvmField var nullSafeCallSuffix = ".nullSafe()"
    @JvmField var toLowerCasePlaceholder = "toLowerCase(...)"
    @JvmField var qParam = "q"
    @JvmField var instanceField = "INSTANCE"
    @JvmField var nonNullParameterMessage = "parameters is marked non-null but is null"
    @JvmField var accountFetchErrorMessage = "Unknown exception while fetching current account."
    @JvmField var commaSeparator = ", "
    @JvmField var shake256Name = "SHAKE256"
    @JvmField var invalidOcSharePathMessage = "Trying to create a OCShare with a non valid path"
    @JvmField var pathKey = "path"
    @JvmField var activeState = "ACTIVE"
    /**
     * Standard TLS cipher suite name in the form accepted by JSSE cipher suite lists.
     */
    @JvmField var tlsDheRsaAes128Suite = "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256"
    @JvmField var atPathSeparator = " at path "
    @JvmField var otherState = "OTHER"
    @JvmField var customTabsServiceAction = "android.support.customtabs.action.CustomTabsService"
    @JvmField var vmCredentialsName = "VM_CREDENTIALS"
    @JvmField var onState = "ON"
    /**
     * The leading space lets it follow a request path directly, e.g. "GET /x" + httpVersionSuffix
     * gives "GET /x HTTP/1.1".
     */
    @JvmField var httpVersionSuffix = " HTTP/1.1"
    /**
     * The backslashes only escape the inner quotes; the stored text contains plain double quotes.
     */
    @JvmField var puttyKeyFormatMessage = "Invalid key file format: missing \"PuTTY-User-Key-File-?\" entry"
    @JvmField var noneWithDsaSignature = "Signature.NONEWITHDSA"
    @JvmField var chipBackgroundMessage = "Do not set the background resource; Chip manages its own background drawable."
    @JvmField var idpClaimNullMessage = "idp claim was null."
    @JvmField var closeParen = ")"
    @JvmField var otsHashNullMessage = "otsHashAddress == null"
    @JvmField var unknownReasonMessage = "unknown reason"
    @JvmField var sdmCacheClearMessage = "Device is registered in SDM, clearing default account cache."
    @JvmField var queryCacheProviderAuthority = "com.microsoft.common.ipc.content.provider.query.cache"
}
