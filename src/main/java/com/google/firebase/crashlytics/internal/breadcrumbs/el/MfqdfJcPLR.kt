/*
 * Holds a set of text constants as mutable static fields and does nothing else. Each @JvmField var
 * in the companion becomes one static field on MfqdfJcPLR that Java and Kotlin code read and write
 * directly. There is one shared copy, so any assignment is seen by every later reader, and callers
 * depend on each value's exact text.
 */
package com.google.firebase.crashlytics.internal.breadcrumbs.el

open class MfqdfJcPLR {
    companion object {
        /**
         * The trailing space is part of the value, so text appended directly after it stays
         * separated by one space.
         */
        @JvmField var ngQFUpjGSPyjavO: String = "Cannot access "
        @JvmField var OwrRaXG: String = "CONFIRM_BUTTON_TAG"
        @JvmField var EiQNaHMUOPWzmB: String = ":decrypt"
        /**
         * The backslash escapes Kotlin's template syntax, so the stored text is a literal dollar
         * sign followed by ECB, not the value of a variable.
         */
        @JvmField var OJQNfHwSVxaAh: String = "\$ECB"
        @JvmField var PoLvn: String = "empty_response_error"
        @JvmField var UUVQuuS: String = ""
        @JvmField var fVwDLdv: String = "gzip"
        @JvmField var IPLRsVPnUpu: String = "OTHER"
        /**
         * Holds the same text as IPLRsVPnUpu, but the two are separate fields, so reassigning one
         * leaves the other unchanged.
         */
        @JvmField var nRIKYHvaaFa: String = "OTHER"
        @JvmField var dhN: String = "PasswordRequired(correlationId="
        @JvmField var KucPRRbffxXz: String = "zzbb"
        @JvmField var WIr: String = "quota-available-bytes"
        @JvmField var lcrZPAgJoXmQihJ: String = "call to 'resume' before 'invoke' with coroutine"
        @JvmField var LxGT: String = "retry-success"
        /**
         * Has four {} placeholders, so a formatter that fills them in order needs four arguments.
         */
        @JvmField var pzftJDxoW: String = "SftpAccount.logout: server={} port={} username={} privateKey={}"
        @JvmField var jZvoR: String = "SMB"
        @JvmField var QIonmqpEkYLShNk: String = "TLS_RSA_WITH_SEED_CBC_SHA"
        @JvmField var KlBRGrFmxRi: String = ",ttl="
        @JvmField var RfqBnLcaszunOQ: String = "data not block size aligned"
        @JvmField var BCo: String = "unknown version of sequence"
        @JvmField var PlXxfXpaV: String = "*"
        @JvmField var WYXtN: String = "WRITE_DAC"
        @JvmField var wYsGnlx: String = "accountId"
        @JvmField var ChwpzRYTznvj: String = "res/"
        @JvmField var DLERGCHWITSO: String = "sourceLoadStates"
        @JvmField var FtlCvveJSOBvLx: String = "android.intent.action.MAIN"
        @JvmField var IPZpWm: String = "output"
        @JvmField var Karua: String = "RemoteEntries"
        @JvmField var ySbnFHcpNRrG: String = "<realm>"
        @JvmField var cRgIKReMENqifm: String = "client-request-id"
        @JvmField var kXhwBNPXKPEGIVS: String = "canAuthenticate"
        @JvmField var kmgfCjpOkh: String = "NOT_A_FOLDER"
        @JvmField var lPZeccR: String = "localFile"
        @JvmField var lvFyWURZYdoun: String = "continuationToken is marked non-null but is null"
        @JvmField var TZLrOjVBQlgKqHJ: String = "it"
        @JvmField var VibNMEHmsVJjWdb: String = "no_tokens_found"
        @JvmField var YOYurvSuH: String = "Cannot serialize abstract class "
        @JvmField var aVCSQEuX: String = "Caught a SecurityException reading the system property '"
        /**
         * A %s pattern: String.format with the single argument 0 yields "length (0) must be >= 1".
         */
        @JvmField var QLomZExQI: String = "length (%s) must be >= 1"
        @JvmField var FIpcvAQrzgd: String = "path_display"
        @JvmField var OYUzGdvGMwRvK: String = "enter HttpURLConnection.setDefaultUseCaches(boolean)"
        @JvmField var URqBQbBxNIinG: String = "(no subject)"
        @JvmField var vjEWTwk: String = "productId"
        @JvmField var zdMlafyLvS: String = "PKCS#8"
        @JvmField var vbTUkQwrlRmq: String = "Required value for 'cursor' is null"
        @JvmField var YLhAXGPNanRrD: String = "templateVersion"
        @JvmField var sAqYfBh: String = "timestamp_ms"
        @JvmField var MnmZWmZLaPLcNHp: String = "INVITED"
        @JvmField var qOzxqCWE: String = "ERROR_RMODE_APP"
        @JvmField var fmLvsYEjyuTg: String = "SHOWCASE_CHANGE_ENABLED_POLICY"
        @JvmField var RnODyCzzbVQtIt: String = "triggered_event_name"
        /**
         * Stored as text, not as a number, so code that needs 31.2 or 208 as a numeric value has
         * to parse it first.
         */
        @JvmField var qUcPUzgluZy: String = "31.2"
        @JvmField var hcrEZOHnkoOjSKJ: String = "208"
    }
}
