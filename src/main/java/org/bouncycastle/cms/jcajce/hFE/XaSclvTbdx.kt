/*
 * Groups a third batch of string constants as public static `var` fields exposed through
 * `@JvmField`. The batch holds cipher and mode names, key names, log and error texts, and
 * open-ended fragments that callers finish by appending values. Nothing here validates or combines
 * the values. Whichever code concatenates or formats them decides the final text, so a fragment
 * changed here changes every message built from it.
 */
package org.bouncycastle.cms.jcajce.hFE

object XaSclvTbdx {
    @JvmField var AWqkzRb = "SHARED_CONTENT_DOWNLOAD"
    @JvmField var DctFcCD = "Unexpected null bundle received!"
    @JvmField var EPdi = "https://app-measurement.com/s/d"
    @JvmField var GnUk = "bundle_delivery_index"
    @JvmField var Jgm = "Output buffer is too short."
    @JvmField var KYv = "ML-DSA-44-WITH-SHA512"
    @JvmField var KZNDFrHLyeDrAz = "RESTRICTED_BY_SHARED_FOLDER"
    @JvmField var LVFuOF = "FILE_UNRESOLVE_COMMENT"
    @JvmField var MImS = "GCFB"
    @JvmField var MQqKBBbiHgYwYo = "SHA224"
    @JvmField var NdPPqbn = "p0"
    @JvmField var PfCgtFamNMSarh = "07A11B09A76B562144418FF3FF8C2570B8"
    @JvmField var QnKDxHeksp = "null cannot be cast to non-null type kotlinx.coroutines.selects.SelectImplementation<*>"
    @JvmField var Qqr = ","
    @JvmField var RSLRtyzjCBOOq = "SGPT13"
    @JvmField var ReW = "INSTANCE"
    @JvmField var RewbfJ = "RSA/ECB/PKCS1Padding"
    /**
     * This opens a toString-style text but leaves the parenthesis open, so the caller must append
     * the value and its own closing part.
     */
    @JvmField var SIdayGkDZJk = "GenerationalViewportHint(generationId="
    @JvmField var UQvbFLhnDjF = "NEO_OTP_FIDO_CCID"
    @JvmField var UVhdqBoUuSWWFnH = "."
    @JvmField var UvqnZnPd = "build_version"
    /**
     * The trailing "=" expects the requested offset to follow directly, e.g. this + 512 gives
     * "Failed to skip to offset, wanted=512".
     */
    @JvmField var WHWajaJVszowHOi = "Failed to skip to offset, wanted="
    @JvmField var WSlbMDvJbeoCvB = " but has possible resolution"
    @JvmField var WdQQ = "s3ve3g"
    @JvmField var XKXuCMg = "SSO_CHANGE_POLICY_DETAILS"
    /**
     * The value holds a real newline after "],", so any text built with it breaks the line at that
     * point.
     */
    @JvmField var XTsk = "],\n"
    @JvmField var YSKkNTfSXyYQ = "x-client-SKU"
    @JvmField var YiTSBvp = " len: "
    @JvmField var YkxYbIMmnKxA = ", uuid="
    @JvmField var cLnXZSYmxuP = "sink"
    @JvmField var dlmV = "HTTP method cannot be null or blank"
    @JvmField var eVxxqM = "Cipher.ZUC-256"
    @JvmField var eeuVDyz = "App measurement disabled by setAnalyticsCollectionEnabled(false)"
    @JvmField var ekUPHHHyYQF = "plaintext is marked non-null but is null"
    @JvmField var fRvwmn = "MSAL_REMOVE_ACCOUNT"
    @JvmField var iNxMqZWs = "FALCON-1024"
    @JvmField var ilySWyptp = ", windowActionModeOverlay: "
    @JvmField var japIRPzjokM = "context"
    @JvmField var lRSnLezZN = "id"
    @JvmField var ldQInX = "CBC"
    /**
     * The leading spaces are part of the value and set the indentation of this label inside
     * multi-line output.
     */
    @JvmField var ltT = "              Y: "
    @JvmField var nKeO = "sect233k1"
    @JvmField var oMYBMs = "Indirect Reference: "
    @JvmField var oYQEsLoYZnP = "LIST ACTIVE "
    @JvmField var pwLXQaprgIhdKR = "VDISCARD"
    @JvmField var pwjJTlysYkxHDt = "Timeout waiting for ServiceConnection callback "
    @JvmField var qWquUqCkFPqNRlY = ""
    @JvmField var qaUUjB = "SessionLifecycleClient"
    @JvmField var rDpag = "getDefault(...)"
    @JvmField var rhkCd = "sgtm_join_id"
    @JvmField var tCDJcfcXK = "No specified file"
    @JvmField var uQeV = "Null additionalClaims"
    /**
     * The value ends with an opening "<" and no matching close, so the caller must append the type
     * text and the closing bracket itself.
     */
    @JvmField var uUj = "Expected a Class, ParameterizedType, or GenericArrayType, but <"
    @JvmField var uhZYwsmQOFN = "name"
    /**
     * The second pool object holds the same text, but this is a separate field, and reassigning it
     * does not affect that one.
     */
    @JvmField var vVqZZnbAfbeU = "listener"
    @JvmField var vwzZbiSoI = "SM-G7108"
}
