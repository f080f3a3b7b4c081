/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product;

/** A feature of the product, which the user may select for installation. */
public class ProductFeature extends ProductBean {

  public ProductFeature(String displayName) {
    super(displayName);
  }
}
