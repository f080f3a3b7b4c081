package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2IllegalEditionException;
import com.ibm.db2pm.installer.db2.DB2InstanceException;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class ServerRequirementsCheckOnWindows extends DefaultRequirementsCheckOnWindows {

  /** 
	 * Default constructor for this class...
	 */
  public ServerRequirementsCheckOnWindows(){
    super();
  }
  
  /** 
   * Verifies the presence of a DB2 installation and its correctness for the DPM Server installation.
   * If no DB2 is found the installation exits. If the found DB2s are not valid, the user is asked for each
   * unsupported edition or version whether to continue; an illegal edition ends the installation.
   * @param evt WizardBeanEvent
   * @exception ServiceException
   */
   public void customExecute(WizardBeanEvent evt) throws ServiceException {

    try {
      
      // find the DB2 for the server...
      storeDB2(this.findDB2());
      
      // continue with installation if at least one DB has been found, else exit now...
      if (!hasDB2()) {
				this.getInstallService().displayError("ERR_DB2_MISSING", "MSG_DB2_MISSING_SRV");
				evt.getWizard().exit(1003);
      } else if (!validateDB2()) {
			// some but not usable dbs have been found...
        try {
          // Each DB2 gets both checks, so one DB2 can cause two questions; declining either ends
          // the installation.
          for (int i = 0; i < allDB2s.length; i++) {
            DB2 current = allDB2s[i];
            if (!validateDB2Type(current)) {
              if (!this.getInstallService().displayQuestion("ERR_DB2_NOTSUP", "MSG_DB2_NOTSUP_SRV", new String[]{current.getEdition()})) {
                evt.getWizard().exit(1003);
              } else {
							  // Marks the DB2 as used even though it failed validation, since the
							  // user chose to go on with it.
							  current.setUsed(true);
              }
            }
            if (!validateDB2Signature(current)) {
              if (!this.getInstallService().displayQuestion("ERR_DB2_VERSION", "MSG_DB2_VERSION_SRV", new String[]{resolveString("$P(displayName)"), current.getRecommendation()})) {
                evt.getWizard().exit(1003);
              } else {
							 current.setUsed(true);
              }
            }
          }
        } catch (DB2IllegalEditionException iee) {
        	// An illegal edition is never offered as a question; it always ends the installation.
        	getInstallService().displayError("ERR_DB2_ILLEGAL_SRV","MSG_EXIT");
	       	evt.getWizard().exit(1003);
        }
      }
      
	} catch (DB2InstanceException e) {
		// DB2InstanceException supplies its own message key and arguments for the error dialog.
		e.printStackTrace();
		getInstallService().displayError(e.getKey(), "MSG_DB2_GUESS_SRV", e.getArgs());
		evt.getWizard().exit(1003);
	}
	//debug
	this.printDB2(System.out); 
	
	// The DB2 list is printed and logged even after an exit was requested above.
	this.logDB2();
   
	}
  
}
