/*
 * Represents an element of a 163-bit binary field, held as a three-word long array. Each
 * FieldElement operation is handed to BinaryField163Ops, which writes its result into a fresh
 * array from Uint192LongMath, so every operation returns a new element. The methods that cast
 * their operands to BinaryField163Element throw ClassCastException if given another FieldElement
 * type. negate returns the element itself, so subtract and multiplyMinusProduct reuse the additive
 * forms. The fused forms accumulate two products in a wide buffer and reduce once.
 */
package app.core;

import java.math.BigInteger;

public class BinaryField163Element extends FieldElement.AbstractBinary {

    public long[] value;

    public BinaryField163Element(BigInteger x)
    {
        // Only integers from 0 to 2^163 - 1 are accepted; null, negative values and anything
        // longer than 163 bits are rejected before conversion.
        if (x == null || x.signum() < 0 || x.bitLength() > 163)
        {
            throw new IllegalArgumentException("x value invalid for SecT163FieldElement");
        }

        this.value = BinaryField163Ops.fromBigInteger(x);
    }

    /**
     * The array is stored as given, not copied, so a caller must not change it afterwards; every
     * operation in this class passes a newly created array.
     */
    public BinaryField163Element(long[] x)
    {
        this.value = x;
    }

    @Override
    public int getFieldSize()
    {
        return 163;
    }

    @Override
    public app.core.FieldElement add(app.core.FieldElement b)
    {
        long[] z = Uint192LongMath.create();
        BinaryField163Ops.add(value, ((BinaryField163Element)b).value, z);
        return new BinaryField163Element(z);
    }

    @Override
    public app.core.FieldElement addOne()
    {
        long[] z = Uint192LongMath.create();
        BinaryField163Ops.addOne(value, z);
        return new BinaryField163Element(z);
    }

    @Override
    public app.core.FieldElement subtract(app.core.FieldElement b)
    {
        return add(b);
    }

    @Override
    public app.core.FieldElement multiply(app.core.FieldElement b)
    {
        long[] z = Uint192LongMath.create();
        BinaryField163Ops.multiply(value, ((BinaryField163Element)b).value, z);
        return new BinaryField163Element(z);
    }

    @Override
    public app.core.FieldElement divide(app.core.FieldElement b)
    {
        return multiply(b.invert());
    }

    @Override
    public app.core.FieldElement negate()
    {
        return this;
    }

    @Override
    public app.core.FieldElement square()
    {
        long[] z = Uint192LongMath.create();
        BinaryField163Ops.square(value, z);
        return new BinaryField163Element(z);
    }

    @Override
    public app.core.FieldElement squarePow(int pow)
    {
        // For pow of zero or less no squaring happens and this element is returned unchanged; pow
        // 3 squares three times and yields the element to the eighth power.
        if (pow < 1)
        {
            return this;
        }

        long[] z = Uint192LongMath.create();
        BinaryField163Ops.squareN(value, pow, z);
        return new BinaryField163Element(z);
    }

    @Override
    public app.core.FieldElement invert()
    {
        long[] z = Uint192LongMath.create();
        BinaryField163Ops.invert(value, z);
        return new BinaryField163Element(z);
    }

    @Override
    public app.core.FieldElement sqrt()
    {
        long[] z = Uint192LongMath.create();
        BinaryField163Ops.sqrt(value, z);
        return new BinaryField163Element(z);
    }

    @Override
    public boolean isZero()
    {
        return Uint192LongMath.isZero(value);
    }

    @Override
    public boolean isOne()
    {
        return Uint192LongMath.isOne(value);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof BinaryField163Element))
        {
            return false;
        }
        BinaryField163Element o = (BinaryField163Element)other;
        return Uint192LongMath.equal(value, o.value);
    }

    @Override
    public int hashCode()
    {
        return 163763 ^ ByteArrays.hashRange(value, 0, 3);
    }

    @Override
    public int trace()
    {
        return BinaryField163Ops.trace(value);
    }

    @Override
    public app.core.FieldElement halfTrace()
    {
        long[] z = Uint192LongMath.create();
        BinaryField163Ops.halfTrace(value, z);
        return new BinaryField163Element(z);
    }

    @Override
    public boolean hasFastTrace()
    {
        return true;
    }

    @Override
    public boolean testBitZero()
    {
        // Reads only the lowest bit of the lowest word; for the value 5 (binary 101) it returns
        // true, and for 6 (binary 110) false.
        return (value[0] & 1L) != 0;
    }

    @Override
    public BigInteger toBigInteger()
    {
        return Uint192LongMath.toBigInteger(value);
    }

    @Override
    public app.core.FieldElement multiplyMinusProduct(app.core.FieldElement b, app.core.FieldElement x, app.core.FieldElement y)
    {
        // Subtraction equals addition here, so ab - xy is computed as ab + xy.
        return multiplyPlusProduct(b, x, y);
    }

    @Override
    public app.core.FieldElement multiplyPlusProduct(app.core.FieldElement b, app.core.FieldElement x, app.core.FieldElement y)
    {
        long[] ax = this.value, bx = ((BinaryField163Element)b).value;
        long[] xx = ((BinaryField163Element)x).value, yx = ((BinaryField163Element)y).value;

        // Both products are added into one double-width buffer, so only one reduction is needed
        // instead of one per product.
        long[] tt = Uint192LongMath.createWide();
        BinaryField163Ops.multiplyAddToWide(ax, bx, tt);
        BinaryField163Ops.multiplyAddToWide(xx, yx, tt);

        long[] z = Uint192LongMath.create();
        BinaryField163Ops.reduce(tt, z);
        return new BinaryField163Element(z);
    }

    @Override
    public app.core.FieldElement squarePlusProduct(app.core.FieldElement x, app.core.FieldElement y)
    {
        long[] ax = this.value;
        long[] xx = ((BinaryField163Element)x).value, yx = ((BinaryField163Element)y).value;

        long[] tt = Uint192LongMath.createWide();
        // This squared plus x times y is built the same way, with the square accumulated before
        // the product.
        BinaryField163Ops.squareAddToWide(ax, tt);
        BinaryField163Ops.multiplyAddToWide(xx, yx, tt);

        long[] z = Uint192LongMath.create();
        BinaryField163Ops.reduce(tt, z);
        return new BinaryField163Element(z);
    }
}
