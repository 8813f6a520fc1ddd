/*
 * Keeps string constants in a single object, and the compiler copies each value into its use
 * sites, so edits reach only recompiled callers. Entries are error and log messages, keys, status
 * names and fragments for building longer text.
 */
package org.bouncycastle.x509.kgv

object fkXvzLk {
    const val CvwGfJiggRDze = "SM-G925S"


    /**
     * Message template for MIME encoding mismatch.
     */
    const val EVFKmsdggRpsa = "Invalid encoding, CT-MIME [{0}] CT-Enc [{1}] BOM [{2}] XML guess [{3}] XML prolog [{4}], encoding mismatch"


    /**
     * The leading space lets a class name be prepended: "Foo" plus this gives Foo does not
     * implement interface method onNestedPreScroll.
     */
    const val FDTWOjDGXSYkIe = " does not implement interface method onNestedPreScroll"


    const val FEpkgmNPtZak = "java.util.LinkedList"


    /**
     * Same text as QXUI, but the two are separate constants, so changing one leaves the other as
     * it is.
     */
    const val FTbxfBrOBcs = ", error="


    const val HUFlnMQrrJ = "hash"


    const val IQbnVXIg = "deviceid"


    const val IYRrRF = "DHUwithSHA1KDF"


    const val JAhDsj = "CACHED"


    const val KaoNTGBw = "com.microsoft.aad.adal:BrowserErrorCode"


    const val KzrPxbQHLNX = "FtpConnection.openConnection: FTP status check failed"


    const val LDOeGGrRNnYyd = "LocalBroadcastManager"


    const val MPO = "Cannot get the toString of a null identity"


    /**
     * A single double-quote character, escaped in source.
     */
    const val OOIbCeb = "\""


    const val QXUI = ", error="


    const val RHq = "error is marked non-null but is null"


    const val SJxOsKblek = "errorLoadingListing"


    const val SUCFHz = "File is missing"


    const val TrAFgkGxMZfMy = "googleSignInAccount"


    const val UZBhzskyHmHExt = "Operation is not supported for read-only collection"


    const val WRqQlC = "The class must not be null"


    const val WzO = "ENTERPRISE_ADMIN"


    const val ZQWS = "out_of_quota_policy"


    const val bgIksfKBjr = " step "


    const val dIVYo = "diffResult"


    const val eqVXiwxmiwvkbb = "USERS_NOT_FOUND"


    const val geRnPVCNOvBm = "malformed_url"


    const val ghkaMuEiZv = "OneTime"


    const val icznfA = "reportFullyDrawn() for ComponentActivity"


    const val jOWoKxTIxyyaAXJ = "mobileSubtype"


    const val lIxBB = "shake-256f"


    const val lmOrWY = "null cannot be cast to non-null type kotlin.Boolean"


    const val nJfmGDuAVuLXWU = ""


    const val nWvudexLbQ = "event"


    const val ojZWVUsMao = "expired_event_params"


    const val olmubLPXF = "correlationId"


    const val plRLDndUEHD = "String 'parentSharedFolderId' does not match pattern"


    const val qongizVPGx = "json"


    const val sSNTASHPYazEBo = "FOLDER"


    const val szhwVGawTu = "deltaToken"


    const val tiXuCrbYf = "Can't update "


    /**
     * Built from three literals joined with +, which the compiler folds into one constant, so the
     * message has no line breaks.
     */
    const val tirXab = "Strict decoding: Last encoded character (before the paddings if any) is a valid " +
            "base 64 alphabet but not a possible encoding. Expected the discarded bits from the character " +
            "to be zero."


    const val tzRnyzrIgLkz = "it"


    /**
     * Ends with a colon and space so further detail can be appended after it.
     */
    const val xOZBJPhPuPFo = "LIST command failed: "


    const val xcseTg = "fragment"

}
