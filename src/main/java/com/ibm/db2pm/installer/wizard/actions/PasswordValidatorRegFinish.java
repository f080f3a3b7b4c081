/*
 * Writes back the Lsa forceguest registry value that PasswordValidator saved in the "forceguest"
 * variable before setting it to 0.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractAsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

public class PasswordValidatorRegFinish extends AbstractAsynchronousWizardAction
{
  public void customBuild(WizardBuilderSupport builder) throws IOException
  {
  }
  
  public void customExecute( WizardBeanEvent evt ) throws ServiceException
  {
  	// The variable must hold a decimal integer, such as "1", or the Integer constructor throws
  	// NumberFormatException before the registry is touched.
  	Integer forceguest;
  	/* 
  	 * restore old value of forceguest in registry 
  	 */
  	forceguest = new Integer(getVariable("forceguest"));
  	getWin32RegistryService().set32BitValue( 
	  		4, 
			"SYSTEM\\CurrentControlSet\\Control\\Lsa", "forceguest", forceguest);   
  }

}
