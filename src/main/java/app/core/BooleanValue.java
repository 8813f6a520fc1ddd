/*
 * Models an ASN.1 BOOLEAN for the hierynomus asn1 library, with a parser and a serializer nested
 * beside it. BooleanParser turns a one-byte content field into a BooleanValue that keeps both the
 * raw bytes and the decoded flag. BooleanEncoder writes the flag back as a single byte, 1 or 0.
 * getValue and the encoder both read the flag through extractValue.
 */
package app.core;

import com.hierynomus.asn1.ASN1OutputStream;
import com.hierynomus.asn1.ASN1Parser;
import com.hierynomus.asn1.ASN1Serializer;
import com.hierynomus.asn1.encodingrules.ASN1Decoder;
import com.hierynomus.asn1.encodingrules.ASN1Encoder;
import com.hierynomus.asn1.types.ASN1Object;
import com.hierynomus.asn1.types.ASN1Tag;
import com.hierynomus.asn1.types.primitive.ASN1PrimitiveValue;
import com.hierynomus.asn1.util.Checks;
import java.io.IOException;

public class BooleanValue extends ASN1PrimitiveValue {
    public boolean value;

    public BooleanValue(byte[] encoded, boolean value) {
        super(ASN1Tag.BOOLEAN, encoded);
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return extractValue(this);
    }

    public static boolean extractValue(BooleanValue value) {
        return value.value;
    }

    public static class BooleanParser extends ASN1Parser {

        public BooleanParser(ASN1Decoder strip) {
            super(strip);
        }

        @Override
        public BooleanValue parse(ASN1Tag type, byte[] value) {
            // Any content length other than one, including empty, fails this check before a value
            // is built.
            Checks.checkState(
                value.length == 1, "Value of ASN1Boolean should have length 1, but was %s", value.length);
            // Any nonzero byte decodes to true, but the encoder writes true as 1, so re-encoding a
            // value parsed from 0xFF gives bytes that differ from the stored encoded array.
            return new BooleanValue(value, value[0] != (byte) 0);
        }
    }

    public static class BooleanEncoder extends ASN1Serializer {

        public BooleanEncoder(ASN1Encoder encoder) {
            super(encoder);
        }

        @Override
        public void serialize(ASN1Object value, ASN1OutputStream os) throws IOException {
            writeValue((BooleanValue) value, os);
        }

        @Override
        public int serializedLength(ASN1Object value) {
            return encodedLength((BooleanValue) value);
        }

        public int encodedLength(BooleanValue value) {
            return 1;
        }

        public void writeValue(BooleanValue value, ASN1OutputStream os) throws IOException {
            os.write(BooleanValue.extractValue(value) ? 1 : 0);
        }
    }

}
