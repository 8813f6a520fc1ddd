/*
 * Holds a flat table of string constants that the rest of the program reads by name. The companion
 * object marks each one @JvmField, so Java code reaches them as plain static fields on the class
 * without getters. Every field is a var, so any caller can reassign a value, and every later
 * reader then sees the new string.
 */
package android.support.v4.graphics.drawable.text

class ConstantStrings {
    /**
     * The companion object owns all the data. The class itself has no instance state, so creating
     * an instance adds nothing.
     */
    companion object {
        @JvmField var hashValueA = "77E2B07370EB0F832A6DD5B62DFC88CD06BB84BE"
        @JvmField var groupTag = "GRP_W"
        /**
         * The two %s slots are filled in order by String.format. For example,
         * format(userAgentFormat, "1", "2") gives "gl-java/1 auth/2", and supplying only one
         * argument throws MissingFormatArgumentException.
         */
        @JvmField var userAgentFormat = "gl-java/%s auth/%s"
        @JvmField var logRequestName = "logRequest"
        @JvmField var sfixed64ListPackedName = "SFIXED64_LIST_PACKED"
        @JvmField var persistentIdDisabledName = "PERSISTENT_ID_DISABLED"
        @JvmField var hashValueB = "0401A57A6A7B26CA5EF52FCDB816479700B3ADC94ED1FE674C06E695BABA1D"
        @JvmField var x5uParam = "x5u"
        @JvmField var sphincsAlgorithm = "SPHINCS+"
        @JvmField var emptyListMessage = "List is empty."
        @JvmField var deviceModelName = "SCH-I545"
        @JvmField var ed25519Algorithm = "Ed25519"
        @JvmField var macDesAlias = "Alg.Alias.Mac.DES"
        /**
         * This 78-digit value is larger than Long.MAX_VALUE. A caller that needs it as a number
         * must parse it with something like BigInteger.
         */
        @JvmField var largeNumberValue = "115792089210356248762697446949407573530086143415290314195533631308867097853948"
        @JvmField var parcelKey = "parcel"
        @JvmField var emptyString = ""
        @JvmField var holderName = "holder"
        @JvmField var doublesConverterHint = "Doubles.stringConverter()"
        @JvmField var unstructuredAddress = "unstructuredaddress"
        @JvmField var oidValue = "1.1.3.4.1"
        @JvmField var animationCancelledMessage = "after animation is cancelled, item should not be in the active animation list [add]"
        /**
         * It has a single %s slot, which String.format fills with the binding's name.
         */
        @JvmField var bindingInstallError = "Binding %s couldn't be installed"
        /**
         * The comma-separated selector nests its subfields inside the parentheses after files, so
         * those names are requested for each entry.
         */
        @JvmField var filesListFields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,ownedByMe)"
        @JvmField var credentialProviderError = "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"
        @JvmField var pathKey = "path"
        @JvmField var exportingState = "EXPORTING"
        @JvmField var drawableName = "drawable"
        @JvmField var quotaCastError = "null cannot be cast to non-null type com.cylenex.nextcloud.QuotaInfo"
        @JvmField var numericFilterError = "Invalid user property value for Numeric number filter. property, value"
        @JvmField var credentialProviderProperty = "http.authentication.credential-provider"
        @JvmField var unknownState = "UNKNOWN"
        @JvmField var brokerNotInstalledMessage = "Broker application is not installed."
        @JvmField var openBrace = "{"
        @JvmField var sha256RsaAlgorithm = "SHA256withRSA"
        /**
         * Both the leading and trailing spaces are kept so the string can sit between two
         * concatenated values.
         */
        @JvmField var positionSeparator = ", position = "
        @JvmField var notUsedYetMessage = " not used yet."
        @JvmField var chipBackgroundWarning = "Do not set the background color; Chip manages its own background drawable."
        @JvmField var funnelsHint = "Funnels.unencodedCharsFunnel()"
        @JvmField var ecdsaAlias = "Alg.Alias.Signature.SHA1WITHECDSA"
        @JvmField var vanName = "van"
        @JvmField var idLabel = "Id"
        @JvmField var connectionInProgressMessage = "Connection attempt already in progress"
        @JvmField var muConstraintMessage = "mu must be 1 or -1"
        @JvmField var lastBundledTimestampKey = "last_bundled_timestamp"
    }
}
