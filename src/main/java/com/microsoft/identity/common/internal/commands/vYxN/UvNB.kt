/*
 * Holds a third table of string values as public mutable static fields of a singleton object. Java
 * code reads them directly, and a reassignment is seen by all later readers. Some texts repeat,
 * either inside this object or in kOZBA, and each copy is a separate field that can change on its
 * own.
 */
package com.microsoft.identity.common.internal.commands.vYxN

object UvNB {
    @JvmField var ApZpOtexJy: String = "ERROR_POTENTIAL_FILE_FOUND"
    @JvmField var BKOrmtNy: String = "/"
    @JvmField var Hxp: String = "android.intent.category.BROWSABLE"
    @JvmField var IKTvsqSB: String = "Fragment "
    @JvmField var IaMhPyXzitG: String = "dn"
    @JvmField var IraqiA: String = "ERROR_SERVICE_START_HANG"
    /**
     * The \n escapes become real newlines, and the spaces after them are part of the value, so an
     * exact comparison must match that whitespace.
     */
    @JvmField var KdqsFs: String =
        "newBuilder().setStringSet(\n                    StringSet.newBuilder().addAllStrings(value as Set<String>)\n                ).build()"
    @JvmField var LYqrHZIT: String = "RUNTIME"
    /**
     * Two characters, a backslash and an s; compiled as a regular expression, it matches one
     * whitespace character.
     */
    @JvmField var NJxWurscSZfuYS: String = "\\s"
    @JvmField var NMInxqRQ: String = "INTERNAL_ERROR"
    @JvmField var NbYPys: String = "TEAM_SELECTIVE_SYNC_SETTINGS_CHANGED"
    @JvmField var OonEnvtaTUhTgal: String = "unknown encryption OID in getAlgParams()"
    @JvmField var PMLZIR: String = "pkeyAuthStatus"
    @JvmField var QibWiYjfLmbL: String =
        "null cannot be cast to non-null type java.lang.Exception{ kotlin.TypeAliasesKt.Exception }"
    @JvmField var SplJ: String = "CARTESIAN"
    @JvmField var ULp: String = "SC-04E"
    @JvmField var UZjmVzXUOMlJO: String = "Scopes: ["
    @JvmField var VQpNIPTPOvvT: String = "31"
    @JvmField var WhI: String = "password"
    @JvmField var YAX: String = "zzt"
    /**
     * jVDSlorbIbdeDES holds the same text. Being separate vars, changing one leaves the other as
     * it was.
     */
    @JvmField var YguQiNWRhVXvSA: String = "Cannot release ownership as memory is not owned"
    @JvmField var aZnBHaYcM: String = "]  PID: ["
    @JvmField var aaLgaXsCRma: String = "backoffPolicy"
    @JvmField var blASqYxH: String = "Char array buffer"
    @JvmField var chumiQszzoLEZq: String = ")"
    @JvmField var dFAwPSQVOFwB: String = "Thread Death Exception in thread pool "
    /**
     * The same text as kOZBA.OkNLOHSDWkcbIhz, kept in its own field.
     */
    @JvmField var fArHKwQ: String = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var fqOEPIpljWNfl: String = "folderEntry"
    @JvmField var gUlqCXDHcKFncL: String = "SM4"
    /**
     * The escaped dollar makes the value begin with a literal dollar sign rather than a template.
     */
    @JvmField var gqAWmIktlpTnjGv: String = "\$ECB_512"
    @JvmField var hMqfIfVgFlBYsK: String = ", error="
    @JvmField var heFiGPmwDxL: String =
        "1AB597A5B4477F59E39539007C7F977D1A567B92B043A49C6B61984C3FE3481AAF454CD41BA1F051626442B3C10"
    @JvmField var jOiMaaXjcMCn: String = "SPHINCS+-SHA2-256F"
    @JvmField var jVDSlorbIbdeDES: String = "Cannot release ownership as memory is not owned"
    @JvmField var kYwHoVgcLRa: String = "trigger_uri_timestamp"
    @JvmField var nUh: String = "EXTENSION_RECEIVER"
    @JvmField var ncqLc: String = "androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR"
    @JvmField var oFWmExLewQW: String = "context"
    @JvmField var oYmkwUgAtoQyva: String = ""
    @JvmField var olxDxFsk: String = "io_error"
    @JvmField var pCwWDrHwJJphTE: String = "consumer_package"
    @JvmField var pTYvNMUsbIJBjJ: String = "OCSP response expired"
    @JvmField var sjclGkwThq: String = "_dbg"
    @JvmField var tvefmqEe: String = "BillingClient"
    @JvmField var vOvHZUasjlfR: String = "ffffffffffffffffffffffff99def836146bc9b1b4d22831"
    @JvmField var vTjOHmoufbEK: String = "user_within_team_space_allocated"
    @JvmField var vcEIK: String = "TEAM_FOLDER_PERMANENTLY_DELETE_DETAILS"
    @JvmField var wYgJwJFdlIj: String = "PKCS#8"
    /**
     * Opens a single quote that the value does not close, so any text appended after it has to
     * supply the closing quote.
     */
    @JvmField var woOgy: String = "Column{name='"
    @JvmField var yTA: String = "path"
}
