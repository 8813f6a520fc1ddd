/*
 * Keeps a flat table of string values as fields of a singleton object. @JvmField turns each one
 * into a plain static field, so Java code reads it directly without a getter. Because every field
 * is a var, any assignment changes the value that all later readers in the process see.
 */
package com.jallevo.sdk.internal.networking.serialization.HAo

object OJcYNyujxJTZi {
    @JvmField var AIZ: String = "<mam_enrollment_identifier>"
    @JvmField var AKx: String = "p2s"
    @JvmField var BsmRxWbXxd: String = "file_name"
    @JvmField var CupvrrHOX: String = "FragmentStrictMode"
    /**
     * Starts with a comma and a space so it can follow an earlier entry in a comma-separated list
     * of name=value pairs.
     */
    @JvmField var DLdtc: String = ", max = "
    @JvmField var EoRwuKAagVq: String = ". HTTP default encoding used"
    @JvmField var FiLpBPPptOsQsg: String = "name"
    @JvmField var FoT: String = "Honor View 10"
    /**
     * The {} marks a logger-style slot and is not a String.format specifier, so String.format
     * would leave it as literal text.
     */
    @JvmField var Glj: String = "Fail to setLastModified for {}"
    @JvmField var GtooUl: String = "34"
    @JvmField var HEutMR: String = "common.broker.protocol.version.name"
    @JvmField var KpEKlYcM: String = "key"
    @JvmField var MiBpSgXls: String = "FragmentManager"
    @JvmField var NcE: String = "SYN_"
    @JvmField var QwyJEwVcpsZAXZ: String = "TFA_CHANGE_POLICY"
    @JvmField var RISOXyDMSKbRX: String = "Length required"
    @JvmField var RIUH: String = "LG-H819"
    @JvmField var RsJUDnoaFctwYwS: String = "alarm"
    @JvmField var TxOkKTcmkIY: String = "SCOPE_SECURITY_INFORMATION"
    /**
     * Ends in a newline, so anything appended after it starts on a new line.
     */
    @JvmField var VBublimfshxWcCW: String = "McEliecePublicKey:\n"
    /**
     * Once this has run on a table, a second run fails because the column already exists.
     */
    @JvmField var XMKYAXp: String = "ALTER TABLE apps ADD COLUMN unmatched_pfo INTEGER;"
    @JvmField var YmPJ: String = "<set-?>"
    @JvmField var bUKRfw: String = "Error storing property filter. appId"
    @JvmField var hbU: String = "ConstraintLayoutStates"
    @JvmField var kqeYkThYx: String = "e"
    @JvmField var leuH: String = "null cannot be cast to non-null type kotlin.Boolean"
    @JvmField var mebKAxupMWHVp: String = "remoteViewModel"
    @JvmField var msQBwFIpzZDjmcT: String = "application/atom+xml"
    @JvmField var peq: String = "."
    @JvmField var puJQYp: String = "SSL_RSA_WITH_RC4_128_MD5"
    @JvmField var qYTF: String = "The application couldn't be selected"
    @JvmField var qrFDaZ: String = "Unimplemented!"
    @JvmField var rhYvYWw: String = "Content found after the end of file"
    @JvmField var rxeK: String = "continuationToken"
    @JvmField var tiNeCXYz: String = "taskExecutor"
    @JvmField var uqYMwTGKMBZ: String = "https://www.googleapis.com/auth/iam"
    @JvmField var vyq: String = "TEAM_MERGE_REQUEST_AUTO_CANCELED"
    @JvmField var xBSNPPitwLCXH: String = "PAPER_PUBLISHED_LINK_CHANGE_PERMISSION"
    @JvmField var ygoPrVqBb: String = "UTF-8"
    /**
     * Like DLdtc, it begins with a comma and a space and ends with "=", ready for a value to be
     * appended.
     */
    @JvmField var yrFIzKD: String = ", transportName="
}
