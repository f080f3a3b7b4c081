/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.event;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardPanel;

import java.util.Vector;

/** What a panel is handed when it writes its entries of an options file. */
public class ISOptionsContext {

  private final Wizard wizard;
  private final WizardPanel panel;
  private final int valueType;
  private final Vector optionEntries = new Vector();

  /** @param valueType 1 for the default values (a template), 2 for the values of the run */
  public ISOptionsContext(Wizard wizard, WizardPanel panel, int valueType) {
    this.wizard = wizard;
    this.panel = panel;
    this.valueType = valueType;
  }

  public WizardPanel getPanel() {
    return panel;
  }

  public Vector getOptionEntries() {
    return optionEntries;
  }

  public Wizard getWizard() {
    return wizard;
  }

  public int getValueType() {
    return valueType;
  }

  public String resolveString(String text) {
    return wizard.getServices().resolveString(text);
  }
}
