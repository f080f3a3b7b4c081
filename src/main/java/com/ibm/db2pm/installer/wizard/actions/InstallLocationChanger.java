package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.PrintStream;

/**
 * Wizard action that picks the install directory and writes it to IS_DESTINATION; the per-platform
 * locations and the overwrite flag are bean properties set through the accessors below.
 */
public class InstallLocationChanger extends AbstractWizardAction {

	/**
	 *  This method requires no action at build-time.
	 */
	public void customBuild(WizardBuilderSupport support) {
	}

	/**
	 *  This method sets the installation location as we reasonably believe it should be.  The install location
	 *  is set by the "IS_DESTINATION" variable.
	 */
	public void customExecute(WizardBeanEvent event) throws ServiceException {
		setProductInstallLocation();
	}	

	/**
	 * Dumps each configured platform location and the resolved product install location, resolving
	 * every string the same way execute does.
	 */
	public void print(PrintStream out) {
		out.println("========================================================================");
		out.println("Install Location Settings:");
		out.println("========================================================================");
		out.println();
		out.println("Install Location on AIX:     " + resolveString(installLocationOnAIX));
		out.println("Install Location on HPUX:    " + resolveString(installLocationOnHPUX));
		out.println("Install Location on Linux:   " + resolveString(installLocationOnLinux));
		out.println("Install Location on pLinux:  " + resolveString(installLocationOnPLinux));
		out.println("Install Location on zLinux:  " + resolveString(installLocationOnZLinux));
		out.println("Install Location on Solaris: " + resolveString(installLocationOnSolaris));
		out.println("Install Location on Windows: " + resolveString(installLocationOnWindows));
		out.println();
		out.println("------------------------------------------------------------------------");
		out.println();
		out.println("Install Location:            " + resolveString("$P(installLocation)"));
		out.println("Absolute Install Location:   " + resolveString("$P(absoluteInstallLocation)"));
		out.println();
		out.println("========================================================================");
	}
	
	/**
	 *  This method sets the product installation location, in a reasonable way.  Specifically, we look
	 *  for and use:   1 - any previous install location we find,  2 - any location we find for the
	 *  platform we're installing on, if possible.
	 */
	private void setProductInstallLocation() throws ServiceException {
		
		/**
		 *  If we haven't already set it, look for, and use, any pre-existing version that's installed.
		 */
		String installLocation = resolveString("$P(installLocation)");
		// resolveString can give null, blank or the literal text "null" for an unset property, so
		// all three count as "not set yet".
		if(installLocation == null || installLocation.trim().length() == 0 || installLocation.equals("null")) {
			// A location from an earlier install is used only when the product has no location of
			// its own.
			installLocation = getOldVersionInstallLocation();
			if(installLocation != null && installLocation.trim().length() > 0 && !installLocation.equals("null")) {
				// Applied at once, so it stands even when the platform switch below is skipped.
				setVariable("IS_DESTINATION", installLocation);
			}
		}

		/**
		 * If we haven't already set it, set the install location from the platform setting,
		 * unless we've been told to always overwrite.
		 */
		if(installLocation == null || installLocation.trim().length() == 0 || installLocation.equals("null") || overwritePreviousInstallLocation) {
			switch(currentOS()) {

				case AIX:
					// $PATH(...) resolves the configured value as a path for the current platform;
					// an empty setting yields whatever resolveString gives for "$PATH()".
					installLocation = resolveString("$PATH(" + installLocationOnAIX + ")");
					break;
				case HPUX:
					installLocation = resolveString("$PATH(" + installLocationOnHPUX + ")");
					break;
				case LINUX:
					installLocation = resolveString("$PATH(" + installLocationOnLinux + ")");
					break;
				case PLINUX:
					installLocation = resolveString("$PATH(" + installLocationOnPLinux + ")");
					break;
				case ZLINUX:
					installLocation = resolveString("$PATH(" + installLocationOnZLinux + ")");
					break;
				case SUNOS:
					installLocation = resolveString("$PATH(" + installLocationOnSolaris + ")");
					break;
				case WINDOWS:
					installLocation = resolveString("$PATH(" + installLocationOnWindows + ")");
					break;

				// An unknown platform leaves installLocation unchanged, but IS_DESTINATION is
				// still written below, possibly with null.
				default:
					// ... any other platform keeps the location found so far.
				break;
			}
			// Reached when no location was found or the overwrite flag is on; with the flag on,
			// this replaces any location from an earlier install.
			setVariable("IS_DESTINATION", installLocation);
		}
	}
	
	/**
	 *  This method will search for any/all previous installs of the product and will use the install location of
	 *  the first of them that has one.
	 */
	private String getOldVersionInstallLocation() {
		// Prior installs are numbered from 1 with no gaps: GUID_1_DEINSTALL, GUID_2_DEINSTALL and
		// so on.
		int counter = 1;
		String guid_deinstall = null;
		String guid_install_location = null;
		boolean fLookForAnotherVersion = true;
		do {
			guid_deinstall = resolveString("$V(GUID_" + counter + "_DEINSTALL)");
			// An undefined variable resolves to a "[Variable ... is not defined]" text, not null,
			// so that prefix marks the end of the list. The scan stops at the first gap, so with
			// GUID_1 and GUID_3 defined, GUID_3 is never seen.
			if(guid_deinstall != null && !guid_deinstall.equals("null") && !guid_deinstall.startsWith("[Variable \"GUID_" + counter + "_DEINSTALL\" is not defined]", 0)) {
				guid_install_location = resolveString("$V(GUID_" + counter + "_INSTALL_LOCATION)");
				// A defined install without a usable location does not stop the scan; the loop
				// moves on to the next number.
				if(guid_install_location != null && !guid_install_location.startsWith("[Variable \"GUID_" + counter + "_INSTALL_LOCATION\" is not defined]", 0)
						&& !guid_install_location.equals("null")) {
					if(guid_install_location.trim().length() > 0) {
						// Returns the first non-blank location, trimmed, even when a later install
						// also has one.
						return(guid_install_location.trim());
					}
				}
			} else {
				fLookForAnotherVersion = false;
			}
			counter++;
		} while(fLookForAnotherVersion);
		// Null means no earlier install with a location was found; the caller then falls back to
		// the platform setting.
		return(null);
	}

	/**
	 *  This method returns the installation location on AIX.
	 */
	public String getInstallLocationOnAIX() {
		return installLocationOnAIX;
	}
	
	/**
	 * This method sets the installation location on AIX
	 */
	public void setInstallLocationOnAIX(String installLocationOnAIX) {
		this.installLocationOnAIX = installLocationOnAIX;
	}
	
	/**
	 *  This method returns the installation location on HP-UX.
	 */
	public String getInstallLocationOnHPUX() {
		return installLocationOnHPUX;
	}
	
	/**
	 * This method sets the installation location on HP-UX
	 */
	public void setInstallLocationOnHPUX(String installLocationOnHPUX) {
		this.installLocationOnHPUX = installLocationOnHPUX;
	}
	
	/**
	 *  This method returns the installation location on Linux.
	 */
	public String getInstallLocationOnLinux() {
		return installLocationOnLinux;
	}
	
	/**
	 * This method sets the installation location on Linux
	 */
	public void setInstallLocationOnLinux(String installLocationOnLinux) {
		this.installLocationOnLinux = installLocationOnLinux;
	}
	
	/**
	 *  This method returns the installation location on pLinux.
	 */
	public String getInstallLocationOnPLinux() {
		return installLocationOnPLinux;
	}
	
	/**
	 * This method sets the installation location on pLinux
	 */
	public void setInstallLocationOnPLinux(String installLocationOnPLinux) {
		this.installLocationOnPLinux = installLocationOnPLinux;
	}
	
	/**
	 *  This method returns the installation location on Solaris.
	 */
	public String getInstallLocationOnSolaris() {
		return installLocationOnSolaris;
	}
	
	/**
	 * This method sets the installation location on Solaris
	 */
	public void setInstallLocationOnSolaris(String installLocationOnSolaris) {
		this.installLocationOnSolaris = installLocationOnSolaris;
	}
	
	/**
	 *  This method returns the installation location on Windows.
	 */
	public String getInstallLocationOnWindows() {
		return installLocationOnWindows;
	}
	
	/**
	 * This method sets the installation location on Windows
	 */
	public void setInstallLocationOnWindows(String installLocationOnWindows) {
		this.installLocationOnWindows = installLocationOnWindows;
	}
	
	/**
	 *  This method returns the installation location on zLinux.
	 */
	public String getInstallLocationOnZLinux() {
		return installLocationOnZLinux;
	}
	
	/**
	 * This method sets the installation location on zLinux.
	 */
	public void setInstallLocationOnZLinux(String installLocationOnZLinux) {
		this.installLocationOnZLinux = installLocationOnZLinux;
	}

	/**
	 *  This method returns a boolean which indicates if we should or shouldn't automatically
	 *  overwrite a previous installation location, e.g., if we find one from prior installs.
	 */
	public boolean isOverwritePreviousInstallLocation() {
		return(this.overwritePreviousInstallLocation);
	}

	/**
	 * This method sets the flag which indicates if we should automatically overwrite a previous install location.
	 */
	public void setOverwritePreviousInstallLocation(boolean overwritePreviousInstallLocation) {
		this.overwritePreviousInstallLocation = overwritePreviousInstallLocation;
	}
	
	/**
	 * An empty string, not null, so print and the $PATH(...) build never concatenate "null".
	 */
	private String installLocationOnAIX = "";
	private String installLocationOnHPUX = "";
	private String installLocationOnLinux = "";
	private String installLocationOnPLinux = "";
	private String installLocationOnZLinux = "";
	private String installLocationOnSolaris = "";
	private String installLocationOnWindows = "";
	private boolean overwritePreviousInstallLocation = false;
	
	/**
	 * Stores the absolute location in the product bean from /product.xml; a service failure is
	 * only printed and does not stop the wizard.
	 */
	private void updateInstallLocation(String absoluteInstallLocation)
	{
		try
		{
			ProductService ps = (ProductService) getService("productService");
			ps.setProductBeanProperty("/product.xml", null, "absoluteInstallLocation", absoluteInstallLocation);
		}
		catch(ServiceException se)
		{
			se.printStackTrace();
		}
	}
}
