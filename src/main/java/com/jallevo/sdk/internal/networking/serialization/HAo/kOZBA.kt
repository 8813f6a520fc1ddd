/*
 * Holds another table of string values as public mutable static fields of a singleton object. Java
 * code reads the fields directly, and any reassignment is seen by every later reader. The values
 * include format patterns, log templates with slots, a JVM method descriptor, and texts that use
 * Kotlin escapes.
 */
package com.jallevo.sdk.internal.networking.serialization.HAo

object kOZBA {
    @JvmField var AfDXalYQyXZVz: String = "scale"
    /**
     * Letters inside single quotes, such as 'T' and 'Z', are printed literally by
     * SimpleDateFormat-style patterns. So the trailing Z is fixed text and does not reflect the
     * formatter's time zone.
     */
    @JvmField var BWqkjfHuTjDyAZw: String = "yyyy-MM-dd'T'HH:mm:ss.sss'Z'"
    @JvmField var CHRqIphA: String = "/"
    @JvmField var Dus: String = "Required field missing: .tag"
    /**
     * A JVM method descriptor: argument types go inside the parentheses and the return type
     * follows them, with each class name written as L, its slash-separated path, and a semicolon.
     */
    @JvmField var ELMu: String =
        "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;"
    @JvmField var EiwUIeTIHjrBIY: String = "}"
    @JvmField var Ftd: String = "p-256"
    /**
     * The escaped dollar keeps Kotlin from treating the text as a string template, so the value is
     * a literal dollar sign followed by CTR.
     */
    @JvmField var GxfcvPPsreE: String = "\$CTR"
    @JvmField var IKA: String = ", expiresIn="
    @JvmField var IljHOyPH: String = "authorization_pending"
    @JvmField var JYOahs: String =
        "LibraryConfiguration.LibraryConfigurationBuilder(authorizationInCurrentTask="
    @JvmField var LYpZmDKWEx: String = ","
    @JvmField var LqPVZFup: String = "**."
    @JvmField var MAQIKTXkntp: String = "http.method.multipart.boundary"
    @JvmField var NCBTdD: String = "RSA_CERT"
    @JvmField var NXp: String = "54"
    @JvmField var OVRLLQcdVP: String = "Failed to insert/update app (got -1). appId"
    /**
     * UvNB.fArHKwQ holds the same text in a separate field, so reassigning one leaves the other
     * unchanged.
     */
    @JvmField var OkNLOHSDWkcbIhz: String = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var PpmzIGLADDuKHMx: String = "Activity closed with result code: "
    @JvmField var TKYZrrXwsuh: String = "DONE"
    @JvmField var TqtOMKcrOujk: String = "redirect_uri_validation_error"
    @JvmField var ZnDHBWWatfAJx: String = " accounts for this clientId"
    @JvmField var csI: String = "r"
    @JvmField var dGBydAVPFO: String = "v"
    @JvmField var frUwBLDccB: String = "MOBILE"
    @JvmField var gTQLluxW: String = "_sys"
    @JvmField var glefuPDdnrcwrNL: String = "PERMISSION_DENIED"
    @JvmField var hLOaBBnE: String = "ERROR_NOACCESS"
    @JvmField var hMVVlIlHjtQN: String = "SM-N930V"
    @JvmField var hhQbWuVwh: String = "AlgorithmParameters.CAST5"
    /**
     * Has two {} slots, which a logger-style formatter fills in order with fullPath and then
     * searchPattern.
     */
    @JvmField var kVveg: String = "SmbConnection.queryEntries: fullPath={}, searchPattern={}"
    @JvmField var lUKZHnSyuJ: String = "FILE_TRANSFERS_FILE_ADD"
    @JvmField var mQqYkp: String = "ChaCha7539"
    @JvmField var nBkaJwobyXBSF: String = "Illegal pattern component: "
    @JvmField var nnyFBc: String = "too_many_shared_folder_targets"
    @JvmField var oiJBbjZZasx: String = "set operation not supported in shared mode"
    /**
     * The escape yields a literal dollar sign, so the value is this followed by a dollar sign and
     * 0, not a template.
     */
    @JvmField var pRvFDRMGiwIwaS: String = "this\$0"
    @JvmField var prE: String = ".0.0"
    /**
     * A String.format pattern that needs two arguments; passing fewer throws
     * MissingFormatArgumentException.
     */
    @JvmField var qDnH: String = "%s: %s,"
    @JvmField var rxliogZUHluFx: String = "RMDIR"
    @JvmField var szSxjpiGq: String = ", although was supposed to have one"
    @JvmField var uHcZ: String = "Removing alias: "
    @JvmField var uXcvSslsUm: String = "inputCredentials is marked non-null but is null"
    @JvmField var vRnPgqTXNZjA: String = "GOST3411-2012-512WITHECGOST3410-2012-512"
    @JvmField var xofCIFMz: String = "input_method"
    @JvmField var yskNouMoORozyfT: String = "USE_THREAD_LOCAL_FOR_BUFFER_RECYCLING"
}
