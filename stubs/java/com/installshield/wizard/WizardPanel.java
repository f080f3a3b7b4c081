/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

/** A custom panel: its handler shows it through consoleInteraction<Name>. */
public class WizardPanel extends WizardBean {

  final Object handler;
  final String name;

  WizardPanel(Object handler, String name) {
    this.handler = handler;
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
