/*
 * Holds message prefixes and suffixes, keys, type names and separators as public static String
 * fields, with no methods. Because no field is final, every value is read at run time and may be
 * reassigned by any code.
 */
package com.microsoft.identity.common.internal.commands.parameters.messages;

public class ParameterStrings {
    /**
     * Opens a parenthesis that the text appended after it has to close, for example with the id
     * followed by ")".
     */
    public static String unknownErrorPrefix = "UnknownError(correlationId=";
    public static String unknownParameterFormatPrefix = "Unknown parameter format ";
    public static String writeNumbersAsStrings = "WRITE_NUMBERS_AS_STRINGS";
    public static String floatTypeName = "FLOAT_TYPE";
    public static String recycleIgnoredViewHolderMessage = "Trying to recycle an ignored view holder. You should first call stopIgnoringView(view) before calling recycle.";
    public static String asn1TagPrefix = "ASN1Tag[";
    public static String spaceSeparator = " ";
    public static String pagingSourceKey = "pagingSource";
    public static String postMethodRemoveParameterLog = "enter PostMethod.removeParameter(String)";
    public static String singleQuote = "'";
    public static String g1Code = "G1";
    public static String schemaKey = "schema";
    public static String prefErrorWaitBeforeRetryKey = "prefErrorWaitBeforeRetry";
    public static String malformedBmpStringMessage = "malformed BMPString encoding encountered";
    public static String keyNotNullMessage = "key is marked non-null but is null";
    public static String measurementDeactivatedKey = "measurementDeactivated";
    public static String otherType = "OTHER";
    /**
     * Starts with a comma so it can follow the first half of a message, and ends with a space
     * before the appended type name.
     */
    public static String ofTypeSuffix = ", but of type ";
    public static String thirteenString = "13";
    /**
     * Properties of the form Alg.Alias.<service>.<alias> are how a java.security.Provider maps an
     * alias to a standard algorithm name.
     */
    public static String ecGost3410SignatureAlias = "Alg.Alias.Signature.ECGOST-3410";
    public static String liCode = "LI";
    public static String foregroundUriRetryMessage = "Retrying trigger URI registration in foreground";
    public static String legalHoldsExportDownloaded = "LEGAL_HOLDS_EXPORT_DOWNLOADED";
    public static String underscoreSeparator = "_";
    public static String y = "y";
    public static String canceledPrefix = "canceled ";
    public static String environment = "environment";
    /**
     * Same text as otherType, but a separate field, so reassigning one leaves the other unchanged.
     */
    public static String otherTypeLabel = "OTHER";
    public static String appStoreKey = "app_store";
    /**
     * The open bracket is closed by whatever is appended after the value.
     */
    public static String savingToFociCacheMessage = "Saving to FOCI cache? [";
    public static String rmd128Algorithm = "RMD128";
    public static String googleAuthUtilName = "GoogleAuthUtil";
    public static String activityKey = "activity";
    /**
     * Begins with an escaped double quote that closes a quote opened before the claim name; "The
     * \"" plus "exp" plus this gives: The "exp" claim is not an Integer.
     */
    public static String claimNotIntegerSuffix = "\" claim is not an Integer";
    public static String unknownSchemeMessage = "Unknown or unsupported scheme: ";
    public static String correlationIdKey = "correlationId";
    public static String appConfKey = "appconf";
    public static String gtelWifiChinaKey = "gtelwifichn";
    public static String pagingSourceFactoryKey = "pagingSourceFactory";
    public static String emptyValue = "";
}
