/*
 * Empty abstract base for AlgorithmParameterSpec types, with no members.
 */
package app.core;

import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyParamsSpec implements AlgorithmParameterSpec {
}
