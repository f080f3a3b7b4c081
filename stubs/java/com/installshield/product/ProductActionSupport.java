/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product;

import com.installshield.wizard.service.MutableOperationState;

/** Handed to a product action while it installs or uninstalls. */
public class ProductActionSupport {

  private final MutableOperationState state = new MutableOperationState();

  public MutableOperationState getOperationState() {
    return state;
  }
}
