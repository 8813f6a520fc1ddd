/*
 * Byte-array parameters keyed by integer type in a Hashtable, assembled through Builder, which
 * checks each id and value before storing it.
 */
package app.core;

import java.util.Hashtable;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.util.Integers;

public class ParameterSet
    implements CipherParameters
{
    public Hashtable   parameters;

    public ParameterSet(Hashtable parameters)
    {
        this.parameters = parameters;
    }

    public byte[] getDefaultValue()
    {
        // Type 0 is the default entry; returns null when it was never put.
        return (byte[])parameters.get(Integers.valueOf(0));
    }

    public Hashtable getParameters()
    {
        return parameters;
    }

    public static class Builder
    {
        public Hashtable parameters = new Hashtable();

        public Builder put(int id, byte[] value)
        {
            if (value == null)
            {
                throw new IllegalArgumentException("Parameter value must not be null.");
            }
            // Accepts 0 and 5..62 except 48, so 3 and 63 fail here. 4 passes this test and is
            // caught by the next check with its own message.
            if ((id != 0) && ((id < 4) || (id >= 63) || (id == 48)))
            {
                throw new IllegalArgumentException("Parameter types must be in the range 0,5..47,49..62.");
            }
            if (id == 4)
            {
                throw new IllegalArgumentException("Parameter type 4 is reserved for internal use.");
            }
            // A repeated id replaces the earlier value.
            parameters.put(Integers.valueOf(id), value);

            return this;
        }

        public Builder putDefault(byte[] b)
        {
            return put(0, b);
        }

        public ParameterSet build()
        {
            // Hands over the builder's own Hashtable without copying, so later put calls on this
            // builder also change the built set.
            return new ParameterSet(parameters);
        }
    }
}
