/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product;

import java.util.ArrayList;
import java.util.List;

/** A bean of the product tree: the product itself or one of its features. */
public class ProductBean {

  private final String displayName;
  private boolean active = true;
  final List<ProductBean> children = new ArrayList<>();

  public ProductBean(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void addChild(ProductBean child) {
    children.add(child);
  }
}
