package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/** 
 * Check for the existence of another DPM installation on the current Windows system.
 */
public class OldVersionCheckOnWindows extends AbstractWizardAction {

	/**
   * The standard windows registry key where programs can put their uninstall information.
   */
  private static final String UNINSTALL_KEY="Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
  
  /**
   * The properties 'mode' possible values. Nothing happens, i.e. the DPM installation
   * continues regardless of any existing DPM installations.
   */
  private static final int NOTHING = 0;
  
  /**
   * The properties 'mode' possible values. Ask the user whether to continue or not.
   * If the user declines, exit the installation immediately.
   */
  private static final int ASK = 1;
  
  /**
   * The properties 'mode' possible values, Exit the installation immediately.
   */
  private static final int EXIT = 2;
  
  /**
   * The properties 'mode' possible values. Warn the user about the possible results and
   * continue the installation.
   */
  private static final int WARN = 3;
  
	/** 
   * The properties 'mode' is used to determine the way the installation program
   * will display information and act if other DPM installations should be found.
   */
  private int mode = NOTHING;

  /**
   * The properties 'resourceFile': path to the properties file with the resource strings of the action.
   */
  private String resourceFile = "";
  
	/** 
   * Default constructor. Just calls the inherited super() method.
   */
  public OldVersionCheckOnWindows() {
    super();
  }
  
	/** 
   * This method is part of the <I>bean builder</I> process. Nothing needs to be packaged for this action.
   * @param builder The WizardBuilderSupport object that will package the action.
   */
  public void customBuild(WizardBuilderSupport builder) {
  }
  
  /**
	 * This methods actually implements the behavior of this action. Means it check for other DPM installations.
	 * If one is found the DPM installation will be broken up or the user is warned depending on the value
	 * of the 'mode' property.
	 * @param evt The basic ISMP wizard event. Needed by the interface but unused in our case.
	 * @throws ServiceException In case some ISMP services are not available or can not be used.
	 */
	 public void customExecute(WizardBeanEvent evt) throws ServiceException {
		
		// Nothing is shown or decided unless at least one GUID_n entry passed every check in
		// findOldVersions(); faulty entries never trigger the mode handling.
		if (findOldVersions()) {
      
		  // Only ASK and EXIT can end the wizard; any value outside the four constants behaves
		  // like NOTHING.
		  switch (mode) {
		    case ASK:
	  			if (!getInstallService().displayQuestion("MSG_OV_CHECK_DETECTED", "MSG_CONTINUE")) {
	  				// Exit code 1003 is the same one used by the other actions in this package to
	  				// break up the installation.
	  				getWizard().exit(1003);
	  			}
          break;
        case EXIT:
	  			getInstallService().displayError("MSG_OV_CHECK_DETECTED", "MSG_EXIT");
				  getWizard().exit(1003);
          break;
        case WARN:
	  			getInstallService().displayWarning("MSG_OV_CHECK_DETECTED", "MSG_OV_CHECK_RECOMMEND");
          break;
        default:
          // if it is NOTHING or worse we just do nothing...
          break;
      }
		
		}
		
	 }
  
  /** 
   * Implements the core of this action. It searches the Windows registry for other DPM installations.
   * For each variable GUID_n the key
   * <BR>
   * HKEY_LOCAL_MACHINE\Software\Microsoft\Windows\CurrentVersion\Uninstall\&lt;GUID&gt;
   * <BR>
   * is checked. If it exists, the product name from GUID_n_NAME is used to read further information from
   * <BR>
   * HKEY_LOCAL_MACHINE\SOFTWARE\IBM\&lt;name&gt;\CurrentVersion
   * <BR>
   * Faulty installations get their uninstall key removed and GUID_n_DEINSTALL set to false.
   * @return boolean Returns true if a DPM installation has been found, false if not.
   * @throws ServiceException If the access to any ISMP service fails.
   */
  protected boolean findOldVersions() throws ServiceException {
    
    boolean result = false;
    String productGUID = null;
    String productName = null;
    String registryKey = null;
    String codedLocation = null;
    
    // GUID_n variables are numbered from 1 and must be contiguous: the loop stops at the first
    // missing index, so a gap hides every later entry.
    int index = 1;
    
    do {
      boolean faulty = false;
      productGUID = getVariable("GUID_"+index);
      if (productGUID!=null) {
       
        // if we found an installation using the first check for the Uninstall registry key go on take the name of the
        // product to find out the rest of the key to navigate...
        if (getWin32RegistryService().keyExists(4, UNINSTALL_KEY+productGUID)) {
        
          // GUID_n_NAME is not checked for null; a missing name yields the literal path
          // "SOFTWARE\IBM\null\CurrentVersion".
          productName = getVariable("GUID_"+index+"_NAME");
        
          // now navigate through the registry to find out more about the installed version...
          registryKey = "SOFTWARE\\IBM\\"+productName+"\\CurrentVersion";
        
          // the install location is only read from the Windows registry if the variable is not set yet
          codedLocation = null;
          // A preset GUID_n_INSTALL_LOCATION leaves codedLocation null, so the bin directory check
          // further down is skipped for that entry.
          if (getVariable("GUID_"+index+"_INSTALL_LOCATION")==null) {
            
            try {
              
              // the ...\CurrentVersion reg key may be missing, so check for it first
              if (getWin32RegistryService().keyExists(4, registryKey)){
                // trim() runs before the null test, so a null from getStringValue would throw here
                // rather than reach the faulty branch.
                codedLocation = getWin32RegistryService().getStringValue(4, registryKey, "InstallDir", false).trim();
                if (codedLocation != null) {
                  setVariable("GUID_"+index+"_INSTALL_LOCATION", codedLocation);
                } else {
                  faulty=true;
                }
              } else {
                // no such reg key which points to the InstallDir
                faulty=true;
              }
              
            } catch (ServiceException exc) {
              // ignored, the installation is treated as found
            }
            
          }
          
          // These three reads run for every found entry, so with several installations the last
          // one that has the value wins.
          setPropertyVariable(registryKey, "INSTANCE", "Instance");
          setPropertyVariable(registryKey, "SERVICE_GROUP", "ServiceGroup");
          setPropertyVariable(registryKey, "SERVICE_USER", "ServiceUser");
          
          // check if the 'codedLocation' seems to indicate a valid DPM installation...
          if (codedLocation!=null) {
            // A location without a bin subdirectory is taken as a broken installation.
            if (!getFileService().isDirectory(codedLocation+"\\bin")) {
              faulty=true;
            }
          }
          
          // the 'faulty' flag indicates that something is wrong with that registry key,
          // so it is removed in order NOT to display it later...
          if (faulty) {
            setVariable("GUID_"+index+"_DEINSTALL", "false");
            // Deleting the uninstall key means a later run will no longer see this GUID in the
            // first keyExists check.
            getWin32RegistryService().deleteKey(4, UNINSTALL_KEY, productGUID, false);
          } else {
            // set the result to true, at least one DPM version has been found...
            setVariable("GUID_"+index+"_DEINSTALL", "true");
            result = true;
          }
          
        }
        
      }
      // The index is incremented even after the null GUID, but the loop condition ends the search
      // there.
      index++;
    } while (productGUID!=null);
    return result;
  }
  
  /** 
   * Simply retrieves the value contained under the {@code valueName} of the key configured by {@code keyPath} and sets the value of
   * the ISMP {@code variableName}. But beware: it tries to retrieve the current value of the variable described by {@code variableName}
   * and inspects if the value starts with {@code [Variable "xxx" is not defined]}. In this case nothing will be set as value for the variable.
   * @param keyPath String the registry key path that should contain the value that will be assigned to {@code variableName}
   * @param variableName String the name of the variable.
   * @param valueName String the name of the registry value under {@code keyPath} that should be assigned to {@code variableName}
   */
  private void setPropertyVariable(String keyPath, String variableName, String valueName){
    // The registry is only read when the variable already resolves to something other than the
    // "not defined" placeholder, so undefined variables are never created here.
    if (!resolveString("$V("+variableName+")").startsWith("[Variable \""+variableName+"\" is not defined]", 0)) {
      // failures while reading the registry are ignored
      try{
        if (getWin32RegistryService().keyExists(4, keyPath)) {
          // A missing value or registry failure leaves the variable unchanged; the exception is
          // swallowed below.
          String value = getWin32RegistryService().getStringValue(4, keyPath, valueName, false).trim();
          if (value!=null) {
            setVariable(variableName, value);
          }
        }
      }catch(ServiceException exc){
      }
    }
  }
  
  /** 
   * Get the property 'mode' of this action that controls its behavior.
   * @return int numeric value indicating the mode in which the action should work...
   */
  public int getMode() {
    return this.mode;
  }

  /** 
   * Set the property 'mode' of this action that controls its behavior.
   * @param mode numeric value of the action behavior, simply one of the int constants defined in this class.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /** 
   * Path to the properties file with the resource strings of the action.
   * @return path String the filepath to the Java properties file.
   */
  public String getResourceFile() {
  	return this.resourceFile;
  }
  
  /** 
   * Set the path to the Java properties file that supplies the resource strings referenced by the action.
   * @param filepath String path to the properties file.
   */
  public void setResourceFile(String filepath) {
  	this.resourceFile = filepath;
  }
  
}
