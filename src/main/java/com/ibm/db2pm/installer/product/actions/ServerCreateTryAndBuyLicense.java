/*
 * Creates a try-and-buy node-locked license by running a license maker program from the install's
 * bin directory and checking that the license file appears. customInstall first turns every
 * relative file name field into a full path under licenseLocation. On Windows it then runs the
 * .exe directly; elsewhere it writes a Bourne shell wrapper that puts the bin directory on the
 * shared library search paths and calls the maker, and runs that wrapper. Afterwards the source
 * file and the makers are removed only when the matching flags are set. customUninstall removes
 * the license file when its flag allows, and the Unix wrapper script.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.util.CommandUtils;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

public class ServerCreateTryAndBuyLicense extends AbstractProductAction
{
	
	/**
	 * The default names are relative: licenseLocation to the install location, the others to
	 * licenseLocation. customInstall and customUninstall overwrite these fields with the combined
	 * absolute paths, so afterwards the getters return full paths.
	 */
	private String 	        licenseLocation, 
							            licenseFile, 
							            licenseSourceFile, 
							            licenseMakerOnUnix,
							            licenseScriptOnUnix, 
							            licenseMakerOnWindows;
  
	/**
	 * By default the license source and maker files are kept after install, and the license file
	 * is removed on uninstall.
	 */
	private boolean         deleteLicenseSourceFile,
                          deleteLicenseMaker,
                          deleteLicenseFileOnUninstall;

	public ServerCreateTryAndBuyLicense()
  {
	  licenseLocation = "bin/";
	  licenseFile 			= "nodelock";
	  licenseSourceFile = "trybuy";

	  licenseMakerOnUnix 		= "db2pelic";
	  licenseScriptOnUnix 	= "db2pelic.sh";
	  licenseMakerOnWindows = "db2pelic.exe";

    deleteLicenseSourceFile       = false;
    deleteLicenseMaker            = false;
    deleteLicenseFileOnUninstall  = true;
  }

  public void customBuild(ProductBuilderSupport builderSupport) throws IOException
  {
    //dummy method, because nothing is to do here.
  }
  
  public void customInstall(ProductActionSupport actionSupport) throws ProductException, ServiceException
  {
  	
		// licenseLocation must be resolved first, because each of the following lines joins its
		// name onto it. For example, with defaults and an install location of /opt/pe, licenseFile
		// becomes nodelock inside /opt/pe/bin.
		licenseLocation       = getFileService().createFileName(resolveString("$P(absoluteInstallLocation)"), licenseLocation);
    licenseFile 		= getFileService().createFileName(licenseLocation, licenseFile);
    licenseSourceFile = getFileService().createFileName(licenseLocation, licenseSourceFile);

    licenseMakerOnWindows = getFileService().createFileName(licenseLocation, licenseMakerOnWindows);
    licenseMakerOnUnix 		= getFileService().createFileName(licenseLocation, licenseMakerOnUnix);
    licenseScriptOnUnix 	= getFileService().createFileName(licenseLocation, licenseScriptOnUnix);

		// makeShellScript has to run after the paths above are absolute, since the script embeds
		// licenseLocation and licenseMakerOnUnix. On Unix the script, not the maker, is what gets
		// executed.
		if(currentOS() == AbstractProductAction.OS_WINDOWS)
	    makeLicense(licenseMakerOnWindows);
		else
		{
		  makeShellScript();
		  makeLicense(licenseScriptOnUnix);
			
		}
		
		// now remove the files
		if (deleteLicenseSourceFile && getFileService().fileExists(licenseSourceFile))
      getFileService().deleteFile(licenseSourceFile);

    // All three maker files are checked whatever the OS, so each one present in the bin directory
    // is removed when the flag is set.
    if (deleteLicenseMaker)
    {
      if (getFileService().fileExists(licenseMakerOnWindows))
        getFileService().deleteFile(licenseMakerOnWindows);

      if (getFileService().fileExists(licenseMakerOnUnix))
        getFileService().deleteFile(licenseMakerOnUnix);

      if (getFileService().fileExists(licenseScriptOnUnix))
        getFileService().deleteFile(licenseScriptOnUnix);
    }

  }
  
  public void customReplace(ProductAction oldProduct, ProductActionSupport actionSupport) 
  {
    //dummy method, because nothing is to do here.
  }
  
  public void customUninstall(ProductActionSupport actionSupport) throws ProductException, ServiceException
  {
  	// The files are looked up where customInstall puts them, under licenseLocation.
  	licenseLocation = getFileService().createFileName(resolveString("$P(absoluteInstallLocation)"), licenseLocation);
  	licenseFile = getFileService().createFileName(licenseLocation, licenseFile);

    if (deleteLicenseFileOnUninstall && getFileService().fileExists(licenseFile))
		  getFileService().deleteFile(licenseFile);

    // The wrapper script is removed whenever it exists, independent of
    // deleteLicenseFileOnUninstall and deleteLicenseMaker.
    licenseScriptOnUnix = getFileService().createFileName(licenseLocation, licenseScriptOnUnix);
    if (getFileService().fileExists(licenseScriptOnUnix))
      getFileService().deleteFile(licenseScriptOnUnix);

  }
  
  /**
   * Runs the given program with no arguments, and any exception from the call becomes
   * ProductException 200. The exit code is not inspected: success is judged only by licenseFile
   * existing afterwards, otherwise ProductException 601. licenseFile must already hold the
   * absolute path set in customInstall.
   */
  private void makeLicense(String strLicenseFile) throws ServiceException, ProductException
  {
    
    try{
    	CommandUtils.executeCommand(strLicenseFile, null);
    }
    catch(Exception e) {
      throw new ProductException(200);
    }

    if(!getFileService().fileExists(licenseFile))
    	throw new ProductException(601);

  }
  
  private void makeShellScript() throws ServiceException
  {
    // The header lines are plain shell comments. The variable lines prepend licenseLocation to
    // LIBPATH, LD_LIBRARY_PATH and SHLIB_PATH, the library search paths on AIX, Linux or Solaris,
    // and HP-UX, so the maker finds shared libraries stored beside it. The last line runs the
    // maker by its absolute path.
    String strCommands[] = {"#!/bin/sh",
                        "############################################################################",
    										"#   Licensed Materials - Property of Example Vendor                        #",
			  										"#   5724-F89\t 5724-F90                                                  #",
			  										"#   (c) Copyright Example Vendor 2004.                                     #",
			  										"#   All rights reserved.                                                   #",
			  										"#                                                                          #",
			  										"#  US Government Users Restricted Rights - Use, duplication or             #",
			  										"#  disclosure restricted by GSA ADP Schedule Contract with                 #",
			  										"#  Example Vendor.                                                         #",
			  										"############################################################################",
			  										"#",
			  										"# Filename      : " + licenseScriptOnUnix,
			  										"# Type          : sh (Bourne shell)",
			  										"# Function      : script to create try & buy license",
			  										"#",
			  										"############################################################################",
			  										"",
			  										"LIBPATH=" + licenseLocation + ":$LIBPATH",
                  	"LD_LIBRARY_PATH=" + licenseLocation + ":$LD_LIBRARY_PATH",
			  										"SHLIB_PATH=" + licenseLocation + ":$SHLIB_PATH",
			  										"export LIBPATH",
			  										"export LD_LIBRARY_PATH",
			  										"export SHLIB_PATH",
                    "",
                    licenseMakerOnUnix};

    getFileService().createAsciiFile(licenseScriptOnUnix, strCommands);
    // The script must be executable because makeLicense runs it directly as a command, not through
    // sh.
    getFileService().setFileExecutable(licenseScriptOnUnix);

  }

	/**
	 * @return Returns the deleteLicenseFileOnUninstall.
	 */
	public boolean isDeleteLicenseFileOnUninstall()
	{
		return deleteLicenseFileOnUninstall;
	}
  /**
   * @param deleteLicenseFileOnUninstall The deleteLicenseFileOnUninstall to set.
   */
  public void setDeleteLicenseFileOnUninstall(boolean deleteLicenseFileOnUninstall)
  {
    this.deleteLicenseFileOnUninstall = deleteLicenseFileOnUninstall;
  }
  /**
   * @return Returns the deleteLicenseMaker.
   */
  public boolean isDeleteLicenseMaker()
  {
    return deleteLicenseMaker;
  }
  /**
   * @param deleteLicenseMaker The deleteLicenseMaker to set.
   */
  public void setDeleteLicenseMaker(boolean deleteLicenseMaker)
  {
    this.deleteLicenseMaker = deleteLicenseMaker;
  }
	/**
	 * @return Returns the deleteLicenseSourceFile.
	 */
	public boolean isDeleteLicenseSourceFile()
	{
		return deleteLicenseSourceFile;
	}
	/**
	 * @param deleteLicenseSourceFile The deleteLicenseSourceFile to set.
	 */
	public void setDeleteLicenseSourceFile(boolean deleteLicenseSourceFile)
	{
		this.deleteLicenseSourceFile = deleteLicenseSourceFile;
	}
	/**
	 * @return Returns the licenseFile.
	 */
	public String getLicenseFile()
	{
		return licenseFile;
	}
	/**
	 * @param licenseFile The licenseFile to set.
	 */
	public void setLicenseFile(String licenseFile)
	{
		this.licenseFile = licenseFile;
	}
	/**
	 * @return Returns the licenseLocation.
	 */
	public String getLicenseLocation()
	{
		return licenseLocation;
	}
	/**
	 * @param licenseLocation The licenseLocation to set.
	 */
	public void setLicenseLocation(String licenseLocation)
	{
		this.licenseLocation = licenseLocation;
	}
	/**
	 * @return Returns the licenseMakerOnUnix.
	 */
	public String getLicenseMakerOnUnix()
	{
		return licenseMakerOnUnix;
	}
	/**
	 * @param licenseMakerOnUnix The licenseMakerOnUnix to set.
	 */
	public void setLicenseMakerOnUnix(String licenseMakerOnUnix)
	{
		this.licenseMakerOnUnix = licenseMakerOnUnix;
	}
	/**
	 * @return Returns the licenseMakerOnWindows.
	 */
	public String getLicenseMakerOnWindows()
	{
		return licenseMakerOnWindows;
	}
	/**
	 * @param licenseMakerOnWindows The licenseMakerOnWindows to set.
	 */
	public void setLicenseMakerOnWindows(String licenseMakerOnWindows)
	{
		this.licenseMakerOnWindows = licenseMakerOnWindows;
	}
	/**
	 * @return Returns the licenseScriptOnUnix.
	 */
	public String getLicenseScriptOnUnix()
	{
		return licenseScriptOnUnix;
	}
	/**
	 * @param licenseScriptOnUnix The licenseScriptOnUnix to set.
	 */
	public void setLicenseScriptOnUnix(String licenseScriptOnUnix)
	{
		this.licenseScriptOnUnix = licenseScriptOnUnix;
	}
	/**
	 * @return Returns the licenseSourceFile.
	 */
	public String getLicenseSourceFile()
	{
		return licenseSourceFile;
	}
	/**
	 * @param licenseSourceFile The licenseSourceFile to set.
	 */
	public void setLicenseSourceFile(String licenseSourceFile)
	{
		this.licenseSourceFile = licenseSourceFile;
	}
}
