package com.ibm.db2pm.installer.wizard.logger;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.util.Enumeration;

/**
 * <p>
 * Logs the default information about the installation/uninstallation
 * wizard during wizard flow.
 * </p>
 */
public class DefaultWizardLogger extends AbstractWizardAction
{
	/* Attributes - Dialog bean IDs
	 ***********************************************************************************************/

	/** Specifies the ID of the destination dialog bean. */
	private String destinationDialogBeanId = "Destination";
	
	/** Specifies the ID of the license dialog bean. */
	private String licenseDialogBeanId = "License";
	
	/** Specifies the ID of the pre-install summary dialog bean. */
	private String preInstallSummaryDialogBeanId = "PreInstallSummary";
	
	/** Specifies the ID of the post-install summary dialog bean. */
	private String postInstallSummaryDialogBeanId = "PostInstallSummary";
	
	/** Specifies the ID of the pre-uninstall summary dialog bean. */
	private String preUninstallSummaryDialogBeanId = "PreUninstallSummary";
	
	/** Specifies the ID of the post-uninstall summary dialog bean. */
	private String postUninstallSummaryDialogBeanId = "PostUninstallSummary";
	
	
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
		/* Construct log entry for previous wizard panel. */
		String beforeBeanId = evt.getWizard().getWizardTree().getPreviousSibling( this ).getBeanId();
		// The checks are independent rather than else-if, so if IDs overlap, every matching entry
		// is logged. The IDs are compared after trimming, so surrounding blanks in the configured
		// IDs do not matter.
		if ( beforeBeanId.trim().equals( this.destinationDialogBeanId.trim() ) )
		{
			this.logAfterDestinationDialog();
		}
		if ( beforeBeanId.trim().equals( this.licenseDialogBeanId.trim() ) )
		{
			this.logAfterLicenseDialog();
		}
		if ( beforeBeanId.trim().equals( this.preInstallSummaryDialogBeanId.trim() ) )
		{
			this.logAfterPreInstallSummaryDialog();
		}
		if ( beforeBeanId.trim().equals( this.postInstallSummaryDialogBeanId.trim() ) )
		{
			this.logAfterPostInstallSummaryDialog();
		}
		if ( beforeBeanId.trim().equals( this.preUninstallSummaryDialogBeanId.trim() ) )
		{
			this.logAfterPreUninstallSummaryDialog();
		}
		if ( beforeBeanId.trim().equals( this.postUninstallSummaryDialogBeanId.trim() ) )
		{
			this.logAfterPostUninstallSummaryDialog();
		}
	}


	/**
	 * Logs the entries after the destination dialog.
	 * 
	 * @throws ServiceException Thrown if an entry cannot be written.
	 */
	private void logAfterDestinationDialog() throws ServiceException
	{
		/* log destination path */
		String destination = (String) this.getProductService().getProductBeanProperty( "/product.xml", null, "absoluteInstallLocation" );
		this.getInstallService().logEvent( "LOG_WIZARD_DESTINATION", new String[] { destination } );
	}


	/**
	 * Logs the entries after the license dialog.
	 * 
	 * @throws ServiceException Thrown if an entry cannot be written.
	 */
	private void logAfterLicenseDialog() throws ServiceException
	{
		this.getInstallService().logEvent( "LOG_WIZARD_LICENSE" );
	}


	/**
	 * Logs the entries after the pre-install summary dialog.
	 * 
	 * @throws ServiceException Thrown if an entry cannot be written.
	 */
	private void logAfterPreInstallSummaryDialog() throws ServiceException
	{
		/* Log size */
		this.getInstallService().logEvent( "LOG_WIZARD_PREINSTALL", true );
		this.getInstallService().logEvent( "LOG_WIZARD_PREINSTALL_SIZE", new String[] { this.getSize() }, false );
		this.getInstallService().logLine();

		/* Log selected features */
		this.getInstallService().logEvent( "LOG_WIZARD_PREINSTALL_FEATURES", false );
		this.getInstallService().logLine();
		this.logFeatures();

		this.getInstallService().logLine();
		this.getInstallService().logSeparator();
	}


	/**
	 * Logs the entries after the pre-uninstall summary dialog.
	 * 
	 * @throws ServiceException Thrown if an entry cannot be written.
	 */
	private void logAfterPreUninstallSummaryDialog() throws ServiceException
	{
		/* Log selected features */
		this.getInstallService().logEvent( "LOG_WIZARD_PREUNINSTALL", true );
		this.getInstallService().logEvent( "LOG_WIZARD_PREUNINSTALL_FEATURES", false );
		this.getInstallService().logLine();
		this.logFeatures();

		this.getInstallService().logLine();
		this.getInstallService().logSeparator();
	}


	private void logFeatures() throws ServiceException
	{
		ProductTree tree = this.getProductService().getSoftwareObjectTree( "/product.xml", new String[] { "displayName", "active" } );
		this.logFeatures( tree, tree.getRoot(), 0 );
	}


	/**
	 * Walks the product tree depth first and logs only active features. An inactive feature or a
	 * bean of another type hides its whole subtree.
	 */
	private void logFeatures( ProductTree tree, ProductBean node, int level ) throws ServiceException
	{
		/* Get all child beans from the current parent node */
		Enumeration treeNodeEnum = tree.children( node );
		while ( treeNodeEnum.hasMoreElements() )
		{
			ProductBean currentNode = (ProductBean) treeNodeEnum.nextElement();
			if ( currentNode.isActive() && currentNode instanceof ProductFeature )
			{
				/* Indent current node */
				String nodeName = "";
				// Each level adds two spaces of indent; for example, a level 2 feature is logged
				// as "    - Name".
				for ( int i = 0; i < level * 2; ++i )
				{
					nodeName += " ";
				}
				nodeName += "- " + this.resolveString( currentNode.getDisplayName() ); // log the prefix and the feature name
				this.getInstallService().logLine( nodeName );
				this.logFeatures( tree, currentNode, level + 1 );
			}
		}
	}


	private String getSize() throws ServiceException
	{
		String result = "";
		/* required size in whole KB */
		double size = this.getProductService().getRequiredBytes( "/product.xml", null ).getTotalBytes() / 1024l;
		// From 1024 KB up, the size is shown in MB with one decimal digit, cut off rather than
		// rounded; for example, 1536 KB gives "1.5 MB".
		if ( size >= 1024d )
		{
			String value = String.valueOf( size / 1024 );
			// This relies on String.valueOf giving a '.' and at least one digit after it, which
			// holds for these magnitudes but not for very large values shown in exponent form.
			result = value.substring( 0, value.indexOf( '.' ) + 2 ) + " MB";
		}
		else
		{
			String value = String.valueOf( size );
			// Below 1024 KB, the fraction is dropped; for example, 512.0 gives "512 KB".
			result = value.substring( 0, value.indexOf( '.' ) ) + " KB";
		}
		return result;
	}


	/**
	 * Logs the entries after the post-install summary dialog.
	 * 
	 * @throws ServiceException Thrown if an entry cannot be written.
	 */
	private void logAfterPostInstallSummaryDialog() throws ServiceException
	{
		Object messageProperty = this.getProductService().getProductSummary( "/product.xml", 2, "text" ).getProperty( "summary.msg" );
		// Failure is detected by comparing the summary message with the localized failure text, so
		// both must come from the same locale and resource.
		if ( messageProperty.equals( this.localizeString( "PureJavaProductServiceImpl.installationFailed", "com.installshield.product.i18n.ProductResources" ) ) )
		{
			this.getInstallService().logEvent( "LOG_WIZARD_POSTINSTALL_FAILED" );
		}
		else
		{
			this.getInstallService().logEvent( "LOG_WIZARD_POSTINSTALL" );
		}
	}


	/**
	 * Logs the entries after the post-uninstall summary dialog.
	 * 
	 * @throws ServiceException Thrown if an entry cannot be written.
	 */
	private void logAfterPostUninstallSummaryDialog() throws ServiceException
	{
		Object messageProperty = this.getProductService().getProductSummary( "/product.xml", 4, "text" ).getProperty( "summary.msg" );
		if ( messageProperty.equals( this.localizeString( "PureJavaProductServiceImpl.uninstallationFailed", "com.installshield.product.i18n.ProductResources" ) ) )
		{
			this.getInstallService().logEvent( "LOG_WIZARD_POSTUNINSTALL_FAILED" );
		}
		else
		{
			this.getInstallService().logEvent( "LOG_WIZARD_POSTUNINSTALL" );
		}
	}


	/**
	 * Returns the <code>destinationDialogBeanId</code>. This attribute
	 * identifies the destination dialog bean.
	 * 
	 * @return The <code>destinationDialogBeanId</code> attribute.
	 */
	public String getDestinationDialogBeanId()
	{
		return this.destinationDialogBeanId;
	}


	/**
	 * Sets the <code>destinationDialogBeanId</code>. This attribute
	 * identifies the destination dialog bean.
	 * 
	 * @param newDestinationDialogBeanId The new value.
	 */
	public void setDestinationDialogBeanId( String newDestinationDialogBeanId )
	{
		this.destinationDialogBeanId = newDestinationDialogBeanId;
	}


	/**
	 * Returns the <code>licenseDialogBeanId</code>. This attribute
	 * identifies the license dialog bean.
	 * 
	 * @return The <code>licenseDialogBeanId</code> attribute.
	 */
	public String getLicenseDialogBeanId()
	{
		return this.licenseDialogBeanId;
	}


	/**
	 * Sets the <code>licenseDialogBeanId</code>. This attribute
	 * identifies the license dialog bean.
	 * 
	 * @param newLicenseDialogBeanId The new value.
	 */
	public void setLicenseDialogBeanId( String newLicenseDialogBeanId )
	{
		this.licenseDialogBeanId = newLicenseDialogBeanId;
	}


	/**
	 * Returns the <code>postInstallSummaryDialogBeanId</code>. This
	 * attribute identifies the post install summary dialog bean.
	 * 
	 * @return The <code>postInstallSummaryDialogBeanId</code> attribute.
	 */
	public String getPostInstallSummaryDialogBeanId()
	{
		return this.postInstallSummaryDialogBeanId;
	}


	/**
	 * Sets the <code>postInstallSummaryDialogBeanId</code>. This
	 * attribute identifies the post install summary dialog bean.
	 * 
	 * @param newPostInstallSummaryDialogBeanId The new value.
	 */
	public void setPostInstallSummaryDialogBeanId( String newPostInstallSummaryDialogBeanId )
	{
		this.postInstallSummaryDialogBeanId = newPostInstallSummaryDialogBeanId;
	}


	/**
	 * Returns the <code>postUninstallSummaryDialogBeanId</code>. This
	 * attribute identifies the post uninstall summary dialog bean.
	 * 
	 * @return The <code>postUninstallSummaryDialogBeanId</code>
	 *         attribute.
	 */
	public String getPostUninstallSummaryDialogBeanId()
	{
		return this.postUninstallSummaryDialogBeanId;
	}


	/**
	 * Sets the <code>postUninstallSummaryDialogBeanId</code>. This
	 * attribute identifies the post uninstall summary dialog bean.
	 * 
	 * @param newPostUninstallSummaryDialogBeanId The new value.
	 */
	public void setPostUninstallSummaryDialogBeanId( String newPostUninstallSummaryDialogBeanId )
	{
		this.postUninstallSummaryDialogBeanId = newPostUninstallSummaryDialogBeanId;
	}


	/**
	 * Returns the <code>preInstallSummaryDialogBeanId</code>. This
	 * attribute identifies the pre install summary dialog bean.
	 * 
	 * @return The <code>preInstallSummaryDialogBeanId</code> attribute.
	 */
	public String getPreInstallSummaryDialogBeanId()
	{
		return this.preInstallSummaryDialogBeanId;
	}


	/**
	 * Sets the <code>preInstallSummaryDialogBeanId</code>. This
	 * attribute identifies the pre install summary dialog bean.
	 * 
	 * @param newPreInstallSummaryDialogBeanId The new value.
	 */
	public void setPreInstallSummaryDialogBeanId( String newPreInstallSummaryDialogBeanId )
	{
		this.preInstallSummaryDialogBeanId = newPreInstallSummaryDialogBeanId;
	}


	/**
	 * Returns the <code>preUninstallSummaryDialogBeanId</code>. This
	 * attribute identifies the pre uninstall summary dialog bean.
	 * 
	 * @return The <code>preUninstallSummaryDialogBeanId</code>
	 *         attribute.
	 */
	public String getPreUninstallSummaryDialogBeanId()
	{
		return this.preUninstallSummaryDialogBeanId;
	}


	/**
	 * Sets the <code>preUninstallSummaryDialogBeanId</code>. This
	 * attribute identifies the pre uninstall summary dialog bean.
	 * 
	 * @param newPreUninstallSummaryDialogBeanId The new value.
	 */
	public void setPreUninstallSummaryDialogBeanId( String newPreUninstallSummaryDialogBeanId )
	{
		this.preUninstallSummaryDialogBeanId = newPreUninstallSummaryDialogBeanId;
	}
}
