/*
 * Keeps string literals in one object: request and form keys, names, device and model strings, a
 * long digit string and message fragments. As @JvmField var members they become public static
 * mutable fields for Java with no getters. A reassignment anywhere is therefore seen by every
 * later reader in either language. The object has no methods, so ordering or validation of these
 * values is left to the callers.
 */
package org.bouncycastle.cms.jcajce.constants

object CmsStrings {
    @JvmField var solidMatchName = "SOLID_MATCH"
    @JvmField var getMethod = "GET"
    @JvmField var localFileKey = "localFile"
    @JvmField var memoryDbPath = ":memory:"
    @JvmField var brokerGenerateShrResult = "broker_generate_shr_result"
    @JvmField var unbindName = "unbind"
    @JvmField var serverName = "server"
    @JvmField var cnName = "cn"
    /**
     * Opens with a comma and space, so it is appended after earlier message text rather than used
     * on its own.
     */
    @JvmField var completedCommandSuffix = ", even though the command was marked as COMPLETED"
    @JvmField var deviceCodename = "degasltevzw"
    /**
     * Held as a String of decimal digits because it is far too long for Long; using it as a number
     * requires parsing, for example with BigInteger.
     */
    @JvmField var numericDigits = "48439561293906451759052585252797914202762949526041747995844080717082404635286"
    @JvmField var sliceName = "slice"
    @JvmField var libmegaPath = "/libmega.so"
    @JvmField var purchaseStateKey = "purchaseState"
    @JvmField var x5cName = "x5c"
    @JvmField var atPrefix = " (at "
    @JvmField var autosyncBatteryLevelGroup = "autosyncBatteryLevelGroup"
    @JvmField var eightBitName = "8bit"
    @JvmField var cvcEcdsaName = "SHA256WITHCVC-ECDSA"
    @JvmField var folderIdKey = "folderId"
    @JvmField var sourceName = "source"
    @JvmField var readyState = "READY"
    /**
     * The {} marks where a formatter inserts one argument.
     */
    @JvmField var documentFileOpenFailed = "Failed to open output stream for test DocumentFile {}"
    @JvmField var limitName = "limit"
    @JvmField var loginFailName = "login-fail"
    @JvmField var galaxyTab4Model = "Galaxy Tab4 7.0"
    /**
     * Two {} placeholders are filled in order, server URL first and username second.
     */
    @JvmField var nextcloudOnActivityLog = "NextcloudAuthActivity.onActivityResult: serverUrl: {}, username: {}"
    @JvmField var noRecoveryProgramError = "ERROR_NO_RECOVERY_PROGRAM"
    @JvmField var cancellableContinuationCast = "null cannot be cast to non-null type kotlinx.coroutines.CancellableContinuation<kotlin.Unit>"
    @JvmField var additionalCustomKeysPrefix = ", additionalCustomKeys="
    @JvmField var androidIdName = "android_id"
    @JvmField var addFontWeightStyleName = "addFontWeightStyle"
}
