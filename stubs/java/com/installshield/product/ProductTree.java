/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product;

import java.util.Collections;
import java.util.Enumeration;

/** The product bean with its features below it. */
public class ProductTree {

  private final ProductBean root;

  public ProductTree(ProductBean root) {
    this.root = root;
  }

  public ProductBean getRoot() {
    return root;
  }

  public Enumeration children(ProductBean bean) {
    return Collections.enumeration(bean.children);
  }
}
