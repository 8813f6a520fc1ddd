/*
 * Collects further string literals as public static, non-final fields: error codes, message
 * fragments, keys, algorithm names, and bare punctuation such as parentheses, a space and a double
 * slash. The class holds data only, with no methods. Each field can be reassigned, so a read
 * returns the last value stored.
 */
package org.apache.commons.io.output.messages;

public class NetworkStrings {
	public static String unknownErrorMessage = "Unknown error";

	public static String ftpLoggedInCheckError = "FtpConnection.isStillLoggedIn: error";

	public static String invokeSuspendName = "invokeSuspend";

	public static String jobSchedulerService = "jobscheduler";

	public static String mcelieceParamName = "mceliece6688128f";

	public static String slashGSuffix = "/G";

	/**
	 * Leaves the single quote after mDisplayableId= open; the value and the rest of the text must
	 * be appended.
	 */
	public static String microsoftAccountToStringPrefix = "MicrosoftAccount{mDisplayableId='";

	public static String doubleSlash = "//";

	public static String nonameName = "noname";

	public static String smartSyncOptOutFlag = "SMART_SYNC_OPT_OUT";

	/**
	 * Kept as text; nothing here converts it.
	 */
	public static String hexAllFdConstant = "FFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF";

	public static String noTimeZoneIndicatorError = "No time zone indicator";

	public static String wwanRecvName = "WwanRecv";

	public static String closeParen = ")";

	public static String lensMakeName = "LensMake";

	public static String keyExhaustedMessage = "key exhausted";

	/**
	 * Independent of closeParen; using one does not bring in the other.
	 */
	public static String openParen = "(";

	public static String rfc1522ViolationError = "RFC 1522 violation: encoding token not found";

	/**
	 * Opens a square bracket that this fragment does not close.
	 */
	public static String isNullBracketSuffix = " is null? [";

	/**
	 * Uses the JCA provider property form Signature.<algorithm>, the key under which a provider
	 * registers a signature implementation.
	 */
	public static String sha512WithDetDsaAlias = "Signature.SHA512WITHDETDSA";

	/**
	 * Ends with a colon and space so the rejected value can follow, e.g. unsignedIntegerError +
	 * (-1) gives expecting a 32-bit unsigned integer, got: -1.
	 */
	public static String unsignedIntegerError = "expecting a 32-bit unsigned integer, got: ";

	public static String encodingMissingMessage = "Encoding is missing";

	public static String createdByKey = "created_by";

	public static String oAuth2StrategyNullMessage = "oAuth2Strategy is marked non-null but is null";

	public static String getServerCertificatePlaceholder = "getServerCertificate(...)";

	public static String noEventDownMessage = "no event down from ";

	public static String successfulResponseExceptionError = "Cannot retrieve exception from successful response.";

	public static String clientModifiedKey = "clientModified";

	public static String yubiKeyStandardName = "YubiKey Standard";

	public static String fileSaveCopyReferenceName = "FILE_SAVE_COPY_REFERENCE";

	public static String notificationName = "notification";

	public static String spaceSeparator = " ";

	public static String firebaseInstallationIdKey = "firebaseInstallationId";

	public static String directoryNullMessage = "Directory must not be null";

	/**
	 * Closes one quoted value and opens the next, e.g. "'a" + onDeleteSeparator + "b'" gives 'a',
	 * onDelete='b'.
	 */
	public static String onDeleteSeparator = "', onDelete='";

	public static String getAccountsName = "getAccounts";

	/**
	 * The single quotes around poly1305 are part of the value.
	 */
	public static String poly1305NullMessage = "'poly1305' cannot be null";

	public static String remoteEntryName = "remoteEntry";

	public static String currentPlaceholder = "current(...)";

	/**
	 * Same value as ResourceStrings.otherName, but a separate field.
	 */
	public static String otherName2 = "OTHER";

	public static String circularDependencyError = "ERROR_CIRCULAR_DEPENDENCY";

	public static String unknownErrorKey = "unknown_error";

	public static String noValidCrlError = "No valid CRL for distribution point found.";

	public static String serviceAccountImpersonationUrlKey = "service_account_impersonation_url";

	public static String releaseErrorLog = "encountered error while releasing, ignoring";
}
