/*
 * Holds string constants in one object, each inlined at compile time into the code that reads it.
 * The values include message text, keys, URL and path fragments, and security provider property
 * names. Several end in a space, quote or separator so further text can be joined after them.
 */
package org.bouncycastle.util.io.pem.map

object fZwFhgpWVx {
    const val ABrXXbLH = "Missing param for filter. event, param"


    const val BOiIDsvNh = "<set-?>"


    const val DmLSycP = "Authority is null"


    const val EzbeUslSbO = "."


    const val FFaeqsARGjSGR = "signInInteractor"


    /**
     * Starts with a newline, then spaces and a pipe character before the label, so whatever
     * precedes it ends its own line.
     */
    const val IVJCX = "\n                    |   maxPageOffset: "


    const val JZwLMTmORe = "B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF"


    const val MEFkSeyzqxAtzR = "ipc_operation_not_supported_on_client_side"


    const val MtKiSToREQ = ", errorDescription="


    const val NGGagvkCFTKiM = "FirebaseCrashlytics"


    const val ODZZjIzjNMzGU = "https://www.mtls.googleapis.com/"


    /**
     * Percent-encoded form of a dot under URL encoding, since 2e is the hexadecimal code of '.'.
     */
    const val PtXarmhJmYh = "%2e"


    const val PynbqlJCLC = "Output buffer too short"


    const val RFPYohTDhiOzjkU = "signInResultData"


    const val RjKtm = "data"


    const val RqnzmfYLSYYL = "ACK"


    /**
     * Security provider property key in the Alg.Alias.<service>.<alias> form, naming an
     * alternative name for a Mac algorithm.
     */
    const val SXqpROA = "Alg.Alias.Mac.DESISO9797ALG1WITHISO7816-4PADDING"

    const val SyelrWWhwZhHr = "EXTERNAL_SHARING_REPORT_FAILED"


    const val SznNxixdYDwBQn = "correlation_id"

    const val Tsvt = "API response body is empty"


    const val TtMFzkzXuf = "INCLUDE"


    const val UJfdnBgkgTv = "' is not supported"


    const val WqOsnni = "slice"

    const val adL = "Failed to bind CustomTabsService."


    const val asQ = "realm is marked non-null but is null"


    const val bDqPLhGwZg = "Nexus 7 (2013)"


    const val bJsbRQdZdY = "<this>"


    const val biW = "call to 'resume' before 'invoke' with coroutine"


    const val dVvN = "max-age"

    const val iXvAGYJJTqXh = "Measurement Service called with invalid calling package. appId"

    const val iaOktOwcQmrz = "UTC"


    const val idSoAN = "notification_receive"


    const val iwujXyTb = "Cookie may not be null"


    const val jPTSlONgXnOVfg = "unrecognized version"


    const val kbvNFBit = "loginHint"


    /**
     * The four-letter word, not a null reference, so comparing it with a null String gives false.
     */
    const val nPTTO = "null"

    const val nlKmczva = "GUEST_ADMIN_SIGNED_IN_VIA_TRUSTED_TEAMS"


    const val oMFAiQAaewVG = "ERROR_DATATYPE_MISMATCH"


    const val oQwVTdHRJRdrSw = "from_lookup"


    const val orBAWgcNycoaM = "MAKE_OWNER"


    const val qJEDv = "/"


    const val ruaez = "java.lang.module.ModuleDescriptor"


    const val tTDqTiCjnulk = "measurement.remove_conflicting_first_party_apis.dev"


    const val tlZzqSWmM = "zzak"


    /**
     * Algorithm constant for AES parameter generation.
     */
    const val uKuOJ = "AlgorithmParameterGenerator.AES"


    /**
     * The trailing space lets an index be appended directly, giving for example "Invalid index:
     * 7".
     */
    const val utaeEQp = "Invalid index: "


    const val wLgM = "F1FD178C0B3AD58F10126DE8CE42435B3961ADBCABC8CA6DE8FCF353D86E9C03"


    const val wZphdwXGMKjKBr = "Password is null, but a password is required"


    const val wsFjHxQxH = "topics"


    const val xwtXdFGa = "RSA"


    const val yMmWvXOYRO = "Failed response while getting user information "


    const val yeKQAbgaEWgLvOg = "flags"


    /**
     * Mode suffix for a Cipher transformation: appending it to "AES" yields "AES/CFB".
     */
    const val zNE = "/CFB"

}
