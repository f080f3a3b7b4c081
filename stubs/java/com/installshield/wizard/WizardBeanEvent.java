/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

/** Handed to a wizard action when the wizard reaches it. */
public class WizardBeanEvent {

  private final Wizard wizard;

  WizardBeanEvent(Wizard wizard) {
    this.wizard = wizard;
  }

  public Wizard getWizard() {
    return wizard;
  }

  /** The console user interface, or null in silent mode. */
  public Object getUserInterface() {
    return wizard.silent ? null : wizard.userInterface;
  }
}
