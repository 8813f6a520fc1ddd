/*
 * Gathers unrelated string literals as public static fields of one class: log templates, message
 * fragments, lookup keys, class and algorithm names, and one SQL statement. The class has no
 * methods and no field is final, so each read returns whatever value was last assigned to that
 * field.
 */
package com.belbeno.client.dcerpc.mslsad.objects.constants;

public class MiscConstants {
	/**
	 * Fully qualified class name held as text; resolving it at run time, for example through
	 * Class.forName, fails if that class is absent from the classpath.
	 */
	public static String sphincsPlusKeyPairGeneratorSpi = "org.bouncycastle.pqc.jcajce.provider.sphincsplus.SPHINCSPlusKeyPairGeneratorSpi";

	/**
	 * Key for the system property http.useragent; System.getProperty returns null for it when the
	 * property is unset.
	 */
	public static String httpUserAgentProperty = "http.useragent";

	public static String tagName = "TAG";

	/**
	 * Suffix fragment whose leading quote closes a value quoted earlier, e.g. "'" + "x" +
	 * notSupportedSuffix gives 'x' is not supported.
	 */
	public static String notSupportedSuffix = "' is not supported";

	/**
	 * The {} marker is a placeholder that this string never fills itself; String.format would
	 * leave it untouched.
	 */
	public static String creatingEmptyFileLog = "Creating empty file {}";

	public static String ownCloudUserAgent = "ownCloud/Nextcloud";

	public static String dstu4145Name = "DSTU4145";

	public static String bcfksUnrecognizedMacPrfMessage = "BCFKS KeyStore: unrecognized MAC PBKD PRF: ";

	public static String dnQualifierName = "dnqualifier";

	public static String v1CertificateCaError = "Version 1 certificates can't be used as CA ones.";

	public static String idName = "id";

	public static String testFolderPairError = "Failed to create test folder pair";

	public static String parameterQuotaExceededError = "ERROR_PARAMETER_QUOTA_EXCEEDED";

	public static String serializationProxyHint = "Use SerializationProxy";

	/**
	 * Quoted on both sides so it sits between two quoted values, e.g. "'" + "a" +
	 * afterCopyToSeparator + "b" + "'" gives 'a' after copy to 'b'.
	 */
	public static String afterCopyToSeparator = "' after copy to '";

	public static String patternMissingMessage = "Pattern is missing";

	public static String alreadyHasSeparator = ", already has ";

	public static String contentTypeHeader = "content-type";

	public static String portName = "port";

	public static String filterSomeValue = "filter_some";

	public static String unexpectedStateMessage = "unexpected state: ";

	public static String vdsuspName = "VDSUSP";

	public static String paramsOpenBracket = "params[";

	public static String returningResultLog = "Returning result: ";

	/**
	 * With INSERT OR IGNORE, a row that breaks a constraint is skipped rather than raising an
	 * error. The two ? parameters bind in column order, name first and work_spec_id second.
	 */
	public static String insertWorkNameSql = "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";

	public static String connectionPoolName = "connectionPool";

	public static String fragmentManagerName = "FragmentManager";

	public static String attestationJsonEncodeError = "Error encoding AuthenticatorAttestationResponse to JSON object";

	public static String chipBackgroundWarning = "Do not set the background color; Chip manages its own background drawable.";

	/**
	 * Same value as ResourceStrings.zzfKey, but a separate field, so reassigning one leaves the
	 * other unchanged.
	 */
	public static String zzfLookupKey = "zzf";

	public static String typeEmptyMessage = "type must not be empty";

	/**
	 * Kept as text; nothing in this class turns it into bytes or a number.
	 */
	public static String hexDigitsConstant = "31323334353637383132333435363738";

	public static String lowerCaseSuffix = ".lowerCase()";

	public static String triggeredTimestampKey = "triggered_timestamp";

	public static String continuationTokenNullMessage = "continuationToken is marked non-null but is null";

	/**
	 * The %s placeholder is only filled when the text goes through String.format, e.g.
	 * String.format(unsignedRangeMessage, -1) gives value (-1) is outside the range for an
	 * unsigned integer value.
	 */
	public static String unsignedRangeMessage = "value (%s) is outside the range for an unsigned integer value";

	public static String xtSuffix = "_xt";

	public static String curve521Name = "521";

	public static String callName = "call";

	public static String androidIdKey = "android_id";

	/**
	 * Uses the JCA provider property form Alg.Alias.Signature.<alias>, which maps an alias to a
	 * registered signature algorithm.
	 */
	public static String sha224WithDetEcdsaAlias = "Alg.Alias.Signature.SHA224WITHDETECDSA";

	public static String editorInfoContentMimeTypes = "android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES";

	public static String openUsersName = "OpenUsers";

	public static String prefEnabledKey = "prefEnabled";

	public static String urlSeparator = ", url=";

	public static String hexSeedConstant = "71169be7330b3038edb025f1d0f9";

	public static String msalTokenTypeKey = "Microsoft.MSAL.token_type";

	public static String unsupportedJwkTypeMessage = "Unsupported JWK type: ";

	public static String oidArcName = "1.1.3.9.1";

	public static String invalidPrefix = "Invalid: ";

	/**
	 * Android broadcast action string for the low-battery intent.
	 */
	public static String batteryLowAction = "android.intent.action.BATTERY_LOW";
}
