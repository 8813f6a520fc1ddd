/*
 * Extends Bouncy Castle's RSAKeyParameters with six more BigInteger values, kept in public mutable
 * fields and returned as they are by plain getters. The superclass gets only the modulus, the
 * exponent and the flag, and always true as its first argument, which RSAKeyParameters treats as
 * marking a private key. The eight-argument constructor delegates with the flag set to false.
 */
package app.core;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.RSAKeyParameters;

public class CurveParameters extends RSAKeyParameters {
   public BigInteger coefficientA;
   public BigInteger coefficientB;
   public BigInteger cofactor;
   public BigInteger generator;
   public BigInteger order;
   public BigInteger prime;

   public CurveParameters(BigInteger modulus, BigInteger prime, BigInteger exponent, BigInteger coefficientA, BigInteger coefficientB, BigInteger generator, BigInteger order, BigInteger cofactor) {
      this(modulus, prime, exponent, coefficientA, coefficientB, generator, order, cofactor, false);
   }

   /**
    * The argument order is easy to mix up: prime sits between modulus and exponent. No argument is
    * checked for null.
    */
   public CurveParameters(BigInteger modulus, BigInteger prime, BigInteger exponent, BigInteger coefficientA, BigInteger coefficientB, BigInteger generator, BigInteger order, BigInteger cofactor, boolean flag) {
      super(true, modulus, exponent, flag);
      this.prime = prime;
      this.coefficientA = coefficientA;
      this.coefficientB = coefficientB;
      this.generator = generator;
      this.order = order;
      this.cofactor = cofactor;
   }

   public BigInteger getCoefficientA() {
      return this.coefficientA;
   }

   public BigInteger getCoefficientB() {
      return this.coefficientB;
   }

   public BigInteger getCofactor() {
      return this.cofactor;
   }

   public BigInteger getGenerator() {
      return this.generator;
   }

   public BigInteger getOrder() {
      return this.order;
   }

   public BigInteger getPrime() {
      return this.prime;
   }
}
