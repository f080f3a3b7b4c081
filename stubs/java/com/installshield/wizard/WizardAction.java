/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

import java.io.IOException;
import java.net.URL;

/** A bean that the wizard builds once and executes when it reaches it. */
public class WizardAction extends WizardBean {

  public void build(WizardBuilderSupport support) {
  }

  public void execute(WizardBeanEvent event) {
  }

  public Wizard getWizard() {
    return wizard;
  }

  /** The file that was put into the installer under this name while it was built. */
  public URL getResource(String name) throws IOException {
    return wizard.getResource(name);
  }
}
