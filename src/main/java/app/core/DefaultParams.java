/*
 * Fixes the BaseParams constructor to one preset set of five integers.
 */
package app.core;

public class DefaultParams extends BaseParams {

  public DefaultParams() {
    super(701, 13, 32, 32, 32);
  }
}
