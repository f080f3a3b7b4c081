/*
 * Bundles a build information file into the installer at build time. At install time on Windows,
 * it reads the build level and release from that bundled copy and writes the product's uninstall
 * entry to the registry. customBuild must have stored the file before customExecute can find it,
 * because both look it up under the same bare file name. The string fields are wizard-set
 * expressions that customExecute resolves in place before use, and displayVersion is extended with
 * the build data before it is written.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.util.FileUtils;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class WindowsSupportInfo extends AbstractWizardAction
{
	/**
	 * Each field starts as the empty string and holds an unresolved expression until customExecute
	 * overwrites it with its resolved value.
	 */
	protected String displayVersion = "";
	protected String publisher = "";
	protected String helpLink = "";
	protected String readmeLink = "";
	/**
	 * Path of the build information file; only its last name part serves as the resource key.
	 */
	protected String buildInfoFileName = "";
	protected String projectUUID = "";


	public void customBuild(WizardBuilderSupport builder) throws IOException
	{
		if (this.currentOS() == WINDOWS)
		{
			// The field keeps its expression here, and a missing file throws, so the build fails
			// instead of bundling nothing.
			File			infoFile = new File(this.resolveString(this.buildInfoFileName));
	
			if (!infoFile.exists()) throw new FileNotFoundException("Cannot find the build information file: " + infoFile.getAbsolutePath());
			// Stored under the name without directories, which is the key customExecute later
			// passes to getResource.
			builder.putResource(infoFile.getAbsolutePath(), infoFile.getName());
		}
	}


	public void customExecute(WizardBeanEvent event) throws ServiceException
	{
		// Both custom methods do their work only when currentOS() returns WINDOWS and do nothing on any
		// other value.
		if (this.currentOS() == WINDOWS)
		{
			String			buildLevel;
			String			buildRelease;
			
			buildLevel = buildRelease = "";			
			// From here on the fields hold resolved values, so the getters return them, and the
			// file name is resolved a second time below.
			this.buildInfoFileName = this.resolveString(this.buildInfoFileName);
			this.projectUUID = this.resolveString(this.projectUUID);
			this.displayVersion = this.resolveString(this.displayVersion);
			this.publisher = this.resolveString(this.publisher);
			this.helpLink = this.resolveString(this.helpLink);
			this.readmeLink = this.resolveString(this.readmeLink);
			
			try
			{
				File					targetInfoFile;
				File					infoFile;
				BufferedReader	reader;
				String				line;
				
				infoFile = new File(this.resolveString(this.buildInfoFileName));
				// The bundled resource is copied to a temporary file, which is then read line by
				// line.
				targetInfoFile = new File(FileUtils.createTempFile(this.getResource(infoFile.getName())));
				reader = new BufferedReader(new FileReader(targetInfoFile));
				while((line = reader.readLine()) != null)
				{
					// Keys may have leading blanks but no blank before the '='; a later matching
					// line overwrites an earlier one, so " buildlevel=20A " gives "20A".
					if (line.trim().startsWith("buildlevel="))
					{
						buildLevel = line.substring(line.indexOf("=")+1).trim();
					}
					if (line.trim().startsWith("buildrelease="))
					{
						buildRelease = line.substring(line.indexOf("=")+1).trim();
					}
				}
			}
			catch(IOException io)
			{
				// build level and release stay empty if the build information cannot be read
			}
			// uninstall entry of the product in the Windows registry
			String sSubKey = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + this.projectUUID;
			// For displayVersion "3.1", level "20A" and release "R2" this yields "3.1 20A, R2"; if
			// the file could not be read it yields "3.1 , ".
			this.displayVersion += " "+buildLevel+", " + buildRelease;
            // The four values share one subkey, built from projectUUID after it was resolved
            // above.
            this.getWin32RegistryService().setStringValue( 4, sSubKey, "DisplayVersion", true, this.displayVersion );
            this.getWin32RegistryService().setStringValue( 4, sSubKey, "Publisher", true, this.publisher );
            this.getWin32RegistryService().setStringValue( 4, sSubKey, "HelpLink", true, this.helpLink );
			this.getWin32RegistryService().setStringValue( 4, sSubKey, "Readme", true, this.readmeLink );
		}
	}

	/**
	 * @return Returns the displayVersion.
	 */
	public String getDisplayVersion()
	{
		return this.displayVersion;
	}

	/**
	 * @param displayVersion The displayVersion to set.
	 */
	public void setDisplayVersion( String displayVersion )
	{
		this.displayVersion = displayVersion;
	}

	/**
	 * @return Returns the helpLink.
	 */
	public String getHelpLink()
	{
		return this.helpLink;
	}

	/**
	 * @param helpLink The helpLink to set.
	 */
	public void setHelpLink( String helpLink )
	{
		this.helpLink = helpLink;
	}

	/**
	 * @return Returns the publisher.
	 */
	public String getPublisher()
	{
		return this.publisher;
	}

	/**
	 * @param publisher The publisher to set.
	 */
	public void setPublisher( String publisher )
	{
		this.publisher = publisher;
	}
	
	
	public String getReadmeLink()
	{
		return this.readmeLink;
	}


	public void setReadmeLink( String readmeLink )
	{
		this.readmeLink = readmeLink;
	}


	public String getBuildInfoFileName()
	{
		return this.buildInfoFileName;
	}

	public void setBuildInfoFileName( String buildInfoFileName )
	{
		this.buildInfoFileName = buildInfoFileName;
	}
	

	public String getProjectUUID()
	{
		return this.projectUUID;
	}

	public void setProjectUUID( String projectUUID )
	{
		this.projectUUID = projectUUID;
	}
}
