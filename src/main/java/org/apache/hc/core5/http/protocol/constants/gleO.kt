/*
 * Gathers unrelated string constants in one object: message text, keys, format patterns, algorithm
 * names and fragments for joining. Each const val is inlined into every use site at compile time,
 * so a changed value reaches only code recompiled against it. Callers read the values directly,
 * with nothing here combining or checking them.
 */
package org.apache.hc.core5.http.protocol.constants

object gleO {
    const val BQQIv = "1.3.6.1.4.1.2.267.12.4.4"

    const val BSDDRkRK = "View"

    const val FbIJy = "RSA/ECB/PKCS1Padding"

    const val JJMYnNRgRno = "f"

    /**
     * Escaped in source; the runtime value is two backslash characters.
     */
    const val KlldWl = "\\\\"

    const val KotCNeMCbGZD = "file_size"


    const val LGzB = "error"


    const val LlwppysUmvS = "getFragments(...)"


    const val NyxdlUwSYmdh = "it"


    const val PMsdyU = "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA"


    const val PlnrArWIEfl = "com.google.android.play.core.inappreview.protocol.IInAppReviewService"


    const val RUSDJ = "value"


    const val SLVkPFzHqULSp = ""


    const val SQXQhUFbPRMw = "GOOGLE_APPLICATION_CREDENTIALS_SKIP_APP_ENGINE"


    const val UHgOnPvanp = "invalid_grant"


    const val UKJgzKGrfGgu = "refresh_token"


    const val UdSasqbKmYN = "addFontFromAssetManager"


    const val UxwsQi = "too_many_files"


    const val WFdzatieKkx = "(key="


    const val WHBPRR = "broker.protocol.version.name"


    const val WPtDeEDVYlai = "newCount"


    const val YioUSMlyoc = "8325710961489029985546751289520108179287853048861315594709205902480503199884419224438643760392947333078086511627871"

    const val YmcCUhcEosF = "Xperia Z4"


    const val YnwbvWnr = ", buildVersion="


    const val ZAhZfnePP = "null cannot be cast to non-null type com.microsoft.identity.nativeauth.NativeAuthPublicClientApplicationConfiguration"


    const val ZQmAwV = "Alg.Alias.MessageDigest.TUPLEHASH128"


    /**
     * The escaped dollar stops string templating, so the value is the literal text this$0 rather
     * than an interpolated variable.
     */
    const val ZtSPdepjB = "this\$0"


    const val aYVppVnHRezSWP = "androidx.credentials.BUNDLE_KEY_ID"


    const val bVcnaXAvhvMDaXj = "upgradeItemAdapter"


    const val bpkVwVaZ = "SM-G930W8"

    /**
     * Takes a string, then an integer: formatting with "abc" and 23 yields tag "abc" is longer
     * than the 23 character maximum.
     */
    const val dJnzNaAtscK = "tag \"%s\" is longer than the %d character maximum"


    const val dLdgTHDGHaaP = "Mac.RC2MAC/CFB8"


    const val dXm = "measurement.upload.max_batch_size"


    const val eNOx = "Null numbersOfErrorSampledSpans"


    const val ebbxtgCbairQPz = "BOOL"


    /**
     * SimpleDateFormat-style pattern with day name, day, month name, four-digit year, 24-hour time
     * and a numeric zone offset.
     */
    const val fgBtVJbsRgvkJZ = "EEE, dd MMM yyyy HH:mm:ss Z"


    const val fnE = "Alg.Alias.Cipher.PBEWITHSHAAND128BITAES-BC"


    const val gZt = "("


    const val iKToALOe = "Received redirect from customTab/browser."
    const val ihYNnZM = ")"


    const val jUdgZRQqvrugG = "com.google.android.providers.gsf.permission.READ_GSERVICES"


    const val jjbGAWkKZmNzXT = "Nextcloud"


    /**
     * The doubled percent formats to one percent sign: formatting with "Upload" and "40" gives
     * Upload (40%).
     */
    const val lNJjVEMQP = "%s (%s%%)"


    const val lUuES = "username is marked non-null but is null"


    const val lbMxpn = "conditional_properties"


    const val mLtQCEaC = "StringBuilder().apply(builderAction).toString()"


    const val nVxRtA = "See https://www.slf4j.org/codes.html#ignoredBindings for an explanation."


    const val nvyUNl = "parameters.continuationToken"


    const val oVSNPXF = "rev"


    const val qcXOaPjnHG = "OTHER"


    const val qmHyWZBQQguHPT = "signatureBytes is marked non-null but is null"


    const val qqOiMgMcX = "K"


    const val rjdkcwl = "enter Cookie.compare(Object, Object)"


    const val udZLKBpEeAqM = "httpResponse is marked non-null but is null"


    const val vUnyrPd = "Crashlytics did not finish previous background initialization. Initializing synchronously."


    const val yVV = ", modified='"


    const val zALMkEPyFo = "event param"


    /**
     * Stored as a backslash then a dot. Used as a regular expression it matches only a literal
     * dot, so splitting "a.b" gives a and b.
     */
    const val zfpvp = "\\."

}
