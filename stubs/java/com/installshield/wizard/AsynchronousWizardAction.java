/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

import com.installshield.wizard.service.MutableOperationState;

/** A wizard action that shows its progress while it runs. */
public class AsynchronousWizardAction extends WizardAction {

  private final MutableOperationState state = new MutableOperationState();

  public MutableOperationState getState() {
    return state;
  }
}
