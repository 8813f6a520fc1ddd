/*
 * Holds a set of text constants as mutable static fields and has no behaviour. Each @JvmField var
 * in the companion becomes one static field on TArfcvhpTRcrp that Java and Kotlin code share. An
 * assignment anywhere changes the value for every later reader.
 */
package org.bouncycastle.jcajce.provider.asymmetric.x509.Vufi

open class TArfcvhpTRcrp {
    companion object {
        @JvmField var sQIYqluwIxq: String = "BlankSpan"
        @JvmField var sCGzeOq: String = "Can't set property %s of %s"
        @JvmField var CptMpwHN: String = "Channel was closed normally"
        @JvmField var zoDsNmRYQVt: String = "audience_filter_values"
        @JvmField var SXyHRKKn: String = "attrs"
        @JvmField var SFzuE: String = "SM-T232"
        /**
         * The space after the colon is part of the value, so text joined after it stays separated.
         */
        @JvmField var GElRfNmwMbX: String = ": "
        @JvmField var Hmk: String = "Date and Patterns must not be null"
        @JvmField var EbkpzfTZ: String = ""
        @JvmField var uYqdiFftQjMceE: String = ""
        @JvmField var JHenoL: String = "INSTANCE"
        @JvmField var OHzCPxajUQUFm: String = "             IssuerDN: "
        @JvmField var gOJA: String = "Cannot retrieve exception from successful response."
        /**
         * Has one %s placeholder, so formatting it with the argument Foo gives "Foo is not an
         * interface".
         */
        @JvmField var SDVLNDmTz: String = "%s is not an interface"
        @JvmField var DmvI: String = "PAPER_PUBLISHED_LINK_DISABLED"
        @JvmField var PSgLcQXNb: String = "Location to redirect: "
        @JvmField var bWnAeCPdFKHvSM: String = ":removeAccount"
        @JvmField var qqg: String = "SignInTokenRequest(requestUrl="
        @JvmField var nydOhyKeBvFMc: String = "android.summaryText"
        @JvmField var KOa: String = "undefined"
        @JvmField var iopDGpe: String = "config_fetched_time"
        @JvmField var uPFB: String = "UserManager.DISALLOW_MODIFY_ACCOUNTS is enabled for this user."
        @JvmField var HjIUgWzGTXmvNHq: String = "CLIENT_ERROR"
        @JvmField var wuaCIWMgyNPQwxq: String = "bad zip: local file header offset >= central directory offset"
        @JvmField var XxqJZGMMPdh: String = "] matching Accounts..."
        @JvmField var QPhZDHRBCjD: String = "output_file"
        @JvmField var leOEKU: String = "parent_id"
        @JvmField var wICyJKVaNZ: String = "Cipher.PBEWITHSHA256AND128BITAES-CBC-BC"
        @JvmField var UAWvZEpA: String = " "
        @JvmField var Zvglidxj: String = "RSA"
        /**
         * Same text as lcrZPAgJoXmQihJ in MfqdfJcPLR, but each field is independent, so changing
         * one does not change the other.
         */
        @JvmField var ZxfrDOhsGccIk: String = "call to 'resume' before 'invoke' with coroutine"
        @JvmField var Zsg: String = "REFERENCE_TYPE"
        @JvmField var QbGQRcAtUrAOUfP: String = "typeVariable is null"
        @JvmField var HqQkQJeEDw: String = "text is marked non-null but is null"
        @JvmField var KqrxYZ: String = "j75ltektt"
        @JvmField var HZz: String = "nbf"
        @JvmField var korzgIXRmPu: String = "contentHash"
        @JvmField var OBTFgp: String = "ERROR_WX86_ERROR"
        /**
         * After Kotlin unescapes the doubled backslashes, the pattern is \AA[\w-]{38}\z. It
         * matches only a whole input that starts with A and continues with exactly 38 letters,
         * digits, underscores or hyphens, 39 characters in all, so a 40-character input fails.
         */
        @JvmField var lfYDWNfgMAXkfGn: String = "\\AA[\\w-]{38}\\z"
        @JvmField var AFYoztyagCMcZnd: String = "requestDeviceSession:"
        @JvmField var cZgsNIAX: String = "sync.smb"
        @JvmField var ihNvgdqMOT: String = "synchronized"
    }
}
