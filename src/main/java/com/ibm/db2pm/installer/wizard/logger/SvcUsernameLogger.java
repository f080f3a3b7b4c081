package com.ibm.db2pm.installer.wizard.logger;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/**
 * <p>
 * Logs the service user name.
 * </p>
 */
public class SvcUsernameLogger extends AbstractWizardAction
{
	/* Customization points
	 ***********************************************************************************************/
	
	/**
	 * Enables advanced customizations of the setup wizard during build.
	 * Developers can perform advanced manipulations on the builder 
	 * environment to enable extra customizations.
	 * 
	 * @param builder Allows extra capabilities of the wizard builder to
	 * be used when altering the setup.
	 */
	public void customBuild( WizardBuilderSupport builder )
	{
	}


	/**
	 * Executes the bean and should be used to place any code that the 
	 * the bean executes. This method is used by the visual wizard
	 * development environment in conjunction with the customProperties panel.
	 * 
	 * @param evt The event passed to this bean at execution time. You can
	 * send notification messages to the wizard by throwing a log event.
	 * 
	 * @exception ServiceException Any major problems that occur while
	 * using product, registry, file, and other product-engine services
	 * should be logged by throwing a <code>ServiceException</code>.
	 */
	public void customExecute( WizardBeanEvent evt ) throws ServiceException
	{
		// The value is taken from the SERVICE_USER wizard variable at the time this action runs,
		// so it must be set by an earlier panel.
		String username = this.resolveString( "$V(SERVICE_USER)" );
		this.getInstallService().logEvent( "LOG_SERVICE_USER", new String[] { username } );
	}
}
