package com.ibm.db2pm.installer.wizard.logger;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/**
 * <p>
 * Logs the selected OS service group properties.
 * </p>
 */
public class ServiceGroupLogger extends AbstractWizardAction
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
		String groupName = this.resolveString( "$V(SERVICE_GROUP)" );
		String groupDescription = this.resolveString( "$V(SERVICE_GROUP_DESC)" );
		// Only the exact lowercase string "true" selects an existing group; any other value,
		// including an unresolved variable, is treated as a new group.
		boolean useExistingGroup = this.resolveString( "$V(SERVICE_GROUP_OPTION_OLD)" ).equals( "true" );
		if ( useExistingGroup )
		{
			this.logOldUserGroup( groupName );
		}
		else
		{
			this.logNewUserGroup( groupName, groupDescription );
		}
	}


	/**
	 * Logs the new user group.
	 * 
	 * @param groupName The group name.
	 * @param groupDescription The group description.
	 * @throws ServiceException Thrown if an entry cannot be written.
	 */
	private void logNewUserGroup( String groupName, String groupDescription ) throws ServiceException
	{
		// A new group logs its name and description as a block that ends in a blank line and a
		// separator; an existing group logs one entry with its name.
		this.getInstallService().logEvent( "LOG_SERVICE_GROUP_NEW", true );
		this.getInstallService().logEvent( "LOG_SERVICE_GROUP_NAME", new String[] { groupName }, false );
		this.getInstallService().logEvent( "LOG_SERVICE_GROUP_DESC", new String[] { groupDescription }, false );
		this.getInstallService().logLine();
		this.getInstallService().logSeparator();
	}


	/**
	 * Logs the use of an existing user group.
	 * 
	 * @param groupName The group name.
	 * @throws ServiceException Thrown if an entry cannot be written.
	 */
	private void logOldUserGroup( String groupName ) throws ServiceException
	{
		this.getInstallService().logEvent( "LOG_SERVICE_GROUP", new String[] { groupName } );
	}
}
