/*
 * Holds more string literals as public static, non-final fields: error codes and messages,
 * configuration keys, placeholder texts, and algorithm and class names. There are no methods.
 * Several values repeat literals held in the other constant classes, such as "call", "zzf" and
 * "OTHER", yet each is a separate field.
 */
package kotlinx.coroutines.channels.resources;

public class ResourceStrings {
	public static String enableLegacyFidoFlagKey = "EnableLegacyFidoSecurityKeyLogic";

	public static String jsonNanError = "JSON forbids NaN and infinities: ";

	public static String registerTriggerRetryLog = "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable";

	public static String shortName = "short";

	/**
	 * Leading comma and space let it follow earlier text directly, e.g. "a" + typeSeparator + "b"
	 * gives a, type=b.
	 */
	public static String typeSeparator = ", type=";

	public static String parcelName = "parcel";

	/**
	 * Equal to MiscConstants.callName, but a separate field.
	 */
	public static String callMethodName = "call";

	/**
	 * Prefix in the JCA provider property form KeyFactory.<algorithm>; appending an algorithm name
	 * gives the key under which a provider registers a key factory.
	 */
	public static String keyFactoryPrefix = "KeyFactory.";

	public static String nullParametersMessage = "Parameters may not be null";

	/**
	 * Literal text including the dots and parentheses, not a call.
	 */
	public static String getDefaultPlaceholder = "getDefault(...)";

	public static String completionName = "completion";

	public static String ioplNotEnabledError = "ERROR_IOPL_NOT_ENABLED";

	public static String dilithiumGamma1Error = "Wrong Dilithium Gamma1!";

	public static String sizeName = "size";

	public static String bindingName = "binding";

	public static String loaderInnerClassError = "Object returned from onCreateLoader must not be a non-static inner member class: ";

	public static String sfixed32ListName = "SFIXED32_LIST";

	public static String systemInfoName = "systemInfo";

	/**
	 * Kept as text; nothing here converts it.
	 */
	public static String hexCurveConstant = "8CB91E82A3386D280F5D6F7E50E641DF152F7109ED5456B412B1DA197FB71123ACD3A729901D1A71874700133107EC53";

	/**
	 * Same value as MiscConstants.zzfLookupKey.
	 */
	public static String zzfKey = "zzf";

	public static String gmpVersionKey = "gmp_version";

	public static String oidNamedCurveArc = "1.3.9999.6.4.13";

	public static String fontSuffix = ".font";

	public static String elSuffix = "_el";

	public static String noPivCertificatesError = "No PIV certificates found on smartcard device.";

	public static String measurementEnabledFromApiKey = "measurement_enabled_from_api";

	public static String xmssmtShakeParamName = "XMSSMT_SHAKE_60/3_256";

	public static String nativeAuthMultiAuthorityKey = "native_auth_use_with_multi_authority";

	public static String otherName = "OTHER";

	public static String evSuffix = "_ev";

	/**
	 * Leading space lets it follow a name directly, e.g. "POST" + requestBodyRequiredMessage gives
	 * POST must have a request body.
	 */
	public static String requestBodyRequiredMessage = " must have a request body.";

	public static String adapterSeparator = ",adapter=";

	public static String alreadyExecutedMessage = "Already executed.";

	public static String p0Name = "p0";

	public static String dmAdminPendingApprovalError = "DM_ADMIN_PENDING_APPROVAL";

	public static String createCredentialUnsupportedMessage = "Create Credential request is unsupported, not password or publickeycredential";

	public static String eName = "e";

	/**
	 * Fully qualified class name as text; resolving it at run time fails if that class is not on
	 * the classpath.
	 */
	public static String eddsaKeyFactoryClassName = "net.i2p.crypto.eddsa.KeyFactory";

	public static String remoteCopyLog = "Remote copy {} => {}";

	public static String invalidUsernameError = "invalid_username";

	public static String getStringPlaceholder = "getString(...)";

	public static String mate10Model = "Mate 10";

	public static String authorizationStatusPrefix = "Authorization Status: ";

	public static String viewName = "view";

	/**
	 * Opens a parenthesis that this fragment leaves open, so the closing part has to be appended
	 * separately.
	 */
	public static String unknownErrorCorrelationPrefix = "UnknownError(correlationId=";

	public static String noApplicationContextError = "The provided context did not have an application context.";
}
