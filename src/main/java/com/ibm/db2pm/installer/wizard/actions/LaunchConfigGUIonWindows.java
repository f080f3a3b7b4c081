package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/*-----------------------------------------------------------------------------
 * NAME: LaunchConfigGUIonWindows
 *-----------------------------------------------------------------------------
 * PURPOSE:  Run the peconfig program on Windows and log its return code
 *---------------------------------------------------------------------------*/
public class LaunchConfigGUIonWindows
 extends AbstractWizardAction
{
	/**
	 * Becomes -1 if the launch or the wait fails, so the final log line tells a failure apart
	 * from a successful exit.
	 */
	private int    returnValue;
	private String peConfigCall;
	private String peConfigStartupDirectory;


	@Override
	public void customBuild( WizardBuilderSupport builderSupport )
	{
	}
	
	
	/* ------------------------------------------------------------------------*
	 * NAME: customExecute
	 *-------------------------------------------------------------------------
	 * PURPOSE: launch peconfig from its startup directory and wait for it
	 *-------------------------------------------------------------------------
	 * PARAMETER:  WizardBeanEvent
	 * RETURNS: none        
	 * ACCESS: public 
	 * THROWS: ServiceException
	 *-------------------------------------------------------------------------*/

    public void customExecute(WizardBeanEvent customEvent) throws ServiceException {        
        try {
        	// Both fields are overwritten with their resolved values, so a second run resolves
        	// strings that are already expanded.
        	peConfigStartupDirectory = resolveString(this.peConfigStartupDirectory);
        	peConfigCall = resolveString(this.peConfigCall);
        	
        	this.getInstallService().logEvent("peConfig Call: " + peConfigStartupDirectory + "\\" + peConfigCall);
        	// The call is split on whitespace and only its first word is joined to the directory,
        	// so a directory containing spaces stays whole; the output is discarded so that a full
        	// pipe cannot stop it. The process starts in the installer's working directory, not in
        	// peConfigStartupDirectory.
        	String[] command = peConfigCall.split("\\s+");
        	command[0] = peConfigStartupDirectory + "\\" + command[0];
        	Process p = new ProcessBuilder(command)
        	    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Blocks the wizard until peconfig exits.
            returnValue = p.waitFor();
        } catch (IOException ex) {
            returnValue = -1;
            getInstallService().logEvent(ex.toString());
        } catch (InterruptedException ex) {
            returnValue = -1;
            // The interrupt is logged and swallowed; the thread's interrupt flag is not restored.
            getInstallService().logEvent(ex.toString());
            }
        getInstallService().logEvent("Return code of peconfig: " + returnValue);
    }


	public String getPeConfigCall() {
		return peConfigCall;
	}


	public void setPeConfigCall(String peConfigCall) {
		this.peConfigCall = peConfigCall;
	}


	public String getPeConfigStartupDirectory() {
		return peConfigStartupDirectory;
	}


	public void setPeConfigStartupDirectory(String peConfigStartupDirectory) {
		this.peConfigStartupDirectory = peConfigStartupDirectory;
	}
}
