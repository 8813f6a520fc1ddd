/*
 * Holds a flat set of shared string constants: error-message texts and prefixes, map keys, status
 * codes, algorithm names and formatting separators, reached directly as static fields with no
 * methods or instances. Because the fields are not final, they are not compile-time constants, so
 * each use reads the field's current value at run time rather than an inlined copy.
 */
package com.microsoft.identity.common.java.telemetry.adapter.constants;

public class AdapterStrings {
    /**
     * The 64 appears only in the message text; no length check is made here.
     */
    public static String contentHashTooLongMessage = "String 'contentHash' is longer than 64";
    public static String activityTag = "activity";
    /**
     * Messages that end in a colon and a space, like this one, are prefixes that expect the
     * offending value to be appended after them.
     */
    public static String badSequenceSizeMessage = "Bad sequence size: ";
    /**
     * Ends with an opening double quote, so the caller appends the tag and its closing quote.
     */
    public static String noSubtypeMatchMessage = "No subtype found that matches tag: \"";
    public static String isoSpeedLatitudeName = "ISOSpeedLatitudezzz";
    public static String outStateKey = "outState";
    /**
     * Ends with "at path " so that a JSON path can be concatenated directly after it.
     */
    public static String nullJsonMapKeyPathMessage = "null cannot be used as a map key in JSON at path ";
    public static String aprMd5Prefix = "$apr1$";
    public static String commaSeparator = ", ";
    public static String operationsLabel = "Operations:";
    public static String errorKey = "error";
    public static String workManagerImplName = "workManagerImpl";
    public static String signingCertificateThumbprintKey = "signingCertificateThumbprint";
    public static String processInJobError = "ERROR_PROCESS_IN_JOB";
    public static String generateSignedHttpRequestSuffix = ":generateSignedHttpRequest";
    /**
     * Follows the form "<name> is marked non-null but is null", which controllerFactoryNullMessage
     * shares.
     */
    public static String continuationTokenNullMessage = "continuationToken is marked non-null but is null";
    public static String elGamalAlgorithm = "ElGamal";
    public static String sequentialFunnelPrefix = "Funnels.sequentialFunnel(";
    public static String expectedZeroValueMessage = "Expected value 0";
    /**
     * Contains one %s placeholder, filled through String.format with a single argument; for
     * example, "x" gives "no owner allowed for top-level x".
     */
    public static String topLevelOwnerNotAllowedFormat = "no owner allowed for top-level %s";
    public static String fidoManagerName = "fidoManager";
    public static String googleSignalsName = "google_signals";
    public static String unexpectedJoseTypeMessage = "Unexpected JOSE object type: ";
    public static String spadesEntity = "&spades;";
    public static String keyGenerator2012Alias = "$KeyGenerator2012_256";
    public static String serviceControllerConnectError = "ERROR_FAILED_SERVICE_CONTROLLER_CONNECT";
    public static String ignoringExceptionMessage = "Ignoring exception";
    public static String controllerFactoryNullMessage = "controllerFactory is marked non-null but is null";
    public static String parentDriveEntryNotFoundMessage = "Can't find parent DriveEntry ";
    /**
     * Starts with ", " and ends with "=" so that a field can be joined into a toString-style
     * listing, as errorSeparator is.
     */
    public static String destroyedSeparator = ", destroyed=";
    public static String thisPlaceholder = "<this>";
    public static String notANumberMessage = "Not a number: ";
    public static String classKey = "c";
    public static String goldenLteAttValue = "goldenlteatt";
    public static String codedOutputOverflowMessage = "CodedOutputStream was writing to a flat byte array and ran out of space.";
    public static String pendingStatus = "pending";
    public static String allocationRequiredMessage = "Required value for 'allocation' is null";
    public static String ncaWrongBootTimeStatus = "NCA_WRONG_BOOT_TIME";
    public static String closeBrace = "}";
    /**
     * A standard JCA signature algorithm name accepted by Signature.getInstance.
     */
    public static String sha256WithRsaAlgorithm = "SHA256withRSA";
    public static String zeroDenominatorMessage = "The denominator must not be zero";
    public static String iabTcfCreateAdsProfilePurpose = "IAB_TCF_PURPOSE_CREATE_A_PERSONALISED_ADS_PROFILE";
    public static String transientErrorStatus = "TRANSIENT_ERROR";
    public static String errorSeparator = ", error=";
    public static String arrayCloseSeparator = "], ";
    public static String keySpecSeedMessage = "KeySpec represents seed";
    public static String billingHelperName = "BillingHelper";
    public static String contentNullMessage = "The content cannot be null";
    public static String transientFailureStatus = "TRANSIENT_FAILURE";
    public static String otherCategory = "OTHER";
    public static String invalidHttpVersionMessage = "Invalid HTTP version number: ";
    /**
     * Begins with a slash so that it can end an "algorithm/mode/padding" cipher transformation
     * string.
     */
    public static String noPaddingSuffix = "/NoPadding";
    public static String ecAlgorithm = "EC";
    public static String testModulesInstalledOnceMessage = "TestModules can only be installed once per scope.";
    public static String unknownErrorCode = "unknown_error";
}
