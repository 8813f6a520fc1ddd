/*
 * Keeps another set of shared string values as public static mutable fields with no logic of their
 * own: error and status messages, map or bundle keys, algorithm names and fragments for building
 * descriptive text. Any code that reads a field gets its current value. A reassignment made
 * anywhere therefore changes every later use of that field, and duplicates held in other pool
 * objects stay untouched.
 */
package net.i2p.crypto.eddsa.spec.dc

object WlVljLneylcjzF {
    @JvmField var BYQQlFdLvrQ = "Microsoft.MSAL.frt_status"
    @JvmField var CWPyF = "sn"
    @JvmField var DBZZvTlyM = "SHOWCASE_RENAMED_DETAILS"
    @JvmField var EZackDobwr = "components"
    @JvmField var GwZyvgKOyDP = "OnEventListener already registered."
    @JvmField var IZmfYw = "1200"
    /**
     * The leading comma and trailing equals sign make this the middle piece of a generated
     * description: "id=1" + this + 7 gives "id=1, systemId=7".
     */
    @JvmField var JwWeeAmIuwFOFG = ", systemId="
    @JvmField var KtNOnYSOvhKYyXQ = "tt.z9"
    @JvmField var Mdz = "to"
    @JvmField var NZtVx = "shake-128s-with-shake128"
    @JvmField var OqYBMNW = "Step must be non-zero."
    /**
     * This template has one %s slot: String.format(this, "a") gives "value equivalence was already
     * set to a". String.format ignores any extra arguments.
     */
    @JvmField var Peu = "value equivalence was already set to %s"
    @JvmField var SHAU = "Policy constraints extension cannot be decoded."
    @JvmField var WbgpkHUzGgMqKXa = "While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length."
    @JvmField var XbOBrIln = "getIdentityProvider"
    @JvmField var XnYnNJOWIoy = "https://"
    @JvmField var YFeRtqhYcDOcjI = "EMAIL_UNVERIFIED"
    @JvmField var Ylzp = "Action not implemented"
    @JvmField var acVzSrv = "key"
    @JvmField var bGm = "AES"
    @JvmField var cQwqqIqZd = "longitude"
    @JvmField var cZMBj = "get layout inflater for DialogFragment "
    @JvmField var cbRnDOxwFmUMEu = "Request to link account with Authenticator."
    @JvmField var cdimsdF = "Client does not support user choice billing."
    @JvmField var dthpFpgNeH = "Alg.Alias.AlgorithmParameters.GOST-3410-2001"
    @JvmField var eYWYarBIRZb = "Marking event as real-time"
    @JvmField var gHzNoscCF = "SUCCESS, result=["
    @JvmField var hlQDrZqihIpkuJf = "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi\$SHA512_256"
    /**
     * This works like the systemId fragment: it sits between the previous property and the next
     * number, as in "len=4" + this + 16 giving "len=4, offset=16".
     */
    @JvmField var jMKD = ", offset="
    @JvmField var kQRwip = "fonts-androidx"
    @JvmField var lfFdkSjBccYWol = " >= "
    @JvmField var pZoBcFMSYdkx = "UTF-8"
    @JvmField var qZoFIXwBdOXJQT = ":getClient"
    @JvmField var rHCfkUze = "RC4"
    /**
     * The text matches a field in the first pool object word for word. Each is an independent
     * field, so a change must be made to both.
     */
    @JvmField var rnHRAat = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var wsZnNZLWSnarfR = "FILE_CORRUPT"
    @JvmField var xAYKfedlGpqhfN = "listener"
    @JvmField var ycLxJAqvvjmBen = "folder"
}
