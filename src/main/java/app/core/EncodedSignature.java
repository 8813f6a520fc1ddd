/*
 * Abstract signature base that passes a key identifier and provider up and adds a helper
 * serialising an r, s pair into one byte array.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public abstract class EncodedSignature extends SignatureBase {

    public EncodedSignature(String keyIdentifier, String signatureProvider) {
		super(keyIdentifier, signatureProvider);
	}

    // encodes r and s as a sequence of two integers
    protected byte[] encodeSignature(BigInteger r, BigInteger s) throws IOException {

        // r goes in before s, so a decoder must read the two integers in that order.
        List<EncodedInteger> bigIntegerObjList = new ArrayList<>();
        bigIntegerObjList.add(new EncodedInteger(r));
        bigIntegerObjList.add(new EncodedInteger(s));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		EncodingOutputStream oo = new EncodingOutputStream(new OutputEncoding(), baos);

        try {
        	oo.writeObject(new EncodedSequence(bigIntegerObjList));
        	oo.flush();
        } finally {
			// Closing in finally releases the encoder even when writing fails; the IOException
			// still reaches the caller.
			StreamUtil.closeStream(oo);
		}

		return baos.toByteArray();
    }
}
