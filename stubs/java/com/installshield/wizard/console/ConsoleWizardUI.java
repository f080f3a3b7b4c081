/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;

/** The console user interface of the wizard. */
public class ConsoleWizardUI {

  private final TTYDisplay tty = new TTYDisplay();

  public TTYDisplay getTTY() {
    return tty;
  }
}
