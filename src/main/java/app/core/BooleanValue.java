package app.core;

import java.io.IOException;

public class BooleanValue extends N {
    public boolean value;

    public BooleanValue(byte[] encoded, boolean value) {
        super(U.f, encoded);
        this.value = value;
    }

    @Override
    public Boolean b() {
        return extractValue(this);
    }

    public static boolean extractValue(BooleanValue value) {
        return value.value;
    }

    public static class BooleanParser extends M {

        public BooleanParser(y strip) {
            super(strip);
        }

        @Override
        public BooleanValue a(U type, byte[] value) {
            // The content must be exactly one byte. Any nonzero byte decodes as true, so 0xFF
            // reads as true.
            Rd.b(
                value.length == 1, "Value of ASN1Boolean should have length 1, but was %s", value.length);
            return new BooleanValue(value, value[0] != (byte) 0);
        }
    }

    public static class BooleanEncoder extends P {

        public BooleanEncoder(B encoder) {
            super(encoder);
        }

        @Override
        public void a(H value, L os) throws IOException {
            writeValue((BooleanValue) value, os);
        }

        @Override
        public int b(H value) {
            return encodedLength((BooleanValue) value);
        }

        /**
         * Always 1, matching the single byte that writeValue emits.
         */
        public int encodedLength(BooleanValue value) {
            return 1;
        }

        public void writeValue(BooleanValue value, L os) throws IOException {
            // True is always written as 0x01, so a decoded 0xFF re-encodes as 0x01 rather than the
            // original byte.
            os.write(BooleanValue.extractValue(value) ? 1 : 0);
        }
    }

}
