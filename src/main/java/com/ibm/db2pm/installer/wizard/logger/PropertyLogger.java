package com.ibm.db2pm.installer.wizard.logger;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/**
 * <p>
 * Logs the value of a wizard property.
 * </p>
 * <p>
 * The property is specified using the <code>$$V($$)</code> variable
 * resolver syntax so that also properties of custom panels can be
 * resolved and logged.
 * </p>
 */
public class PropertyLogger extends AbstractWizardAction
{
	/* Attributes
	 ***********************************************************************************************/

	/**
	 * Specifies the property that will be logged. The value of this
	 * property will be resolved and logged using the
	 * <code>$$V($$)</code> syntax.
	 */
	private String property;
	
	/** Specifies the display name of the property. */
	private String propertyDisplayName;
	
	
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
		// The configured expression is kept, so a later run resolves it again.
		// The entry is the display name, a colon and the value; a display name that was never set
		// shows as "null".
		this.getInstallService().logEvent(this.propertyDisplayName + ": " + this.resolveString(this.property));
	}

	
	/* Communication
	 ***********************************************************************************************/

	/**
	 * Returns the <code>property</code>. This attribute specifies the
	 * property that will be logged. The value of this property will be
	 * resolved and logged using the <code>$$V($$)</code> syntax.
	 * 
	 * @return The <code>property</code> attribute.
	 */
	public String getProperty()
	{
		return this.property;
	}

	/**
	 * Sets the <code>property</code>. This attribute specifies the
	 * property that will be logged. The value of this property will be
	 * resolved and logged using the <code>$$V($$)</code> syntax.
	 * 
	 * @param newProperty The new value.
	 */
	public void setProperty(String newProperty)
	{
		this.property = newProperty;
	}


	/**
	 * Returns the <code>propertyDisplayName</code>. This attribute
	 * specifies the display name of the property.
	 * 
	 * @return The <code>propertyDisplayName</code> attribute.
	 */
	public String getPropertyDisplayName()
	{
		return this.propertyDisplayName;
	}


	/**
	 * Sets the <code>propertyDisplayName</code>. This attribute
	 * specifies the display name of the property.
	 * 
	 * @param newPropertyDisplayName The new value.
	 */
	public void setPropertyDisplayName(String newPropertyDisplayName)
	{
		this.propertyDisplayName = newPropertyDisplayName;
	}
}
