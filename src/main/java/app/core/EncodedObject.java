/*
 * Adds a public byte array of encoded data to an IdentifiedObject; the one-argument constructor
 * leaves it null.
 */
package app.core;

public abstract class EncodedObject
    extends IdentifiedObject
{
    public byte[] encoded;

    public EncodedObject(Identifier id)
    {
        super(id);
    }

    public EncodedObject(Identifier id, byte[] encoded)
    {
        super(id);
        this.encoded = encoded;
    }
}
