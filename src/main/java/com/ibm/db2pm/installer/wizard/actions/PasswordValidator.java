package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractAsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;

/*
 * Packages password.exe from <custom code path>/beans/lib and, at execution time,
 * saves the forceguest registry value and sets it to 0.
 */
public class PasswordValidator extends AbstractAsynchronousWizardAction
{
    
  public void customBuild( WizardBuilderSupport builder )
  {
    // get resource password from <custom code path>/beans/lib    
    String passwordDirectory = resolveString( "$A(CODEROOT)/beans/lib/" );
		String executableName = "password.exe";
		try
		{
			File resource = new File( passwordDirectory + executableName );
			// An empty or missing executable is only logged; putResource is still tried and may
			// throw below.
			if ( resource.length() == 0 || resource.exists() == false )
			{
				// log an error if resource or directory is not valid
				builder.logEvent( this, "err", "Password validation executable at path:" + passwordDirectory + executableName + " is invalid." );
			}
			builder.putResource( passwordDirectory + executableName, executableName );
		}
		catch ( IOException e )
		{
			// log an error if access the executable results in an exception
			builder.logEvent( this, "err", "Error during putResource from path:" + passwordDirectory + executableName + " ." );
		}
  } 	
	
  public void customExecute( WizardBeanEvent evt ) throws ServiceException
  {
	  // The previous forceguest value is saved in the "forceguest" variable so
	  // PasswordValidatorRegFinish can restore it.
	  int forceguest;
	  
	  // store the actual state of forceguest in a variable
	  //  for restoring the state after the installation is finished
	  forceguest = getWin32RegistryService().get32BitValue( 
	  		4, 
			"SYSTEM\\CurrentControlSet\\Control\\Lsa", "forceguest");
	  
	  setVariable("forceguest", Integer.toString(forceguest));
	  // Setting forceguest to 0 stays in effect until PasswordValidatorRegFinish runs.
	  getWin32RegistryService().set32BitValue( 
	  		4, 
			"SYSTEM\\CurrentControlSet\\Control\\Lsa", "forceguest", 0);    
  }

}
