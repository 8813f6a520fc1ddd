package app.core;

import com.fasterxml.jackson.core.StreamReadConstraints;

/**
 * Delegates string-length checks to the supplied constraints, which throw once a length exceeds
 * the configured maximum.
 */
public final class StringLimitedReader extends JsonReaderBase {

    public final StreamReadConstraints constraints;

    public StringLimitedReader(StreamReadConstraints streamReadConstraints, ClientConfig clientConfig) {
        super(clientConfig);

        this.constraints = streamReadConstraints;
    }

    @Override
    protected void checkStringLength(int length) {
        constraints.validateStringLength(length);
    }
}
