/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.event.ui;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.WizardServices;

/** What a panel's console interaction is handed. */
public class ISDialogContext {

  private final Wizard wizard;
  private final ConsoleWizardUI wizardUI = new ConsoleWizardUI();

  public ISDialogContext(Wizard wizard) {
    this.wizard = wizard;
  }

  public Object getWizardUI() {
    return wizardUI;
  }

  public String resolveString(String text) {
    return getServices().resolveString(text);
  }

  public WizardServices getServices() {
    return wizard.getServices();
  }

  public Wizard getWizard() {
    return wizard;
  }
}
