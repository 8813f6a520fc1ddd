/*
 * Holds shared string constants: messages, map keys, enum-like values and algorithm names. Each is
 * a @JvmField var on a Kotlin object, so Java code sees a public static mutable field instead of a
 * getter. Any caller can reassign one, and the change is seen by every other reader in the
 * process. Nothing here reads or changes the values, and callers build messages by adding their
 * own text to the prefixes and suffixes.
 */
package com.google.api.client.googleapis.notifications.json.strings

object NotificationStrings {
    @JvmField var readOnlyCollectionMessage = "Operation is not supported for read-only collection"
    /**
     * Ends with ": " so a type tag appended by the caller reads directly after the colon.
     */
    @JvmField var unsupportedCollectionTagMessage = "Unsupported collection type tag: "
    @JvmField var intMinMagnitudeText = "2147483648"
    @JvmField var errorLockViolation = "ERROR_LOCK_VIOLATION"
    @JvmField var atSign = "@"
    @JvmField var nullContextMessage = "context is marked non-null but is null"
    @JvmField var pricingPhaseKey = "pricingPhase"
    @JvmField var gradientKey = "gradient"
    @JvmField var listenersKey = "listeners"
    @JvmField var sessionScopedKey = "session_scoped"
    @JvmField var memberAddName = "MEMBER_ADD_NAME"
    /**
     * The backslash stops Kotlin from treating $AlgParams as a string template, so the stored
     * value starts with a literal dollar sign, as zuc128Suffix does.
     */
    @JvmField var algParamsSuffix = "\$AlgParams"
    @JvmField var digestEncodeHint = "enter DigestScheme.encode(byte[])"
    @JvmField var bundleFromAuthResultSuffix = ":bundleFromAuthenticationResult"
    @JvmField var forNameHint = "forName(...)"
    @JvmField var workSpecPrefix = "for WorkSpec "
    @JvmField var outputBufferTooShort = "output buffer too short"
    @JvmField var yslCode = "YSL"
    @JvmField var fromTeamOnly = "FROM_TEAM_ONLY"
    @JvmField var pkcs1StrictProperty = "org.bouncycastle.pkcs1.strict"
    @JvmField var flightConfigKey = "flightConfig"
    @JvmField var serverModifiedKey = "serverModified"
    @JvmField var onCertificateErrorName = "onCertificateError"
    @JvmField var parameterCollectionNullMessage = "Parameter collection may not be null"
    @JvmField var beforeValue = "BEFORE"
    /**
     * Same text as coroutineResumeAltMessage, but the two are separate fields, so reassigning one
     * leaves the other unchanged.
     */
    @JvmField var coroutineResumeMessage = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var browserRequiredKey = "browser_required"
    @JvmField var correlationIdKey = "correlation_id"
    @JvmField var xdhKeyPairGenerator = "KeyPairGenerator.XDH"
    @JvmField var fontRequestNullMessage = "FontRequest cannot be null"
    @JvmField var onocrValue = "ONOCR"
    @JvmField var privateValue = "PRIVATE"
    @JvmField var propertyNameKey = "property_name"
    @JvmField var requiresBatteryNotLowKey = "requires_battery_not_low"
    @JvmField var notificationKey = "notification"
    @JvmField var abortedValue = "ABORTED"
    @JvmField var coroutineResumeAltMessage = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var indexKey = "index"
    @JvmField var bearerScheme = "Bearer"
    @JvmField var autoValue = "auto"
    @JvmField var dotSeparator = "."
    /**
     * Starts with a comma and a space so it can follow earlier text in a caller's toString-style
     * output, and ends with "=" so the value goes right after it.
     */
    @JvmField var firebaseInstallationIdLabel = ", firebaseInstallationId="
    @JvmField var annotationsNullMessage = "annotations == null"
    @JvmField var pkiPathEncoding = "PkiPath"
    @JvmField var colonSeparator = ":"
    @JvmField var splitValue = "SPLIT"
    @JvmField var nameKey = "name"
    @JvmField var ignoredPrefix = "Ignored "
    @JvmField var missingUidMessage = "missing field \"uid\""
    @JvmField var timestampKey = "timestamp"
    @JvmField var zuc128Suffix = "\$Zuc128"
    @JvmField var splitExpectedSuffix = "', and we expected it to split into "
    @JvmField var unknownInstancePrefix = "unknown object in getInstance: "
}
