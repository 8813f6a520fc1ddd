/*
 * Prime-field elliptic-curve point in Jacobian coordinates (x = X/Z², y = Y/Z³), computed on raw
 * int-array limbs through FpArithmetic and Uint160Math. Temporary arrays are reused across steps,
 * so statement order matters: a buffer may be overwritten only after its last read. Doubling uses
 * a form that equals the tangent numerator 3X² + aZ⁴ only when a = −3, so the curve must have that
 * coefficient. Points with y zero have order two, which threeTimes and twicePlus exploit.
 */
package app.core;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class JacobianFpPoint extends ECPoint.AbstractFp
{
	public JacobianFpPoint(ECCurve curve, FieldElement x, FieldElement y)
	{
		super(curve, x, y);
	}

	public JacobianFpPoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs)
	{
		super(curve, x, y, zs);
	}

	@Override
	protected ECPoint detach()
	{
		return new JacobianFpPoint(null, getAffineXCoord(), getAffineYCoord());
	}

	@Override
	public ECPoint negate()
	{
		if (isInfinity())
		{
			return this;
		}

		// The negated point shares this point's z array, so neither may be mutated in place.
		return new JacobianFpPoint(curve, x, y.negate(), zs);
	}

	@Override
	public ECPoint threeTimes()
	{
		// With y zero the point has order two, so 3P equals P.
		if (isInfinity() || y.isZero())
		{
			return this;
		}

		return twice().add(this);
	}

	@Override
	public ECPoint twice()
	{
		if (isInfinity())
		{
			return this;
		}

		ECCurve curve = getCurve();

		FpFieldElement Y1 = (FpFieldElement) y;
		if (Y1.isZero())
		{
			return curve.getInfinity();
		}

		FpFieldElement X1 = (FpFieldElement) x;
		FpFieldElement Z1 = (FpFieldElement) zs[0];

		int[] t1 = Uint160Math.create();
		int[] t2 = Uint160Math.create();
		int[] Y1Squared = Uint160Math.create();
		FpArithmetic.square(Y1.x, Y1Squared);
		int[] T = Uint160Math.create();
		FpArithmetic.square(Y1Squared, T);

		boolean Z1IsOne = Z1.isOne();
		// When Z is one, Z² is also one, so Z's own limbs are used read-only instead of squaring.
		int[] Z1Squared = Z1.x;
		if (!Z1IsOne)
		{
			Z1Squared = t2;
			FpArithmetic.square(Z1.x, Z1Squared);
		}

		// t2 becomes M = 3(X − Z²)(X + Z²) = 3X² − 3Z⁴.
		FpArithmetic.subtract(X1.x, Z1Squared, t1);
		FpArithmetic.add(X1.x, Z1Squared, t2);
		FpArithmetic.multiply(t2, t1, t2);
		FpArithmetic.reduce32(Uint160Math.addThree(t2, t2, t2), t2);

		// Y1Squared becomes S = 4·X·Y² by multiplying then shifting left two bits, with the carry
		// reduced.
		FpArithmetic.multiply(Y1Squared, X1.x, Y1Squared);
		FpArithmetic.reduce32(NatMulHelper.shiftUpBits(5, Y1Squared, 2, 0), Y1Squared);

		// t1 becomes 8·Y⁴ by a three-bit shift of T.
		FpArithmetic.reduce32(NatMulHelper.shiftUpBits(5, T, 3, 0, t1), t1);

		// X3 reuses T's array once T is consumed: X3 = M² − 2S.
		FpFieldElement X3 = new FpFieldElement(T);
		FpArithmetic.square(t2, X3.x);
		FpArithmetic.subtract(X3.x, Y1Squared, X3.x);
		FpArithmetic.subtract(X3.x, Y1Squared, X3.x);

		// Y3 = M·(S − X3) − 8Y⁴, written over S's array.
		FpFieldElement Y3 = new FpFieldElement(Y1Squared);
		FpArithmetic.subtract(Y1Squared, X3.x, Y3.x);

		FpArithmetic.multiply(Y3.x, t2, Y3.x);
		FpArithmetic.subtract(Y3.x, t1, Y3.x);

		// Z3 = 2·Y·Z, written over M's array after its last use.
		FpFieldElement Z3 = new FpFieldElement(t2);
		FpArithmetic.twice(Y1.x, Z3.x);
		if (!Z1IsOne)
		{
			FpArithmetic.multiply(Z3.x, Z1.x, Z3.x);
		}

		return new JacobianFpPoint(curve, X3, Y3, new FieldElement[]{ Z3 });
	}

	@Override
	public ECPoint twicePlus(ECPoint b)
	{
		if (this == b)
		{
			// 2P + P is the same as tripling.
			return threeTimes();
		}

		if (isInfinity())
		{
			return b;
		}

		if (b.isInfinity())
		{
			return twice();
		}

		FieldElement Y1 = y;
		if (Y1.isZero())
		{
			// With y zero 2P is infinity, so the sum is just b.
			return b;
		}

		return twice().add(b);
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

		if (this == b)
		{
			return twice();
		}

		ECCurve curve = getCurve();

		FpFieldElement X1 = (FpFieldElement) x;
		FpFieldElement Y1 = (FpFieldElement) y;
		FpFieldElement X2 = (FpFieldElement) b.getXCoord();
		FpFieldElement Y2 = (FpFieldElement) b.getYCoord();

		FpFieldElement Z1 = (FpFieldElement) zs[0];
		FpFieldElement Z2 = (FpFieldElement) b.getZCoord(0);

		int[] tt1 = Uint160Math.createWide();
		int[] t2 = Uint160Math.create();
		int[] t3 = Uint160Math.create();
		int[] t4 = Uint160Math.create();

		boolean Z1IsOne = Z1.isOne();
		int[] U2;
		int[] S2;
		// U2 = X2·Z1² and S2 = Y2·Z1³ bring b onto this point's scale.
		if (Z1IsOne)
		{
			U2 = X2.x;
			S2 = Y2.x;
		}
		else
		{
			FpArithmetic.square(Z1.x, t3);
			FpArithmetic.multiply(t3, X2.x, t2);
			FpArithmetic.multiply(t3, Z1.x, t3);
			FpArithmetic.multiply(t3, Y2.x, t3);
			U2 = t2;
			S2 = t3;
		}

		boolean Z2IsOne = Z2.isOne();
		int[] U1;
		int[] S1;
		if (Z2IsOne)
		{
			U1 = X1.x;
			S1 = Y1.x;
		}
		else
		{
			// U1 = X1·Z2² and S1 = Y1·Z2³; U1 lives in the wide buffer tt1 until that buffer is
			// reused below.
			FpArithmetic.square(Z2.x, t4);
			FpArithmetic.multiply(t4, X1.x, tt1);
			FpArithmetic.multiply(t4, Z2.x, t4);
			FpArithmetic.multiply(t4, Y1.x, t4);
			U1 = tt1;
			S1 = t4;
		}

		int[] H = Uint160Math.create();
		FpArithmetic.subtract(U1, U2, H);

		int[] R = t2;
		FpArithmetic.subtract(S1, S2, R);

		// H zero means equal x: R also zero means equal points, otherwise inverses.
		if (Uint160Math.isZero(H))
		{
			if (Uint160Math.isZero(R))
			{
				// this == b, i.e. this must be doubled
				return twice();
			}

			// this == -b, i.e. the result is the point at infinity
			return curve.getInfinity();
		}

		int[] HSquared = t3;
		FpArithmetic.square(H, HSquared);

		int[] G = Uint160Math.create();
		// G = H³ and V = H²·U1, where V overwrites H² in t3.
		FpArithmetic.multiply(HSquared, H, G);

		int[] V = t3;
		FpArithmetic.multiply(HSquared, U1, V);

		// tt1 gets the unreduced wide product −S1·H³, then G becomes 2V − H³.
		FpArithmetic.negate(G, G);
		Uint160Math.multiply(S1, G, tt1);
		FpArithmetic.reduce32(Uint160Math.addThree(V, V, G), G);

		FpFieldElement X3 = new FpFieldElement(t4);
		// X3 = R² + H³ − 2V, reusing t4 after S1's last read.
		FpArithmetic.square(R, X3.x);
		FpArithmetic.subtract(X3.x, G, X3.x);

		FpFieldElement Y3 = new FpFieldElement(G);
		// Y3 = R·(V − X3) − S1·H³, accumulated in the wide buffer and reduced once.
		FpArithmetic.subtract(V, X3.x, Y3.x);
		FpArithmetic.multiplyAddToExt(Y3.x, R, tt1);
		FpArithmetic.reduce(tt1, Y3.x);

		// Z3 = H·Z1·Z2, each factor skipped when its z is one.
		FpFieldElement Z3 = new FpFieldElement(H);
		if (!Z1IsOne)
		{
			FpArithmetic.multiply(Z3.x, Z1.x, Z3.x);
		}
		if (!Z2IsOne)
		{
			FpArithmetic.multiply(Z3.x, Z2.x, Z3.x);
		}

		FieldElement[] zs = new FieldElement[]{ Z3 };

		return new JacobianFpPoint(curve, X3, Y3, zs);
	}
}
