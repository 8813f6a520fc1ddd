/*
 * Holds a flat pool of string values as mutable static fields: message texts, keys, header and
 * attribute names, format templates and concatenation fragments. Other code reads these fields
 * instead of embedding the literals. The object has no methods and no state beyond the fields.
 * `@JvmField` makes each one a plain public static field with no getter or setter, so Java and
 * Kotlin callers read it directly. Every field is a `var`, so any caller can reassign a value at
 * runtime, and every later read sees the new text.
 */
package androidx.room.paging.asUX

object HgwmPNtZmy {
    @JvmField var CNRxPAJ = "http.auth.scheme-priority"
    @JvmField var CSaTEQJYSG = "SCH-I545L"
    @JvmField var ELBzAWzFei = "Exception thrown during refresh"
    @JvmField var ENmEweDM = "navRail"
    @JvmField var EpU = "getHomeNamespaceId(...)"
    @JvmField var FLLCcfGmsp = "MOVED_TO_ANOTHER_TEAM"
    @JvmField var HYbNZi = "activity"
    /**
     * This is a fragment, not a whole message: it closes a bracketed label and adds a separator,
     * so "[tag" + this + "text" gives "[tag]: text".
     */
    @JvmField var HhUuH = "]: "
    @JvmField var Hhw = "PASSWORD_RESET_ALL_DETAILS"
    @JvmField var JyKRuBTHKUAq = "PATH"
    @JvmField var LyfMBFN = "The supported JWE algorithm set must not be null"
    @JvmField var NSdXrBfAvVQEidY = "Operation is not supported for read-only collection"
    @JvmField var OKXegvOmNzvHR = "000E0D4D696E6768756151750CC03A4473D03679"
    /**
     * The backslash stops Kotlin from reading the dollar sign as a string template, so the stored
     * value begins with a literal $ followed by ECB256.
     */
    @JvmField var PUNcsUM = "\$ECB256"
    @JvmField var QXnyZqAhJkBaYX = "add_to_wishlist"
    @JvmField var SFd = "UNKNOWN"
    @JvmField var StJaH = "OOBRequired(correlationId="
    @JvmField var TSjMxxTwzUzJN = "YResolution"
    @JvmField var UZcsljQhmWiJcc = "SERVICE_ACCEPT_NONE"
    @JvmField var UlHCVACNzW = " accounts matching username."
    @JvmField var Uulb = "https://%s/%s/%s"
    @JvmField var VGydQf = "    view = "
    @JvmField var VrEHzG = "_"
    @JvmField var bVaZTR = "active.broker.signing.certificate.thumbprint"
    @JvmField var dcUNJzPvRCldAhh = "commandResult is marked non-null but is null"
    @JvmField var eAc = "2.5.4.15"
    @JvmField var eYXd = "view"
    @JvmField var fCwaqLlsmH = " RRQ "
    @JvmField var fNLgmwoKGHtVSsl = "Unknown parameters format in IV parameters object"
    @JvmField var gTMyLL = "continuationToken"
    @JvmField var jtQnZOQshGYla = "<this>"
    /**
     * The second pool object holds the same text word for word. They are separate fields, so
     * reassigning one leaves the other unchanged.
     */
    @JvmField var liFCiDfvVSSvo = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var mXPxFDgd = "_ldl"
    @JvmField var owLmhafbJW = "]"
    @JvmField var qZMToWTEExdnER = "enter RFC2965.parse(String, int, String, boolean, Header)"
    /**
     * The \n escapes put real line breaks into the value, so it spans three lines and keeps the
     * indentation after each break.
     */
    @JvmField var qbAbDFP = "{\n      Process.myProcessName()\n    }"
    @JvmField var rKhPvezl = "com.google.android.gms.tagmanager.TagManagerService"
    @JvmField var rMsrbWscWVcI = "Authentication scheme class may not be null"
    @JvmField var riTPdyq = "authVersion"
    @JvmField var rkL = "3086d221a7d46bcde86c90e49284eb153dab"
    @JvmField var ryPsgLzXS = "imp"
    @JvmField var srNAMijmnRxcI = "Cancelled"
    @JvmField var tephnrRX = "FILE_WRITE_DATA"
    @JvmField var uBcuDo = "message"
    @JvmField var udQzbAoHwbGsjD = "null cannot be cast to non-null type android.net.ConnectivityManager"
    @JvmField var umPxa = "6"
    @JvmField var wgNUHasIvpBCKi = "application/octet-stream"
    @JvmField var wROmzjgTqTfQOJ = "googleapis.com"
    @JvmField var yMKKfXZeNPF = "accountId"
}
