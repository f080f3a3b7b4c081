/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/** A bean of the wizard: an action, a panel, a product action or a place holder. */
public class WizardBean {

  String beanId;
  Wizard wizard;

  public String getBeanId() {
    return beanId;
  }

  public WizardServices getServices() {
    return wizard.getServices();
  }

  public String resolveString(String text) {
    return getServices().resolveString(text);
  }

  public Object getService(String name) throws ServiceException {
    return getServices().getService(name);
  }
}
