/*
 * Keeps one shared set of string values, such as map keys, message fragments, algorithm names and
 * separators, that other code reads by field name. Each is a `@JvmField` var on a Kotlin object,
 * so Java sees it as a public static field with no getter or setter. Any assignment replaces the
 * value for every later reader.
 */
package com.microsoft.identity.common.internal.platform.Ditw

/**
 * Holds shared string values, exposed as mutable static fields.
 */
object OfylX {
    @JvmField var aGXMMcnMoIIylrV: String = "lentisltektt"
    /**
     * Holds the number as text, so a caller that needs an integer has to parse it.
     */
    @JvmField var pKLzdIyOBM: String = "10"
    @JvmField var lDkVwxKZjeAZ: String = "gvwifijpn"

    // === Error Messages ===
    @JvmField var AgqCBOQeP: String = "Field name cannot be null"
    @JvmField var IZDi: String = "notifyDispatcher"
    @JvmField var YXyambjCQKiGx: String = "unencryptedKey is marked non-null but is null"
    /**
     * Ends in "(super=" with no closing parenthesis, so it reads as the start of a longer string.
     */
    @JvmField var pHbGKaAzq: String = "BaseSignInTokenCommandParameters.BaseSignInTokenCommandParametersBuilder(super="

    // === Separators and Punctuation ===
    @JvmField var ISOppodvgy: String = "="
    /**
     * A single control character, U+0005, not a printable separator.
     */
    @JvmField var OsfYHnlJMfFF: String = "\u0005"
    @JvmField var RkHv: String = ":"
    /**
     * Starts with a quote and a space, so it is meant to follow text that names the other value.
     */
    @JvmField var lNbYRhaePIFsW: String = "' are the same"
    @JvmField var Uzx: String = ", error="
    @JvmField var ncOMbK: String = "\""
    @JvmField var iBhyTAgNznKb: String = ", parameters="
    @JvmField var kJRjyXAyXZCfq: String = ", ..."
    @JvmField var qpEF: String = "/"

    // === Keys ===
    @JvmField var KFjV: String = "accountId"
    @JvmField var KULr: String = "skuPackageName"
    @JvmField var WhXbz: String = "batteryOptimized"
    @JvmField var XMQetVSLc: String = "qosTier"
    @JvmField var XvYH: String = "DeviceManagementScreenlockRequired"
    @JvmField var ZmCeedNmSjqJKfE: String = "folder"
    @JvmField var anoNyEqVZfkDBM: String = "client_id"
    @JvmField var jFycLBf: String = "include_deleted"
    @JvmField var nVjqm: String = "parent_shared_folder_id"
    @JvmField var xXHZHzzsac: String = "callback"

    @JvmField var WrDXmMJA: String = "zzh"
    @JvmField var PdICImJKQGu: String = "zzg"

    // === Algorithms ===
    @JvmField var TbFHpZoUOY: String = "WHIRLPOOL"
    @JvmField var xSsgeQoAEL: String = "HmacSHA256"

    // === HTTP ===
    @JvmField var bJHYBGIfKloiok: String = "http.method.retry-handler"
    /**
     * Has three {} placeholders, which a formatter using that syntax fills in order.
     */
    @JvmField var bceGSizqJABU: String = "Download failed {}: {} ({})"

    @JvmField var VXWrKzNtmKwSCcB: String = "IDynamite loader version = 2, no high precision latency measurement."
    @JvmField var ZJKLGrngRvVwHb: String = "ERROR_APP_NOT_OWNED"
    @JvmField var IrFhsvbTUjI: String = "android.permission.ACCESS_COARSE_LOCATION"

    // === Cryptography ===
    @JvmField var TDnSdVD: String = "P-521"
    @JvmField var dJLZXQLtq: String = "PuTTY-User-Key-File-"
    @JvmField var CrKajchkWbzOk: String = "Failed to generate key via Argon2"

    // === Exception Messages ===
    @JvmField var ZMthWljbi: String = "Socket timeout exception"
    @JvmField var jPQAnjXpJtHJ: String = "capacity must be non-negative."
    @JvmField var mCHdEjNiCodNO: String = "null cannot be cast to non-null type com.cylenex.nextcloud.QuotaInfo"
    /**
     * Ends with a space so that the length can be appended directly.
     */
    @JvmField var FHUkZbqUA: String = "Invalid input length "

    /**
     * The expected length of 40 is fixed in the text, and the found length is appended after the
     * trailing space.
     */
    @JvmField var FfJrzzJ: String = "Incorrect COMMANDS array. Should have length 40 found "
    @JvmField var EhFkGzqENMYvO: String = "SFIXED64_LIST_PACKED"
    @JvmField var nMnlbPKZjFqd: String = "PADDING_ALLOWED"

    @JvmField var HqE: String = "Callbacks must set parent bounds in populateNodeForVirtualViewId()"

    /**
     * Ends with a space so that the bad index can be appended.
     */
    @JvmField var yuN: String = "Expected index to be within 0..size()-1, but was "
}
