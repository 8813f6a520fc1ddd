/*
 * Stores a fourth collection of string values as mutable public static fields: error and status
 * texts, header and preference keys, curve and algorithm names, and partial messages. There is no
 * code path through the object beyond reading or writing its fields. Several values repeat, both
 * inside this object and across the other pool objects. Because each copy is its own field, a
 * change to one copy never reaches the others.
 */
package org.bouncycastle.pqc.jcajce.provider.sphincs.nbhl

object EqonacxWdGXgn {
    @JvmField var CMQlREMggOj = "https://app.example/docs/how-to-translate/"
    @JvmField var CYlssNJPiWdrDN = ", errorUri="
    /**
     * The value ends in an open parenthesis, so the caller is expected to append the key and the
     * closing part.
     */
    @JvmField var CvYh = "duplicate provider key ("
    @JvmField var DIzcWPMbGnk = "requiredAttributes"
    @JvmField var EcbbrnPwVGeTJU = "urn:ietf:wg:oauth:2.0:oob"
    @JvmField var FrQZNo = "zzf"
    @JvmField var HJLKSKVEHMfCI = "W/"
    @JvmField var IPwdEzcCVTwCozf = "separator"
    /**
     * The OjRl field below holds the same text. Reassigning either one leaves the other as it was.
     */
    @JvmField var IfuWbBwYgzNQwP = "context"
    @JvmField var IqZcCIzI = "PreferenceDialogFragment.negativeText"
    @JvmField var JMkcu = " did not create a view."
    @JvmField var LPmPmnDE = "Decimal point not followed by a digit"
    @JvmField var LTcJqPsQfCYxf = "NOT_A_FOLDER"
    @JvmField var LWEZLkYmgtLMi = "FILE_REQUEST_CREATE_DETAILS"
    @JvmField var LaLLHSuq = "GT-S6810E"
    @JvmField var MPDIPkgZ = "credentialTypes is marked non-null but is null"
    @JvmField var MTUHZngAQLcVxl = "4099B5A457F9D69F79213D094C4BCD4D4262210B"
    @JvmField var NmJAPJg = "No IdTokens exist for this account."
    @JvmField var OjRl = "context"
    /**
     * As with the other escaped entries, the backslash keeps the dollar sign literal, so the value
     * starts with $ and Kotlin substitutes nothing.
     */
    @JvmField var QLwyjQPBHKBVC = "\$KeyGen128"
    @JvmField var QWDykbtHiZHwEF = "key size not configurable."
    @JvmField var QvTSb = "No valid listener is set in BroadcastManager"
    @JvmField var RAD = "ERROR_THREAD_MODE_NOT_BACKGROUND"
    /**
     * This is stored as plain characters only. Nothing in this object evaluates the expression it
     * spells out.
     */
    @JvmField var SzvoYfgPAUU = "StringBuilder().apply(builderAction).toString()"
    @JvmField var TCfvbxf = "unsuccessful_command"
    @JvmField var TOv = "SHARED_CONTENT_CLAIM_INVITATION"
    @JvmField var VxDn = "brainpoolP256t1"
    @JvmField var XsYbuDW = "sntrup653"
    @JvmField var ZcyTgm = "11"
    @JvmField var ZlcP = "null cannot be cast to non-null type com.cylenex.nextcloud.NextcloudAccount"
    @JvmField var aeuptdd = "centuryOfEra"
    @JvmField var gNuPThdk = "always"
    @JvmField var hmHidn = "Could not send handler message"
    /**
     * Like the provider-key fragment above, this one is left open for the caller to append the key
     * description and close the parenthesis.
     */
    @JvmField var iDkdbcDjIDlZsx = "Supplied key ("
    @JvmField var maVydraWATaDpN = "MEMBER_ERROR"
    /**
     * The same single underscore is held in the first pool object. It is a separate field, so
     * reassigning either one leaves the other unchanged.
     */
    @JvmField var nGSQmeuOt = "_"
    @JvmField var sFxfNWhGVzq = "No additional X.509 stores can be added from certificate locations."
    @JvmField var tGSmCNRevFnzwA = "LOG_ENVIRONMENT_PROD"
    @JvmField var tPIliw = "androidx.credentials.TYPE_ABORT_ERROR"
    @JvmField var uLjWSdqnyj = "ACTIVE"
    @JvmField var wOt = "owned_by"
    @JvmField var xACmvXz = "if-match"
    @JvmField var yTUWnNS = "Unexpected exception when disconnecting SSH client"
    @JvmField var zeM = "SM-G928V"
    @JvmField var zfeDbMjiuK = "2.16.840.1.114027.80.6.1"
    @JvmField var znVlxgQzO = "Microsoft.MSAL.at_status"
}
