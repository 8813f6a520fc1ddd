/*
 * Collects string literals used elsewhere into one object: path fragments, algorithm suffixes, hex
 * text, log and error messages, and property keys. Each entry is a @JvmField var, so Java sees a
 * public static field it can overwrite and Kotlin sees a mutable property without accessors.
 * Fields with equal content, such as closedStateA and closedStateB or emptyText, emptyTextB and
 * emptyTextC, are still separate fields. Assigning to one of them leaves the others unchanged. No
 * logic lives here; each value matters only through the code that reads it.
 */
package com.hierynomus.smbj.share.constants

object ShareStrings {
    @JvmField var megasdkPath = "/megasdk"
    @JvmField var ramSuffix = " ram"
    @JvmField var compositeName = "COMPOSITE"
    @JvmField var adminEmailRemindersChanged = "ADMIN_EMAIL_REMINDERS_CHANGED"
    @JvmField var snoSuffix = "_sno"
    @JvmField var diskShareCastMessage = "null cannot be cast to non-null type com.hierynomus.smbj.share.DiskShare"
    @JvmField var emptyText = ""
    /**
     * Kept as hex text rather than a number, so any caller that needs the numeric value must parse
     * it itself.
     */
    @JvmField var p256CoefficientB = "5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B"
    @JvmField var crlIndirectMessage = "Distribution point contains cRLIssuer field but CRL is not indirect."
    @JvmField var pathSeparatorKey = "path.separator"
    @JvmField var signUpChallengeMessage = "SignUp /challenge did not return a continuation token with password challenge type"
    /**
     * The backslash escapes $ so Kotlin stores a literal dollar sign instead of starting a string
     * template; the stored value is $OFB256.
     */
    @JvmField var ofb256Suffix = "\$OFB256"
    @JvmField var billingUnavailableMessage = "Billing Override Service unavailable on device."
    @JvmField var slashSeparator = "/"
    @JvmField var certificateInstallEmptyMessage = "Certificate installation failed with an empty response"
    @JvmField var hkeyClassesRoot = "HKEY_CLASSES_ROOT"
    @JvmField var holdLockOnMessage = " MUST hold lock on "
    /**
     * %s is a String.format placeholder, so callers format this with one argument that names the
     * missing constant.
     */
    @JvmField var enumNullValueMessage = "enum missing constant with @NullValue annotation: %s"
    @JvmField var fileFsDriverPathInfo = "FileFsDriverPathInformation"
    @JvmField var authenticateProxyMessage = "enter HttpAuthenticator.authenticateProxy(AuthScheme, HttpMethod, HttpState)"
    @JvmField var ffHexPattern = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF"
    @JvmField var experimentIdsEncryptedPrefix = ", experimentIdsEncrypted="
    @JvmField var resumableName = "resumable"
    @JvmField var clientDataJsonName = "clientDataJSON"
    @JvmField var domainVerificationAddFail = "DOMAIN_VERIFICATION_ADD_DOMAIN_FAIL"
    @JvmField var redirectsNullMessage = "redirects is marked non-null but is null"
    @JvmField var platformName = "platform"
    /**
     * A lone $ needs no escape because no identifier or brace follows it to form a template.
     */
    @JvmField var dollarSign = "$"
    @JvmField var ecName = "EC"
    @JvmField var firstDayInvalidMessage = "firstDayOfWeek is not valid"
    @JvmField var fromSliceFailedPrefix = "fromSlice failed with: "
    @JvmField var closedStateA = "closed"
    @JvmField var closedStateB = "closed"
    @JvmField var tooLargeName = "TOO_LARGE"
    /**
     * Holds three {} placeholders, filled in order by whatever formats the message, so callers
     * must pass three arguments in that order.
     */
    @JvmField var fastLoginLogMessage = "MegaConnection.fastLogin: can't fastLogin sessionKey={}... {} ({})"
    @JvmField var spaceText = " "
    @JvmField var emptyTextB = ""
    @JvmField var emptyTextC = ""
    @JvmField var spansFlagsKey = "androidx.view.accessibility.AccessibilityNodeInfoCompat.SPANS_FLAGS_KEY"
    @JvmField var asyncReuseMessage = "Async tasks can only be executed one time. They are not supposed to be reused."
    /**
     * Escaped like the other suffix, so the stored text begins with a literal dollar sign.
     */
    @JvmField var ecbSuffix = "\$ECB"
    @JvmField var keyGeneratorPrefix = "KeyGenerator."
}
