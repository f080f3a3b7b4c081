/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

import java.util.List;

/** The beans of the wizard in their order. */
public class WizardTree {

  private final List<WizardBean> beans;

  WizardTree(List<WizardBean> beans) {
    this.beans = beans;
  }

  /** The bean before the given one, or null for the first. */
  public WizardBean getPreviousSibling(WizardBean bean) {
    int index = beans.indexOf(bean);
    return index > 0 ? beans.get(index - 1) : null;
  }
}
