/*
 * Holds a flat table of string values as public static fields of one class with no methods, so
 * other code reads each value by field name. The fields are static but not final, so they form one
 * shared state per class loader: an assignment anywhere changes the value every later reader sees.
 * They are also not compile-time constants, so callers read the current field value at run time
 * rather than a copy inlined when they were built.
 */
package com.microsoft.identity.common.internal.msafederation.google.constants;

public class StringConstants {
    public static String CRASHLYTICS_TAG = "FirebaseCrashlytics";
    public static String PBE_SHA256_AES192_CBC_ALIAS = "Alg.Alias.AlgorithmParameters.PBEWITHSHA-256AND192BITAES-CBC-BC";
    public static String INPUT = "input";
    public static String UPLOAD_INTERVAL_KEY = "measurement.upload.realtime_upload_interval";
    public static String FOCAL_LENGTH = "FocalLength";
    public static String TWO = "2";
    public static String EVENT = "event";
    /**
     * These two values begin with a space and with a comma, which separate the surrounding text
     * when joined by concatenation; trimming them would run the joined words together.
     */
    public static String BUT_WAS_SEPARATOR = " but was ";
    public static String ADDRESS_SEPARATOR = ", address=";
    public static String PATH = "PATH";
    public static String INTENT = "intent";
    public static String PBE_HMAC_TIGER = "PBEwithHmacTiger";
    public static String RAM_USED_LABEL = " ramUsed";
    public static String LOADER_CALLBACK_NULL_MESSAGE = "LoaderCallback cannot be null";
    public static String UNSUCCESSFUL_COMMAND = "unsuccessful_command";
    public static String DEFAULT_DNS = "defaultDns";
    public static String GET_SECURE_HARDWARE_STATE = ":getSecureHardwareState";
    public static String E1 = "E1";
    public static String TYPE_CAST_ERROR_PREFIX = "Type casting error: result of ";
    public static String EMPTY = "";
    public static String CONTEXT = "context";
    public static String LOADER_MANAGER = "LoaderManager";
    public static String REMOTE_LISTENABLE_WORKER_CLASS = "androidx.work.multiprocess.RemoteListenableDelegatingWorker";
    public static String PATTERN_MISMATCH_MESSAGE = "String does not match pattern";
    /**
     * Starts with a space and ends with a closing bracket, so appending it directly after a number
     * yields text like "12 ms]".
     */
    public static String MS_SUFFIX = " ms]";
    public static String RETIRED1 = "RETIRED1";
    public static String USERNAME_ALREADY_EXISTS_PREFIX = "UsernameAlreadyExists(correlationId=";
    public static String IN_PROGRESS = "inProgress";
    public static String NAME = "name";
    public static String SM_T3777_MODEL = "SM-T3777";
    public static String LOAD_OPENID_PROVIDER_CONFIG = ":loadOpenIdProviderConfiguration";
    public static String APP_LOCALES_STORAGE_HELPER = "AppLocalesStorageHelper";
    public static String SECP256K1 = "secp256k1";
    public static String LEGACY_CACHE_ENTRY_MESSAGE = "Legacy or Invalid cache entry. ";
    public static String COUNTRY_OF_RESIDENCE = "CountryOfResidence";
    public static String TIA = "TIA";
    public static String YK4_OTP = "YK4_OTP";
    public static String DIFFERENT_ACCOUNT_MESSAGE = "Authenticated with a different account than the one updating";
    public static String UNREGISTERED_LAUNCHER_MESSAGE = "Attempting to launch an unregistered ActivityResultLauncher with contract ";
    public static String FIRE_COUNT = "fire-count";
    /**
     * Packs several characters into one string, the first being a space; a check with indexOf or
     * contains on this string tests each character separately.
     */
    public static String UNSAFE_CHARS = " \"'<>#";
    /**
     * Ends with an opening single quote, so text appended after it needs its own closing quote for
     * the message to balance.
     */
    public static String MODULE_DESCRIPTOR_ID_PREFIX = "Module descriptor id '";
    public static String EXPECTING_PLUS = "expecting '+'";
    public static String TIME_TAKEN = "time_taken";
    public static String KEY = "key";
}
