package com.ibm.db2pm.installer.wizard.logger;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/**
 * <p>
 * Logs a header with a trailer line that shows the default log entries
 * after the initialization.
 * </p>
 */
public class DefaultInitLogger extends AbstractWizardAction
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
	public void customBuild (WizardBuilderSupport builder)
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
	public void customExecute (WizardBeanEvent evt) throws ServiceException
	{
		// The header is written first, for every logging context, before any context-specific
		// entry.
		this.getInstallService().logHeader(this.resolveString("$P(displayName)"));

		// Only the exact contexts "Install" and "Uninstall" add entries; any other context logs
		// the header alone.
		if (this.getServices().getWizardLog().getLoggingContext().equals("Install"))
		{
			this.logInstallation();
		}
		else if (this.getServices().getWizardLog().getLoggingContext().equals("Uninstall"))
		{
			this.logUninstallation();
		}
	}

	/**
	 * Logs the installation.
	 * 
	 * @throws ServiceException
	 */
	private void logInstallation() throws ServiceException
	{
		// These properties are read from the product bean at "/product.xml"; a null for "patch" or
		// "installed" makes the unboxing throw.
		String installLocationPath = (String)this.getProductService().getProductBeanProperty("/product.xml", null, "installLocation");
		boolean isPatch = ((Boolean)this.getProductService().getProductBeanProperty("/product.xml", null, "patch")).booleanValue();
		boolean isInstalled = ((Boolean)this.getProductService().getProductBeanProperty("/product.xml", null, "installed")).booleanValue();

		// A patch takes precedence over an update, so a patch applied to an installed product is
		// logged as a patch.
		if (isPatch) 
		{
			this.getInstallService().logEvent("LOG_INIT_PATCH", true);
		}
		else if (isInstalled) 
		{
			this.getInstallService().logEvent("LOG_INIT_UPDATE", true);
		}
		else 
		{
			this.getInstallService().logEvent("LOG_INIT_INSTALL", true);
		}
		
		// This is checked on its own, so an installed product logs the previous location after
		// either the patch or the update entry.
		if (isInstalled) 
		{
			this.getInstallService().logEvent("LOG_INIT_PREVIOUS", new String[] { installLocationPath }, false);
			this.getInstallService().logLine();
		}
		
		this.getInstallService().logSeparator();
	}

	/**
	 * Logs the uninstallation.
	 * 
	 * @throws ServiceException Thrown if a log entry cannot be written.
	 */
	private void logUninstallation() throws ServiceException
	{
		this.getInstallService().logEvent("LOG_INIT_UNINSTALL");
	}
}
