/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product;

import com.installshield.wizard.WizardBean;

/** A bean that installs, replaces or uninstalls a part of the product. */
public class ProductAction extends WizardBean {

  public void build(ProductBuilderSupport support) {
  }

  public void install(ProductActionSupport support) throws ProductException {
  }

  public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException {
  }

  public void uninstall(ProductActionSupport support) throws ProductException {
  }

  /** The disk space this action needs; the product service adds up those of all actions. */
  public RequiredBytesTable getRequiredBytes() {
    return new RequiredBytesTable();
  }
}
