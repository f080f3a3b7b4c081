/*
 * On Linux and AIX, asks the system for its bit width and sets SYSTEM_BITWIDTH to "64" only when a
 * 64-bit answer comes back; otherwise the variable is left untouched. It then shows an error and
 * exits the wizard with code 1003 when the current user is not an administrator.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.util.CommandUtils;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/**
 * Checks if the user running the installer is an administrator.
 */

public class AdminCheck
  extends AbstractWizardAction {


  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.wizard.AbstractWizardAction#customBuild(com.installshield.wizard.WizardBuilderSupport)
   */
  
  public void customBuild(WizardBuilderSupport support) {}


  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.wizard.AbstractWizardAction#customExecute(com.installshield.wizard.WizardBeanEvent)
   */
  
  public void customExecute(WizardBeanEvent event) throws ServiceException {
    if(currentOS()==LINUX){
      String platform=null;
      try {
        // If the command fails, platform stays null; the null-safe comparison below then sets
        // nothing.
        platform=CommandUtils.executeCommand("uname", new String[] { "-p" }).getStdout().trim();
      }
      catch(Exception e){
      }
      System.out.println("Linux system platform is: " + platform);
      if("x86_64".equals(platform)){
        setVariable("SYSTEM_BITWIDTH","64");
      }
    }
    if(currentOS()==AIX){
      String bitwidth=null;
      try{
        bitwidth=CommandUtils.executeCommand("getconf", new String[]{"KERNEL_BITMODE"}).getStdout().trim();
      }
      catch(Exception e){/*We don't do anything here*/}
      if("64".equals(bitwidth)){
        setVariable("SYSTEM_BITWIDTH","64");
      }
    }
    // This check runs on every OS, after the bit width step, so SYSTEM_BITWIDTH may already be set
    // when the wizard exits.
    if (!getSecurityService().isCurrentUserAdmin()) {
      getInstallService().displayMessage("ERR_ADMIN", "ERR_SETUP_EXIT", new String[] { resolveString("$P(displayName)") }, 4);
      getWizard().exit(1003);
    }
  }

}
