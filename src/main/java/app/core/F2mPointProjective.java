/*
 * Elliptic-curve point over a binary field whose raw y coordinate is not the affine y: getYCoord
 * recovers it as (y + x)·x / z. Every group operation works on the raw coordinates and the single
 * z held in zs[0], skipping multiplications when a z equals one. A point with x zero is its own
 * inverse, so negating it returns it and doubling it gives infinity. Whenever a result's x comes
 * out zero it is built directly as the affine point (0, sqrt(b)) with no z.
 */
package app.core;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public class F2mPointProjective extends ECPoint.AbstractF2m
{
	public F2mPointProjective(ECCurve curve, ECFieldElement x, ECFieldElement y)
	{
		super(curve, x, y);
	}

	public F2mPointProjective(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs)
	{
		super(curve, x, y, zs);
	}

	@Override
	protected ECPoint detach()
	{
		// Copies the point as affine coordinates with no curve attached.
		return new F2mPointProjective(null, getAffineXCoord(), getAffineYCoord());
	}

	@Override
	protected boolean getCompressionYTilde()
	{
		ECFieldElement X1 = getRawXCoord();
		if (X1.isZero())
		{
			// NOTE: For X1=0, X1^-1 == 0, in which case the value of ~Y/X is irrelevant
			return false;
		}
		// The compression bit is whether the low bits of raw y and x differ.
		return (getRawYCoord().testBitZero() != X1.testBitZero());
	}

	@Override
	public ECFieldElement getYCoord()
	{
		ECFieldElement X = x;
		ECFieldElement Y = y;
		if (isInfinity() || X.isZero())
		{
			return Y;
		}

		// Affine y is (raw y + x)·x; the division by z is skipped when z is already one.
		ECFieldElement L = Y.add(X).multiply(X);
		ECFieldElement Z = zs[0];
		if (!Z.isOne())
		{
			return L.divide(Z);
		}
		return L;
	}

	@Override
	public ECPoint negate()
	{
		if (isInfinity())
		{
			return this;
		}

		ECFieldElement X = x;
		if (X.isZero())
		{
			// With x zero the point is its own inverse.
			return this;
		}

		ECFieldElement Y = y;
		ECFieldElement Z = zs[0];

		ECFieldElement[] zs = new ECFieldElement[]{ Z };

		// Negation keeps x and z and adds z to the raw y, since the raw y carries the z scale.
		return new F2mPointProjective(curve, X, Y.add(Z), zs);
	}

	@Override
	public ECPoint twice()
	{
		if (isInfinity())
		{
			return this;
		}

		ECCurve curve = getCurve();

		ECFieldElement X1 = x;
		if (X1.isZero())
		{
			// A point with X == 0 is its own additive inverse

			return curve.getInfinity();
		}

		ECFieldElement Y1 = y;
		ECFieldElement Z1 = zs[0];
		boolean Z1IsOne = Z1.isOne();

		// T = Y·Z and Z² are taken as Y and Z directly when Z is one, saving two multiplications.
		ECFieldElement T = Z1IsOne ? Y1 : Y1.multiply(Z1);
		ECFieldElement Z1Squared = Z1IsOne ? Z1 : Z1.square();
		ECFieldElement TZ1 = Y1.square().add(T).add(Z1Squared);

		// TZ1 zero means the doubled point has x zero, so it is returned as (0, sqrt(b)).
		if (TZ1.isZero())
		{
			return new F2mPointProjective(curve, TZ1, curve.getB().sqrt());
		}

		// New x is TZ1², new z is TZ1·Z², and the new raw y combines them with X·Z.
		ECFieldElement W1 = TZ1.square();
		ECFieldElement TZ3 = Z1IsOne ? TZ1 : TZ1.multiply(Z1Squared);
		ECFieldElement WZ1 = Z1IsOne ? X1 : X1.multiply(Z1);
		ECFieldElement Y3 = WZ1.squarePlusProduct(TZ1, T).add(W1).add(TZ3);

		ECFieldElement[] zs = new ECFieldElement[]{ TZ3 };

		return new F2mPointProjective(curve, W1, Y3, zs);
	}

	@Override
	public ECPoint twicePlus(ECPoint b)
	{
		if (isInfinity())
		{
			return b;
		}
		if (b.isInfinity())
		{
			return twice();
		}

		ECCurve curve = getCurve();

		ECFieldElement X1 = x;
		if (X1.isZero())
		{
			return b;
		}

		ECFieldElement X2 = b.getRawXCoord();
		ECFieldElement Z2 = b.getZCoord(0);

		// The combined formula needs b with nonzero x and z equal to one; any other b falls back
		// to a separate double and add.
		if (X2.isZero() || !Z2.isOne())
		{
			return twice().add(b);
		}

		ECFieldElement Y1 = y;
		ECFieldElement Z1 = zs[0];
		ECFieldElement Y2 = b.getRawYCoord();

		// T5 = Z² + Y² + Y·Z is this point's doubling term; T6 and T10 decide the special cases
		// below.
		ECFieldElement T1 = X1.square();
		ECFieldElement T2 = Y1.square();
		ECFieldElement T3 = Z1.square();
		ECFieldElement T4 = Y1.multiply(Z1);
		ECFieldElement T5 = T3.add(T2).add(T4);
		ECFieldElement T6 = Y2.multiply(T3).add(T2).multiplyPlusProduct(T5, T1, T3);
		ECFieldElement T7 = X2.multiply(T3);
		ECFieldElement T10 = T7.add(T5).square();

		// T10 zero with T6 zero means b equals 2·this, so the sum is 2b; T10 zero alone means b is
		// −2·this, giving infinity.
		if (T10.isZero())
		{
			if (T6.isZero())
			{
				return b.twice();
			}

			return curve.getInfinity();
		}

		// T6 zero makes the result's x zero, so it is returned as (0, sqrt(b)).
		if (T6.isZero())
		{
			return new F2mPointProjective(curve, T6, curve.getB().sqrt());
		}

		// Result x = T6²·T7, z = T6·T10·Z², and raw y is built from (T6 + T10)² and b's raw y plus
		// one.
		ECFieldElement X3 = T6.square().multiply(T7);
		ECFieldElement Z3 = T6.multiply(T10).multiply(T3);
		ECFieldElement Y3 = T6.add(T10).square().multiplyPlusProduct(T5, Y2.addOne(), Z3);

		ECFieldElement[] zs = new ECFieldElement[]{ Z3 };

		return new F2mPointProjective(curve, X3, Y3, zs);
	}

	@Override
	public ECPoint add(ECPoint b)
	{
		if (isInfinity())
		{
			return b;
		}
		if (b.isInfinity())
		{
			return this;
		}

		ECCurve curve = getCurve();

		ECFieldElement X1 = x;
		ECFieldElement X2 = b.getRawXCoord();

		// Two points with x zero are the same self-inverse point, so their sum is infinity; if
		// only this x is zero, the operands swap so b.add handles it in the X2-zero branch.
		if (X1.isZero())
		{
			if (X2.isZero())
			{
				return curve.getInfinity();
			}

			return b.add(this);
		}

		ECFieldElement Y1 = y;
		ECFieldElement Z1 = zs[0];
		ECFieldElement Y2 = b.getRawYCoord();
		ECFieldElement Z2 = b.getZCoord(0);

		boolean Z1IsOne = Z1.isOne();
		ECFieldElement U2, S2;
		// Each x and y is scaled by the other point's z to put both on a common denominator;
		// scaling is skipped when a z is one.
		if (!Z1IsOne)
		{
			U2 = X2.multiply(Z1);
			S2 = Y2.multiply(Z1);
		}
		else
		{
			U2 = X2;
			S2 = Y2;
		}

		boolean Z2IsOne = Z2.isOne();
		ECFieldElement U1 = X1;
		ECFieldElement S1;
		if (!Z2IsOne)
		{
			U1 = U1.multiply(Z2);
			S1 = Y1.multiply(Z2);
		}
		else
		{
			S1 = Y1;
		}

		ECFieldElement A = S1.add(S2);
		ECFieldElement B = U1.add(U2);

		// Equal scaled x (B zero) means the same point when A is also zero, so it doubles;
		// otherwise the points are inverses and the sum is infinity.
		if (B.isZero())
		{
			if (A.isZero())
			{
				return twice();
			}

			return curve.getInfinity();
		}

		ECFieldElement X3, L3, Z3;

		// When b's x is zero this point is normalized to affine and the sum is computed with a
		// division, giving a result with z equal to one.
		if (X2.isZero())
		{
			ECPoint p = normalize();
			ECFieldElement AffineX1 = p.getXCoord();
			ECFieldElement AffineY1 = p.getYCoord();

			ECFieldElement L = AffineY1.add(Y2).divide(AffineX1);
			X3 = L.square().add(L).add(AffineX1).addOne();
			if (X3.isZero())
			{
				return new F2mPointProjective(curve, X3, curve.getB().sqrt());
			}

			L3 = L.multiply(AffineX1.add(X3)).add(X3).add(AffineY1).divide(X3).add(X3);
			Z3 = curve.fromBigInteger(ECConstants.ONE);
		}
		else
		{
			// General case: X3 = A·U1·A·U2, the new z is A·B²·Z2·Z1, each factor dropped when its
			// z is one.
			ECFieldElement BSquared = B.square();
			ECFieldElement AU1 = A.multiply(U1);
			ECFieldElement AU2 = A.multiply(U2);
			X3 = AU1.multiply(AU2);
			if (X3.isZero())
			{
				return new F2mPointProjective(curve, X3, curve.getB().sqrt());
			}

			ECFieldElement ABZ2 = A.multiply(BSquared);
			if (!Z2IsOne)
			{
				ABZ2 = ABZ2.multiply(Z2);
			}

			L3 = AU2.add(BSquared).squarePlusProduct(ABZ2, Y1.add(Z1));
			Z3 = !Z1IsOne ? ABZ2.multiply(Z1) : ABZ2;
		}

		ECFieldElement[] zs = new ECFieldElement[]{ Z3 };

		return new F2mPointProjective(curve, X3, L3, zs);
	}
}
