/*
 * Holds string constants as fields of one singleton object: log and error texts, map and bundle
 * keys, action names, provider property keys and other literals. Each field is a @JvmField var, so
 * it becomes a static field on the object's class that Java code reads directly without a getter,
 * and any caller can reassign it for the whole process. The object has no methods and never reads
 * its own fields, so no call order applies. Equal texts sit in separate fields, so reassigning one
 * leaves the others as they were.
 */
package com.google.android.gms.common.util.constants

object UtilStrings {
    @JvmField var permissionRequestPrefix = "Permission request for permissions "
    /**
     * Contains one {} placeholder, which a {}-style formatter fills with a single argument; the
     * rest of the text stays fixed.
     */
    @JvmField var multiCreditUnsupportedMessage = "Connection to {} does not support multi-credit requests."
    @JvmField var base64CastErrorMessage = "null cannot be cast to non-null type com.microsoft.identity.common.java.base64.IBase64"
    @JvmField var nullQueryKeyMessage = "Query map contained null key."
    @JvmField var secretKeyClassName = "javax.crypto.SecretKey"
    /**
     * Starts with a colon so it can be appended straight to a prefix, e.g. "name" + helloSuffix
     * gives "name:hello"; acquireTokenSuffix and bundleFromAuthResultSuffix follow the same
     * pattern.
     */
    @JvmField var helloSuffix = ":hello"
    @JvmField var sharedContentCopyAction = "SHARED_CONTENT_COPY"
    @JvmField var throwIfInvalidRelyingPartyMethod = "throwIfInvalidRelyingPartyIdentifier"
    @JvmField var firstParamName = "p0"
    @JvmField var acquireTokenSuffix = ":acquireToken"
    @JvmField var accountTypeKey = "accountType"
    @JvmField var receivedPacketMessage = "Received packet << {} >>"
    @JvmField var noCorrelationIdMessage = "No correlation id set."
    @JvmField var setmarkDetectedError = "ERROR_SETMARK_DETECTED"
    @JvmField var deviceCodenameDreamqltesq = "dreamqltesq"
    @JvmField var deviceModelLgH868 = "LG-H868"
    @JvmField var srvsvcName = "srvsvc"
    @JvmField var relativeRedirectUriMessage = "Redirect URI is not absolute - parsing as relative"
    @JvmField var expirationKey = "expiration"
    @JvmField var nullTransformerMessage = "Null transformer"
    @JvmField var bundleFromAuthResultSuffix = ":bundleFromAuthenticationResult"
    @JvmField var expirationDateTimeFormat = "expirationDateTime: {}"
    /**
     * Written in the JCA provider property form "Type.Algorithm"; the part before the first dot
     * names the service type.
     */
    @JvmField var dhSha384KdfAlgorithm = "KeyAgreement.DHUWITHSHA384CKDF"
    @JvmField var nullLiteral = "null"
    @JvmField var actionClearFocus = "ACTION_CLEAR_FOCUS"
    @JvmField var ecKaEgSha1KdfAlgorithm = "KeyAgreement.ECKAEGWITHSHA1KDF"
    @JvmField var requiredNetworkTypeKey = "requiredNetworkType"
    @JvmField var zoomControlsEnabledProperty = "com.microsoft.identity.web.view.zoom.controls.enabled"
    @JvmField var obfuscatedMemberName = "zzi"
    @JvmField var billingClientTag = "BillingClient"
    @JvmField var pushPromiseFrameName = "PUSH_PROMISE"
    @JvmField var jwkSetNullMessage = "The JWK set must not be null"
    @JvmField var formatPlaceholder = "format(...)"
    @JvmField var directorySeparatorMessage = "not a directory separator: "
    @JvmField var inputStreamCallSuffix = ".inputStream()"
    @JvmField var shacal2ParamsAlgorithm = "AlgorithmParameters.SHACAL-2"
    @JvmField var intervalDurationKey = "interval_duration"
    @JvmField var callbackKey = "callback"
    @JvmField var dataErrorCode = "DATA_ERR"
    @JvmField var debugAuthenticatorName = "debugMicrosoftAuthenticator"
    /**
     * Holds the same text as callbackKey, but as its own field, so changing one does not change
     * the other.
     */
    @JvmField var callbackName = "callback"
    @JvmField var opaqueHexDigest = "E87579C11079F43DD824993C2CEE5ED3"
    @JvmField var coroutineResumeMessage = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var shacal2KeyGenerator = "KeyGenerator.Shacal2"
    @JvmField var insufficientPermissionsError = "INSUFFICIENT_PERMISSIONS"
}
