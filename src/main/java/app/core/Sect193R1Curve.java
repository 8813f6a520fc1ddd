/*
 * Defines a 193-bit binary-field elliptic curve whose coefficients and order come from hex
 * constants and whose cofactor is 2. It creates curve points over Sect193FieldElement values. It
 * also builds a lookup table of precomputed points that stores each point's x and y words side by
 * side in one long array.
 */
package app.core;

import com.microsoft.identity.common.java.telemetry.KizM.RsQurnFIdbmI;

import java.math.BigInteger;

import org.bouncycastle.pqc.jcajce.provider.sphincsplus.messages.BiGs;

public class Sect193R1Curve extends EcCurveBase.BinaryCurve {
    public static final FieldElement[] BASE_POINTS = new FieldElement[]{
            new Sect193FieldElement(CurveConstants.ONE)
    };
    /**
     * The point at infinity has null coordinates and is shared by every getInfinity call on this
     * instance.
     */
    public CurvePoint infinity = new CurvePoint(this, null, null);

    public Sect193R1Curve() {
        super(193, 15, 0, 0);
        coefficientA = this.fromBigInteger(new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode(BiGs.sdLjHG)));
        coefficientB = this.fromBigInteger(new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode(RsQurnFIdbmI.NRm)));
        order = new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode("01000000000000000000000000C7F34A778F443ACC920EBA49"));
        cofactor = BigInteger.valueOf(2L);
        coordinateSystem = 6;
    }

    @Override
    protected EcCurveBase cloneCurve() {
        // Returns a new instance, so the copy has its own infinity point.
        return new Sect193R1Curve();
    }

    @Override
    public int getFieldSize() {
        return 193;
    }

    @Override
    public FieldElement fromBigInteger(BigInteger value) {
        return new Sect193FieldElement(value);
    }

    @Override
    protected CurvePointBase createPoint(FieldElement x, FieldElement y) {
        return new CurvePoint(this, x, y);
    }

    @Override
    protected CurvePointBase createPointWithZ(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new CurvePoint(this, x, y, zs);
    }

    @Override
    public CurvePointBase getInfinity() {
        return infinity;
    }

    @Override
    public boolean supportsCoordinateSystem(int coord) {
        // Coordinate system 6 is the only one reported as supported, matching the value set in the
        // constructor.
        return coord == 6;
    }

    @Override
    public PrecomputedTable createLookupTable(CurvePointBase[] points, int off, final int len) {
        // Each point takes 8 longs, 4 for x and 4 for y. For example, len = 3 gives 24 longs, and
        // entry 1 sits at positions 8 to 15.
        long[] table = new long[len << 3];
        int pos = 0;

        for (int i = 0; i < len; ++i) {
            CurvePointBase point = points[off + i];
            LongArrayOps.copy(((Sect193FieldElement) point.getX()).value, 0, table, pos);
            LongArrayOps.copy(((Sect193FieldElement) point.getY()).value, 0, table, pos + 4);
            pos += 8;
        }

        return new PrecomputedLookup() {
            @Override
            public int getSize() {
                return len;
            }

            @Override
            public CurvePointBase lookup(int index) {
                long[] x = LongArrayOps.create();
                long[] y = LongArrayOps.create();
                int pos = 0;

                // Every entry is combined into x and y, so the memory access pattern does not
                // depend on which index is requested.
                for (int i = 0; i < len; ++i) {
                    // All bits set when i == index, zero otherwise; every entry is read
                    long mask = (i ^ index) - 1 >> 31;

                    for (int j = 0; j < 4; ++j) {
                        x[j] ^= table[pos + j] & mask;
                        y[j] ^= table[pos + 4 + j] & mask;
                    }

                    pos += 8;
                }

                return this.pointFrom(x, y);
            }

            // Reads only the requested entry, starting at index * 8. This is faster, but the data
            // access depends on the index.
            @Override
            public CurvePointBase lookupVar(int index) {
                long[] x = LongArrayOps.create();
                long[] y = LongArrayOps.create();
                int pos = index << 3;

                for (int i = 0; i < 4; ++i) {
                    x[i] ^= table[pos + i];
                    y[i] ^= table[pos + 4 + i];
                }

                return this.pointFrom(x, y);
            }

            private CurvePointBase pointFrom(long[] x, long[] y) {
                // Every looked-up point gets the shared BASE_POINTS array as its z-coordinates.
                return Sect193R1Curve.this.createPointWithZ(new Sect193FieldElement(x), new Sect193FieldElement(y), BASE_POINTS);
            }
        };
    }

    public static FieldElement[] getBasePoints() {
        return BASE_POINTS;
    }

    @Override
    public boolean isSpecialCurve() {
        return false;
    }
}
