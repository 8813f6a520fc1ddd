/*
 * Holds unrelated string literals, among them log formats, message prefixes, map keys, algorithm
 * names and a JVM method descriptor, as public static fields with no methods. Because the fields
 * are not final they are not compile-time constants: they are read at run time rather than
 * inlined, cannot serve as switch labels or annotation values, and any code can reassign them.
 */
package androidx.work.impl.background.systemjob.constants;

public class SystemJobStrings {
    public static String iatClaim = "iat";
    public static String versionString = "1.15.2";
    public static String space = " ";
    public static String chipIconVisibleKey = "chipIconVisible";
    public static String errorSubstToSubst = "ERROR_SUBST_TO_SUBST";
    public static String testFilePath = ".#ttxwrite.tst";
    /**
     * Ends with "<= " so the caller appends the upper bound; appending 64 gives "... 0 <
     * bitBlockSize <= 64".
     */
    public static String bitBlockSizeMessage = "Parameter bitBlockSize must be in range 0 < bitBlockSize <= ";
    public static String mqvSha512KdfName = "MQVwithSHA512CKDF";
    public static String specialEffectsFactoryPath = "fragmentManager.specialEffectsControllerFactory";
    public static String popParamNullMessage = "PoP authentication scheme param must not be null: ";
    public static String wrapSuffix = "$Wrap";
    public static String scheduleRequestedAtKey = "schedule_requested_at";
    public static String performSignUpChallengeName = ".performSignUpChallenge";
    public static String authMethodsUnexpectedMessage = "getAuthMethods() received unexpected result: ";
    /**
     * Has no space after the comma, unlike the other labels, so ",cutover=" + x joins with no gap.
     */
    public static String cutoverSeparator = ",cutover=";
    /**
     * Opens a single-quoted value, so ", fileName='" + name + quote closes it, giving ",
     * fileName='a.txt'" for the name a.txt.
     */
    public static String fileNameLabel = ", fileName='";
    public static String mac24Suffix = "$Mac24";
    public static String ecKeyDecryptionMessage = "must be passed recipient's private EC key for decryption";
    public static String hexConstant = "74D59FF07F6B413D0EA14B344B20A2DB049B50C3";
    public static String e5606Code = "E5606";
    public static String quote = "'";
    public static String invokeName = "invoke";
    /**
     * The {} marks where a parameterized logger substitutes one argument, so the text is left
     * unformatted here.
     */
    public static String createFolderLogFormat = "createFolder: {}";
    public static String useSerializedFormMessage = "Use SerializedForm";
    public static String collisionLeafPrefix = "CollisionLeaf(";
    public static String folderPairPrefix = "FolderPair{id=";
    public static String baffinliteName = "baffinlite";
    public static String rc6InitErrorMessage = "invalid parameter passed to RC6 init - ";
    public static String deviceModelLgF700k = "LG-F700K";
    public static String refreshTokenNullMessage = "refreshToken is marked non-null but is null";
    public static String statePrefix = "STATE_";
    public static String angleBracketSuffix = " >";
    public static String closeBrace = "}";
    public static String getParameterTypesName = "getParameterTypes(...)";
    public static String deletedLocalFileLog = "Deleted local file {}";
    public static String yearKey = "year";
    public static String expiresPrefix = "expires=";
    public static String validSeparator = ", mValid=";
    public static String installReferrerTimestampMessage = "Service response is missing Install Referrer install timestamp";
    public static String openidConfigLoadFailure = "failed_to_load_openid_configuration";
    public static String periodNullMessage = "Period must not be null";
    public static String emojiPackageManagerMessage = "Package manager required to locate emoji font provider";
    /**
     * Same text as CommonStrings.elementsKey, but a separate field, so reassigning one leaves the
     * other unchanged.
     */
    public static String elementsKey = "elements";
    public static String updateCollaborationExpiration = "UPDATE_COLLABORATION_EXPIRATION";
    public static String rentalExpirationKey = "rentalExpirationPeriod";
    public static String messageNameKey = "message_name";
    /**
     * A JVM method descriptor: the parameter types (Object, then Continuation) sit inside the
     * parentheses and the return type Object follows them.
     */
    public static String sendSignature = "send(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;";
    public static String oidConstant = "2.16.840.1.114027.80.5.1.2";
    public static String sessionIdLabel = ", sessionId=";
    public static String readOnlyCollectionMessage = "Operation is not supported for read-only collection";
    /**
     * Same text as CommonStrings.thisLabel; the two are independent mutable fields.
     */
    public static String thisLabel = "<this>";
}
