package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractAsynchronousWizardAction;
import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.FileUtils;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/** 
 * Uninstall any other DPM version prior to installation of this version
 */
public class OldVersionUninstallerOnWindows extends AbstractAsynchronousWizardAction {

  /** 
   * the local directory that contains the &lt;GUID&gt;.iss response files used to uninstall an old version...
   */
  private String uninstallFilesLocation = "";
  /**
   * Same uninstall root as in OldVersionCheckOnWindows; both actions must agree on it for the GUID
   * lookup to match.
   */
  private static final String UNINSTALL_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
  
  /**
   * Counter over the GUID_n variables, set while building. Used to compute the progress during execution.
   */
  private int buildCount = 0;
  
  /** 
   * If the automated deinstallation of any version of DPM fails and this property is {@code true}, the action
   * breaks the entire installation up, otherwise it continues after the error message has been displayed.
   */
  private boolean abortOnFailure = false;
  
  /** 
   * Default constructor. Just calls the inherited super() method.
   */
  public OldVersionUninstallerOnWindows() {
    super();
  }
  
	/** 
   * It is executed for every already installed DPM version that is marked for deinstallation. Tries to invoke
   * the uninstallation by using the pre-recorded response file of that same version.
   * @param evt WizardBeanEvent: provided by the execution environment
   */
	 public void customExecute(WizardBeanEvent evt) throws ServiceException {
    String productName = null, productGUID = null;
    int index = 1;
    do {
     productGUID = getVariable("GUID_"+index);
     if (productGUID!=null) {
       // Only entries that OldVersionCheckOnWindows marked "true" are uninstalled; a GUID_n
       // without a DEINSTALL variable would make equals() throw.
       if (getVariable("GUID_"+index+"_DEINSTALL").equals("true")) {
         productName = getVariable("GUID_"+index+"_NAME");
         getState().setStatusDetail(localizeString("STX_OV_UNINSTALL", new String[]{productName}));
         // buildCount ends one past the last GUID found at build time, e.g. 3 GUIDs give
         // buildCount 4 and progress 25, 50, 75; a buildCount of 0 divides by zero.
         getState().setPercentComplete((100*index)/this.buildCount);
        
         if (uninstall(productGUID)) {
          // The success message is only shown with a user interface, while the log entry is always
          // written.
          if (evt.getUserInterface()!=null) {
            getInstallService().displayMessage("MSG_OV_UNINSTALL_SUCCESS", "", new String[]{productName});
          }
          getInstallService().logEvent("LOG_OV_UNINSTALL", new String[]{productName});
        }else{
          getInstallService().displayError("MSG_OV_UNINSTALL_FAILURE", "MSG_OV_UNINSTALL_MANUAL", new String[]{productName});
          // Without abortOnFailure the loop goes on with the next marked version after the error.
          if (this.abortOnFailure) {
            getWizard().exit(1003);
          }
        }
         
       }
     }
     index++;
    } while (productGUID!=null);
      
  }

  	/** 
   * Does the real work to be done for every installed DPM version that has been found. This means the actual uninstall is done here.
   * The response file for the product is written to a temp file from the packaged resources, then the uninstall command
   * from the registry is called silently with that response file.
   * @param productGUID The unique String identifying the DPM installation version...
   * @return boolean true for successful uninstallation false if not or any other error occurred.
   * @throws ServiceException if an ISMP service fails
   */
  protected boolean uninstall(String productGUID) throws ServiceException {
    
    String rspFile = "";
    
    //Return false if we could not create our temp file...
    try {
      // The response file is extracted from the resource packaged in customBuild under the same
      // <GUID>.iss name.
      rspFile = FileUtils.createTempFile(getResource(productGUID+".iss"), productGUID+".iss");
    } catch (IOException exc) {
      return false;
    }
    
    // if something went wrong while creating the temp file quit here...
    if (rspFile.equals("")) {
      return false;
    }

		// if it is NOT installed just return...(maybe there was some faulty registry entry which call for deinstallation)
		if (!getInstallationStatus(productGUID)) {
			return false;
		}

		// get the command for uninstalling this version...
		String uninstall_command = getUninstallCommand(productGUID);
		
		if (uninstall_command.equals("")) {
			return false;
		}
    
    // split the command into the executable and its arguments, then add the silent mode and response file arguments
    StringTokenizer tokens = new StringTokenizer(uninstall_command," ");
    // Splitting on spaces assumes the executable path in UninstallString has no spaces; a quoted
    // path would be cut apart.
    String command = tokens.nextToken();
    int tokenCount = tokens.countTokens();
    String[] args = new String[tokenCount + 2];
    for (int i = 0; i < tokenCount; i++)args[i] = tokens.nextToken();
    args[tokenCount] = "-s";
    // -s runs the uninstaller silently and -f1 is directly followed by the response file path with
    // no separator.
    args[tokenCount + 1] = "-f1" + rspFile;
    
    try {
      CommandResult result = CommandUtils.executeCommand(command, args);
      // Success needs both exit code 0 and status 2, and is then confirmed by the uninstall key
      // having disappeared.
      if ( (result.getExitCode()==0) && (result.getStatus()==2) ) {
        return !getInstallationStatus(productGUID);       
      } else{
        return false;
      }
    }catch (Exception exc) {
      return false;
    }
    
  }
	  
	/** 
   * Helper method. It reads the registry value that contains the DPMs uninstall command.
   * @param productGUID The identifier of this version of DPM...
   * @exception ServiceException ISMP's service exception
   * @return String uninstall command line (or empty String if there is none)
   */
  protected String getUninstallCommand(String productGUID) throws ServiceException {
    if (!getWin32RegistryService().valueExists(4, UNINSTALL_KEY+productGUID, "UninstallString"))
      return "";
    else  
      return (getWin32RegistryService().getStringValue(4, UNINSTALL_KEY+productGUID, "UninstallString", false)).trim();
  }
  	  
	/** 
   * Helper method. Retrieve the installation state of a version of DPM. We just check if the uninstall key
   * identified by its productGUID exists.
   * @param productGUID The identifier of this version of DPM...
   * @return boolean true if the product is installed, false if not.
   * @throws ServiceException if the registry service fails
   */
  protected boolean getInstallationStatus(String productGUID) throws ServiceException {
    return getWin32RegistryService().keyExists(4, UNINSTALL_KEY+productGUID);
  }
  
	/** 
   * Packages the &lt;GUID&gt;.iss response file of every GUID_n variable as a resource and counts them.
   * @param builder The WizardBuilderSupport object that will package the action.
   */
  public void customBuild(WizardBuilderSupport builder) throws IOException {
    
    String productGUID;
    File uninstallFile;
    
    // Counting starts at 1 to match the GUID_1 numbering; after the loop it is one past the last
    // packaged GUID.
    this.buildCount=1;
    
    this.uninstallFilesLocation = resolveString(this.uninstallFilesLocation);
    productGUID = getVariable("GUID_"+this.buildCount);
    // At build time an unset GUID_n is expected to resolve to an empty string; a null here would
    // throw.
    while (productGUID.length()>0) {
      uninstallFile = new File(this.uninstallFilesLocation, productGUID+".iss");
      builder.putResource(uninstallFile.getAbsolutePath(), productGUID+".iss");
      productGUID = getVariable("GUID_"+(++this.buildCount));
    }

  }
  
  /**
   * Whether the action quits the installation process if the uninstallation of any old DPM release fails.
   * @return boolean flag describing the property 'abortOnFailure'
   */
  public boolean isAbortOnFailure() {
    return this.abortOnFailure;
  }
  
  /**
   * Set whether the action quits the installation process if the uninstallation of any old DPM release fails.
   * @param abortOnFailure boolean true if the DPM installer will shut down if any DPM deinstallation fails, false if not.
   */
  public void setAbortOnFailure(boolean abortOnFailure) {
    this.abortOnFailure = abortOnFailure;
  }
  
  /**
	 * Get property 'buildCount'
	 * @return int
	 */
	public int getBuildCount() {
		return buildCount;
	}

	/**
	 * Set property 'buildCount'
	 * @param buildCount
	 */
	public void setBuildCount(int buildCount) {
		this.buildCount = buildCount;
	}

  /**
   * Get property 'uninstallFilesLocation'
   * @return String local directory of the .iss files used to uninstall an old version...
   */
  public String getUninstallFilesLocation(){
    return this.uninstallFilesLocation;
  }

  /**
   * Set property 'uninstallFilesLocation'
   * @param uninstallFilesLocation String local directory of the .iss files used to uninstall an old version...
   */
  public void setUninstallFilesLocation(String uninstallFilesLocation){
    this.uninstallFilesLocation = uninstallFilesLocation;
  }
  
}
