/*
 * Holds fixed texts such as error messages, keys, algorithm and type names, a class name, format
 * and log templates, and separators as public static String fields, with no methods. None of the
 * fields is final, so values are read at run time, and an assignment to any field changes it for
 * every later reader in the process.
 */
package com.valletor.yubikit.core.messages;

public class CoreStrings {
    public static String byteType = "BYTE";
    public static String componentNotInitializedPrefix = "Component not initialized: ";
    public static String sharedContentViewDetails = "SHARED_CONTENT_VIEW_DETAILS";
    public static String advertisingIdErrorMessage = "Unable to get advertising id";
    public static String shake256Algorithm = "SHAKE256";
    public static String nodeKey = "node";
    /**
     * Same text as MiscStrings.contextKey, but the two are separate fields that can be changed
     * independently.
     */
    public static String contextKey = "context";
    public static String executorAfterStartMessage = "Cannot set ExecutorService after start()!";
    public static String secp224r1FieldElementMessage = "x value invalid for SecP224R1FieldElement";
    public static String completedStatus = "COMPLETED";
    /**
     * Has spaces on both sides so it can sit between two numbers; 3 plus this plus 10 gives "3 of
     * 10".
     */
    public static String ofSeparator = " of ";
    public static String invalidBase64Message = "invalid characters encountered in base64 data";
    public static String slashSeparator = "/";
    public static String checkFailedMessage = "Check failed.";
    public static String webKey = "web";
    public static String errorPipeConnected = "ERROR_PIPE_CONNECTED";
    public static String lockholderNameKey = "lockholder_name";
    public static String localClassViewModelMessage = "Local and anonymous classes can not be ViewModels";
    public static String abortStateNotResetMessage = "Internal error. Abort state was not reset";
    public static String gcmSivAlgorithm = "GCM-SIV";
    public static String arrayType = "ARRAY";
    public static String getStringLabel = "getString(...)";
    public static String parcelableLoadFailedMessage = "Failed to load parcelable from buffer";
    public static String ioeRetryKey = "ioe-retry";
    /**
     * Starts with a comma, a line break and two spaces, so it continues a multi-line listing with
     * an indented field.
     */
    public static String serverSecurityModeSeparator = ",\n  serverSecurityMode=";
    public static String dotSeparator = ".";
    public static String consentsRemoteErrorMessage = "Failed to get consents; remote exception";
    public static String statusLineGarbageLimitKey = "http.protocol.status-line-garbage-limit";
    public static String reorderTasksPermission = "android.permission.REORDER_TASKS";
    public static String storageSupplierKey = "storageSupplier";
    public static String ariaAlgorithm = "ARIA";
    public static String fileSearchType = "FILE_SEARCH";
    /**
     * The leading $ is the separator Java uses between outer and nested class names in binary
     * names.
     */
    public static String digestSuffix = "$Digest";
    public static String closeParen = ")";
    /**
     * A fully qualified class name in which $ separates the outer class from a nested one; loading
     * a class by this name works only if the text matches exactly.
     */
    public static String bouncyCastlePkcs12Provider = "org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi$DefPKCS12KeyStoreAES256";
    public static String dellaKey = "della";
    /**
     * The {} stays literal and is filled only by a formatter that treats {} as a placeholder.
     */
    public static String sftpDeleteEntryLog = "SftpConnection.deleteEntry: {} deleted";
    public static String rowIdColumn = "rowid";
    public static String fileNameInformationClass = "FileNameInformation";
    /**
     * The %s takes one argument under String.format.
     */
    public static String indefiniteLengthMessage = "expected indefinite length scope but found %s";
    public static String passwordType = "PASSWORD";
    public static String unrecognizedValue = "UNRECOGNIZED";
    public static String changeBoundsParentKey = "android:changeBounds:parent";
    public static String detailMessageEmptyMessage = "Detail message must not be empty";
    public static String thisPlaceholder = "<this>";
    public static String doubleDashSeparator = "--";
    public static String installReferrerServiceMessage = "Install Referrer Service is";
    /**
     * Ends with a space so the index value can be appended directly.
     */
    public static String beginningIndexPrefix = "Beginning index: ";
}
