/*
 * Selects a Java runtime bundle for the current operating system and bitwidth, checks it against a
 * checksum, and stores the choice in installer database variables that later steps and the log
 * read. At build time customBuild copies one checksum file per configured bundle name into the
 * installer as a resource named after the bundle plus ".chk". At run time verifyBundledJVM reads
 * that same resource back, so both ends must use the same configured name. customExecute either
 * loops over each needed bundle until it verifies or the user gives no file, or, during a fix
 * pack, points at the JRE under the install location. JRE_INSTALL, JRE_LOCATION, JRE_SOURCE and
 * their _64 variants are the shared state: the use* methods write them, and logJVM and print read
 * them.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.database.ISDatabaseException;
import com.installshield.util.FileUtils;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Wizard action that picks the JVM bundle for the current platform and bitwidth,
 * verifies it against a checksum file packaged at build time and records the
 * resulting JRE settings in the installer database.
 * 
 * If the expected bundle is missing or invalid, the user is prompted to point to it.
 * For a fix pack the already installed JRE is used instead.
 */
public class JVMCheck extends AbstractWizardAction {
	/**
	 * Build-time directory that holds the .chk files; it is passed through resolveString before
	 * use, so it may contain installer expressions.
	 */
	private String locationOfChecksumFiles = "";

	//properties for testing the current JVM
	private String          vendor              = "IBM Corporation";
	/**
	 * Exact java.version strings accepted by verifyVersions; matching is plain equality, so
	 * "1.4.2_05" would not match "1.4.2".
	 */
	private String[]        versions            = { "1.4.2" };
	/**
	 * Configured bundle file names, one per platform and bitwidth; a blank value means no bundle
	 * for that pair. customExecute opens them with new File as given, and customBuild appends
	 * ".chk" to find each checksum.
	 */
	private String          sourceForAIX32       = "";
	private String          sourceForAIX64       = "";
	private String          sourceForHPUX32      = "";
	private String          sourceForHPUX64      = "";
	private String          sourceForLinux32     = "";
	private String          sourceForLinux64     = "";
	private String          sourceForPLinux32    = "";
	private String          sourceForPLinux64    = "";
	private String          sourceForZLinux32    = "";
	private String          sourceForZLinux64    = "";
	private String          sourceForSolaris32   = "";
	private String          sourceForSolaris64   = "";
	private String          sourceForWindows32   = "";
	private String          sourceForWindows64   = "";
	/**
	 * Values for the use64 argument of findSourceFile: bitwidth32 is false, so it selects the
	 * 32-bit name, and bitwidth64 is true.
	 */
	private final boolean   bitwidth32           = false;
	private final boolean   bitwidth64          = true;
	
	
	//used at build time to find the proper checksum files and include them as resources
	public void customBuild(WizardBuilderSupport support) throws IOException {
		// Each platform is checked the same way. If both names are blank, an error is only logged
		// and the build goes on. Each non-blank name must have a checksum file, or putChecksumFile
		// throws and stops the build.
		if(this.sourceForAIX32.trim().length() == 0 && this.sourceForAIX64.trim().length() == 0)
			support.logEvent(this, "err", "You must speficy at least one source file for AIX");
		if(this.sourceForAIX32.trim().length() != 0)
			putChecksumFile(support, sourceForAIX32);
		if(this.sourceForAIX64.trim().length() != 0)
			putChecksumFile(support, sourceForAIX64);
		
		if(this.sourceForHPUX32.trim().length() == 0 && this.sourceForHPUX64.trim().length() == 0)
			support.logEvent(this, "err", "You must speficy at least one source file for HPUX");
		if(this.sourceForHPUX32.trim().length() != 0)
			putChecksumFile(support, sourceForHPUX32);
		if(this.sourceForHPUX64.trim().length() != 0)
			putChecksumFile(support, sourceForHPUX64);
		
		if(this.sourceForLinux32.trim().length() == 0 && this.sourceForLinux64.trim().length() == 0)
			support.logEvent(this, "err", "You must speficy at least one source file for Linux");
		if(this.sourceForLinux32.trim().length() != 0)
			putChecksumFile(support, sourceForLinux32);
		if(this.sourceForLinux64.trim().length() != 0)
			putChecksumFile(support, sourceForLinux64);
		
		if(this.sourceForPLinux32.trim().length() == 0 && this.sourceForPLinux64.trim().length() == 0)
			support.logEvent(this, "err", "You must speficy at least one source file for pLinux");
		if(this.sourceForPLinux32.trim().length() != 0)
			putChecksumFile(support, sourceForPLinux32);
		if(this.sourceForPLinux64.trim().length() != 0)
			putChecksumFile(support, sourceForPLinux64);
		
		if(this.sourceForZLinux32.trim().length() == 0 && this.sourceForZLinux64.trim().length() == 0)
			support.logEvent(this, "err", "You must speficy at least one source file for zLinux");
		if(this.sourceForZLinux32.trim().length() != 0)
			putChecksumFile(support, sourceForZLinux32);
		if(this.sourceForZLinux64.trim().length() != 0)
			putChecksumFile(support, sourceForZLinux64);
		
		if(this.sourceForSolaris32.trim().length() == 0 && this.sourceForSolaris64.trim().length() == 0)
			support.logEvent(this, "err", "You must speficy at least one source file for Solaris");
		if(this.sourceForSolaris32.trim().length() != 0)
			putChecksumFile(support, sourceForSolaris32);
		if(this.sourceForSolaris64.trim().length() != 0)
			putChecksumFile(support, sourceForSolaris64);
		
		if(this.sourceForWindows32.trim().length() == 0 && this.sourceForWindows64.trim().length() == 0)
			support.logEvent(this, "err", "You must speficy at least one source file for Windows");
		if(this.sourceForWindows32.trim().length() != 0)
			putChecksumFile(support, sourceForWindows32);
		if(this.sourceForWindows64.trim().length() != 0)
			putChecksumFile(support, sourceForWindows64);
	}
	
	
	private void putChecksumFile(WizardBuilderSupport support, String sourceName) throws IOException{
		// The resource key is the bare name plus ".chk", e.g. "jvm32.zip" gives "jvm32.zip.chk";
		// verifyBundledJVM builds the same key at run time.
		String checksumFileName = sourceName + ".chk";
		File checksumFile = new File(resolveString(this.locationOfChecksumFiles), checksumFileName);
        if (!checksumFile.exists()) {
            // Failing here stops the build rather than packing an installer without the checksum
            // resource for a configured bundle.
            throw new FileNotFoundException("Cannot find the following checksum file: "+checksumFile.getAbsolutePath());
            }			

        // Stored under the bare file name, not the full path, because that is the key getResource
        // is later asked for.
        support.putResource(checksumFile.getAbsolutePath(), checksumFileName);
	}

	
	
	
    public void customExecute(WizardBeanEvent event) throws ServiceException {
        // A fix pack reuses the JRE under the install location; any other value of FIXPACK goes
        // through bundle selection and verification.
        if (!getVariable("FIXPACK").equals("true")) {
        	// Both names are looked up for the current OS regardless of system bitwidth; the
        	// 64-bit one is used later only if SYSTEM_BITWIDTH is "64".
        	String srcFile32 = findSourceFile(bitwidth32);
        	String srcFile64 = findSourceFile(bitwidth64);
        	
        	//no 32-bit source file configured: use the 64-bit one as the primary bundle
        	//and skip the separate 64-bit bundle
        	if(srcFile32.trim().length() == 0){
        		// Example: on a platform with only a 64-bit name configured, srcFile32 becomes
        		// that name and srcFile64 becomes empty. The 64-bit bundle is then recorded in
        		// JRE_LOCATION and JRE_SOURCE, and the second loop is skipped.
        		srcFile32 = srcFile64;
        		srcFile64 = "";
        	}
            File jvm = new File(srcFile32);
            File jvm64 = null;
            
            // The exists check comes first, so verifyBundledJVM never opens a missing file. The
            // checksum key stays srcFile32 even after the user picks another file, so a
            // replacement must match the packaged checksum of the configured bundle.
            while (!jvm.exists() || !verifyBundledJVM(srcFile32, jvm)) {
                String errKey = null;
                String errTxt = null;

                // The message key tells a missing file apart from one whose checksum does not
                // match; the missing case shows the configured path, the invalid case only the
                // file name.
                if (!jvm.exists()) {
                    errKey = "ERR_JVM_NO_FILE";
                    errTxt = srcFile32;
                } else {
                    errKey = "ERR_JVM_INVALID_FILE";
                    errTxt = jvm.getName();
                    }

                jvm = getInstallService()
                        .displayFileChooser(
                                errKey,
                                "MSG_JVM_CHOOSE_FILE",
                                new String[] {errTxt});

                // A null from the chooser means the user gave no file, and the wizard is exited.
                if (jvm == null)
                    getWizard().exit(1000);
                }

            // Recorded as the primary bundle, which writes JRE_LOCATION and JRE_SOURCE.
            useBundledJVM(jvm, false);
            
            // The second bundle is wanted only on a 64-bit system that still has a separate 64-bit
            // name after the swap above.
            if (getVariable("SYSTEM_BITWIDTH").equals("64") && srcFile64.length() > 0){
            	jvm64 = new File(srcFile64);
                // Same prompt-and-verify loop as for the primary bundle, checked against the
                // packaged checksum of srcFile64.
                while (!jvm64.exists() || !verifyBundledJVM(srcFile64, jvm64)) {
                    String errKey = null;
                    String errTxt = null;

                    if (!jvm64.exists()) {
                        errKey = "ERR_JVM_NO_FILE";
                        errTxt = srcFile64;
                    } else {
                        errKey = "ERR_JVM_INVALID_FILE";
                        errTxt = jvm64.getName();
                        }

                    jvm64 = getInstallService()
                            .displayFileChooser(
                                    errKey,
                                    "MSG_JVM_CHOOSE_FILE",
                                    new String[] {errTxt});

                    if (jvm64 == null)
                        getWizard().exit(1000);
                }
                
                // Writes only the _64 variables, leaving the primary values from above in place.
                useBundledJVM(jvm64, true);
            }
            

        } else {
            // No bundle is verified in this branch; the location is derived from the install
            // location alone.
            useInstalledJVM();
            }
        // Runs in both branches after the variables are written, so the log reflects the final
        // choice.
        logJVM();
        }


    /**
     * Derives the running JRE's home from the java.home system property, resolved through the
     * installer.
     */
    private File findCurrentJRELocation() {
        File javaHome = new File(resolveString("$PATH($J(java.home))"));

        String path = javaHome.getAbsolutePath();

        //strip the trailing "jre" directory together with its separator
        if (path.endsWith("jre"))
           path = path.substring(0, path.length() - 4);

        // Example: a java.home of "/opt/app/java/jre" yields "/opt/app/java", the same form as
        // findDefaultJRELocation, so verifyLocation can compare the two.
        return new File(path);
        }


    private File findDefaultJRELocation() {
        // The java142 directory under the resolved install location. Bundled and installed JREs
        // are recorded here, and the 64-bit location is this path with "_64" appended.
        return new File(resolveString("$N($P(absoluteInstallLocation)/java142)"));
        }

        
    //returns a source for the current arch. If the arch value is 64 it returns 64, otherwise it returns 32
    private String findSourceFile(){
    	// Takes the arch variable as the preferred bitwidth; any value other than "64" means
    	// 32-bit.
    	boolean use64 = resolveString("$V(arch)").equals("64");
    	String sourceFile = findSourceFile(use64);
    	
    	//if the source file wasn't found for the current arch, use the opposite one
    	if(sourceFile.trim().length() != 0)
    		return sourceFile;
    	
    	// When falling back, arch is flipped in the installer database so later steps see the
    	// bitwidth actually used. Database or service failures are ignored, and the fallback name
    	// is still returned, which may also be empty.
    	try {
	    	if(use64)
	    		this.getServices().getISDatabase().setVariableValue("arch", "32");
	    	else
	    		this.getServices().getISDatabase().setVariableValue("arch", "64");
    	}
    	catch (ISDatabaseException ise) {}
    	catch (ServiceException se) {}
    	return findSourceFile(!use64);
    }
    
    //determine what JVM package to use based upon operating system and bitwidth.    
    private String findSourceFile(boolean use64) {
    	String jvmPkg = "";
        // Each case picks the 64- or 32-bit field by use64; an OS outside these cases leaves the
        // empty string, which callers treat like an unconfigured name.
        switch (currentOS()) {
        	case AIX:
    			if(use64)
    				jvmPkg = this.sourceForAIX64;
    			else
    				jvmPkg = this.sourceForAIX32;
    			break;
    			
        	case HPUX:
    			if(use64)
    				jvmPkg = this.sourceForHPUX64;
    			else
    				jvmPkg = this.sourceForHPUX32;
    			break;
    			
            case LINUX:
    			if(use64)
    				jvmPkg = this.sourceForLinux64;
    			else
    				jvmPkg = this.sourceForLinux32;
    			break;
    			
            case PLINUX:
    			if(use64)
    				jvmPkg = this.sourceForPLinux64;
    			else
    				jvmPkg = this.sourceForPLinux32;
    			break;
    			
            case ZLINUX:
    			if(use64)
    				jvmPkg = this.sourceForZLinux64;
    			else
    				jvmPkg = this.sourceForZLinux32;
    			break;
    			
            case SUNOS:
    			if(use64)
    				jvmPkg = this.sourceForSolaris64;
    			else
    				jvmPkg = this.sourceForSolaris32;
    			break;
    			
            case WINDOWS:
    			if(use64)
    				jvmPkg = this.sourceForWindows64;
    			else
    				jvmPkg = this.sourceForWindows32;
    			break;
            }
        return jvmPkg;   
        }

    
    
	/**
	 * Diagnostic dump of the five JRE variables as stored, the two candidate locations, and the
	 * results of checking the running and the installed JRE; it writes nothing back.
	 */
	public void print(PrintStream ps) {
        ps.println("========================================================================");
        ps.println("JVM Settings:");
        ps.println("========================================================================");
        ps.println();
        ps.println("JRE Install Type:           " + resolveString("$V(JRE_INSTALL)"));
        ps.println("JRE Install Location:       " + resolveString("$V(JRE_LOCATION)"));
        ps.println("JRE 64bit Install Location: " + resolveString("$V(JRE_LOCATION_64)"));
        ps.println("JRE Source File:            " + resolveString("$V(JRE_SOURCE)"));
        ps.println("JRE 64bit Source File:      " + resolveString("$V(JRE_SOURCE_64)"));
        ps.println();
        ps.println("------------------------------------------------------------------------");
        ps.println();
        ps.println("Current JRE Location: " + findCurrentJRELocation().getAbsolutePath());
        ps.println("Default JRE Location: " + findDefaultJRELocation().getAbsolutePath());
        ps.println();
        ps.println("------------------------------------------------------------------------");
        ps.println();
        // Both checks are evaluated afresh each time print runs, so the output reflects the file
        // system at that moment.
        ps.println("Verify Current JRE:   " + verifyCurrentJVM());
        ps.println("Verify Installed JRE: " + verifyInstalledJVM());
        ps.println();
        ps.println("========================================================================");
        }        
    
    
    /**
     * Writes the JRE choice to the install log. "current" or "installed" logs only the location,
     * and "bundled" logs the location and primary source followed by a blank line and a separator.
     * Any other JRE_INSTALL value logs nothing.
     */
    private void logJVM() throws ServiceException {
        String jreInstall = resolveString("$V(JRE_INSTALL)");
        String jreSource  = "";
        String jreLoc = resolveString("$V(JRE_LOCATION)");
        String jreSource64 = "";
        String jreLoc64 = resolveString("$V(JRE_LOCATION_64)");
        jreSource  = resolveString("$V(JRE_SOURCE)");
        jreSource64 = resolveString("$V(JRE_SOURCE_64)");

        if (jreInstall.equals("current") || jreInstall.equals("installed")) {
            getInstallService().logEvent("LOG_JVM_INSTALLED",new String[] { jreLoc });
            }

        if (jreInstall.equals("bundled")) {
            getInstallService().logEvent("LOG_JVM_BUNDLED", true);
            getInstallService().logEvent("LOG_JVM_LOCATION", new String[] { jreLoc }, false);
            getInstallService().logEvent("LOG_JVM_SOURCE", new String[] { jreSource }, false);
            getInstallService().logLine();
            getInstallService().logSeparator();
            }
        } // logJVM


    /**
     * Points the JRE variables at the running JRE and clears both sources; the 64-bit location is
     * the same path plus "_64".
     */
    private void useCurrentJVM() throws ServiceException {
        try {
            getServices().getISDatabase().setVariableValue("JRE_INSTALL", "current");
            getServices().getISDatabase().setVariableValue("JRE_LOCATION", findCurrentJRELocation().getAbsolutePath());
            getServices().getISDatabase().setVariableValue("JRE_LOCATION_64", findCurrentJRELocation().getAbsolutePath() + "_64");
            getServices().getISDatabase().setVariableValue("JRE_SOURCE", "");
            getServices().getISDatabase().setVariableValue("JRE_SOURCE_64", "");
        } catch (ISDatabaseException ex) {
            // Database errors are rethrown as ServiceException carrying the localized message, so
            // callers handle a single exception type.
            throw new ServiceException(399, ex.getLocalizedMessage());
            }
        }


    private void useInstalledJVM() throws ServiceException {
        try {
            // Same shape as useCurrentJVM, but based on the install location; customExecute uses
            // it for fix packs.
            getServices().getISDatabase().setVariableValue("JRE_INSTALL", "installed");
            getServices().getISDatabase().setVariableValue("JRE_LOCATION", findDefaultJRELocation().getAbsolutePath());
            getServices().getISDatabase().setVariableValue("JRE_LOCATION_64", findDefaultJRELocation().getAbsolutePath() + "_64");
            getServices().getISDatabase().setVariableValue("JRE_SOURCE", "");
            getServices().getISDatabase().setVariableValue("JRE_SOURCE_64", "");
        } catch (ISDatabaseException ex) {
            throw new ServiceException(399, ex.getLocalizedMessage());
            }
        }


    /**
     * @param bundle the JVM bundle to install
     * @param bundle64 true if the bundle is the 64-bit one
     * @throws ServiceException if the installer database cannot be updated
     */
    private void useBundledJVM(File bundle, boolean bundle64) throws ServiceException {
        try {
            // JRE_INSTALL is set on every call, while only the variables of the given bitwidth
            // change, so the primary and 64-bit calls can run one after the other without
            // overwriting each other.
            getServices().getISDatabase().setVariableValue("JRE_INSTALL", "bundled");
            if(!bundle64){
                getServices().getISDatabase().setVariableValue("JRE_LOCATION", findDefaultJRELocation().getAbsolutePath());
                getServices().getISDatabase().setVariableValue("JRE_SOURCE", bundle.getAbsolutePath());
            } else {
                getServices().getISDatabase().setVariableValue("JRE_LOCATION_64", findDefaultJRELocation().getAbsolutePath() + "_64");
                getServices().getISDatabase().setVariableValue("JRE_SOURCE_64", bundle.getAbsolutePath());
            }
        } catch (ISDatabaseException ex) {
            throw new ServiceException(399, ex.getLocalizedMessage());
        }
        }

    /**
     * sourceName is the configured source file name; sourceName + ".chk" is the
     * name of the checksum resource in the installer jar
     */
    private boolean verifyBundledJVM(String sourceName, File bundle) {
        // The archive is closed on every return.
        try (ZipFile zFile = new ZipFile(bundle)) {
            // Only the CRC of the java launcher inside the archive is compared, not the whole
            // archive. The Unix name is tried first, then the Windows one, and an archive with
            // neither fails.
            ZipEntry zipEntry = zFile.getEntry("jre/bin/java");
            if (zipEntry == null) // this is for Windows
                zipEntry = zFile.getEntry("jre/bin/javaw.exe");
            if (zipEntry == null)
                return false;
            
            // The CRC becomes BigInteger's minimal big-endian bytes. For example, 0x1A2B3C4D gives
            // the four bytes 1A 2B 3C 4D, while 0x8000ABCD has its top bit set and gives five
            // bytes with a leading zero; that many bytes are read from the checksum file.
            byte[] crcBytes = BigInteger.valueOf(zipEntry.getCrc()).toByteArray();
            byte[] checksumBytes = new byte[crcBytes.length];
            // The packaged checksum resource is copied to a temporary file before being read. Its
            // leading bytes must equal the CRC bytes exactly, and bytes beyond that length are not
            // read.
            String cksumFile = FileUtils.createTempFile(getResource(sourceName + ".chk"));
            try (FileInputStream fin = new FileInputStream(new File(cksumFile))) {
                fin.read(checksumBytes);
            }

            return Arrays.equals(crcBytes,checksumBytes);
        } catch (IOException ex) {
            // Any I/O failure, including a file that is not a zip archive, counts as an invalid
            // bundle, so the caller prompts again.
            ex.printStackTrace();

            return false;
        }
        }


    /**
     * Checks only that the launcher file exists under jre/bin of the install location's JRE, using
     * javaw.exe on Windows and java elsewhere.
     */
    private boolean verifyInstalledJVM() {
        if (currentOS() == WINDOWS)
            return (new File (findDefaultJRELocation(), "jre/bin/javaw.exe")).exists();
        else
            return (new File(findDefaultJRELocation(), "jre/bin/java")).exists();
        }


    private boolean verifyCurrentJVM() {
        // All three checks must pass, and && stops at the first failure.
        return (verifyLocation() && verifyVendor() && verifyVersions());
        }


    private boolean verifyLocation() {
        // True only when the running JRE is the one at the install location, compared as File
        // paths.
        return findCurrentJRELocation().equals(findDefaultJRELocation());
        }


    private boolean verifyVendor() {
        String currentVendor = resolveString("$J(java.vendor)").trim();

        // The configured vendor goes through resolveString, and both sides are trimmed before an
        // exact, case-sensitive comparison.
        return resolveString(vendor).trim().equals(currentVendor);
        }


    private boolean verifyVersions() {
        // Read straight from the system property, unlike the vendor, which is resolved through the
        // installer.
        String currentVersion = System.getProperty("java.version").trim();

        // Returns true on the first exact match; an empty versions array always fails.
        for (int i = 0; i < versions.length; ++i) {
            if (versions[i].equals(currentVersion))
                return true;
            }

        return false;
        }

	/**
	 * Bean properties set in the installer project. locationOfChecksumFiles and vendor are
	 * resolved when used, while the source names are used exactly as given.
	 */
	public String getLocationOfChecksumFiles() {
		return locationOfChecksumFiles;
	}

	public void setLocationOfChecksumFiles(String locationOfChecksumFiles) {
		this.locationOfChecksumFiles = locationOfChecksumFiles;
	}

	public String getSourceForAIX32() {
		return sourceForAIX32;
	}

	public void setSourceForAIX32(String sourceForAIX32) {
		this.sourceForAIX32 = sourceForAIX32;
	}

	public String getSourceForAIX64() {
		return sourceForAIX64;
	}

	public void setSourceForAIX64(String sourceForAIX64) {
		this.sourceForAIX64 = sourceForAIX64;
	}

	public String getSourceForHPUX32() {
		return sourceForHPUX32;
	}

	public void setSourceForHPUX32(String sourceForHPUX32) {
		this.sourceForHPUX32 = sourceForHPUX32;
	}

	public String getSourceForHPUX64() {
		return sourceForHPUX64;
	}

	public void setSourceForHPUX64(String sourceForHPUX64) {
		this.sourceForHPUX64 = sourceForHPUX64;
	}

	public String getSourceForLinux32() {
		return sourceForLinux32;
	}

	public void setSourceForLinux32(String sourceForLinux32) {
		this.sourceForLinux32 = sourceForLinux32;
	}

	public String getSourceForLinux64() {
		return sourceForLinux64;
	}

	public void setSourceForLinux64(String sourceForLinux64) {
		this.sourceForLinux64 = sourceForLinux64;
	}

	public String getSourceForPLinux32() {
		return sourceForPLinux32;
	}

	public void setSourceForPLinux32(String sourceForPLinux32) {
		this.sourceForPLinux32 = sourceForPLinux32;
	}

	public String getSourceForPLinux64() {
		return sourceForPLinux64;
	}

	public void setSourceForPLinux64(String sourceForPLinux64) {
		this.sourceForPLinux64 = sourceForPLinux64;
	}

	public String getSourceForSolaris32() {
		return sourceForSolaris32;
	}

	public void setSourceForSolaris32(String sourceForSolaris32) {
		this.sourceForSolaris32 = sourceForSolaris32;
	}

	public String getSourceForSolaris64() {
		return sourceForSolaris64;
	}

	public void setSourceForSolaris64(String sourceForSolaris64) {
		this.sourceForSolaris64 = sourceForSolaris64;
	}

	public String getSourceForWindows32() {
		return sourceForWindows32;
	}

	public void setSourceForWindows32(String sourceForWindows32) {
		this.sourceForWindows32 = sourceForWindows32;
	}

	public String getSourceForWindows64() {
		return sourceForWindows64;
	}

	public void setSourceForWindows64(String sourceForWindows64) {
		this.sourceForWindows64 = sourceForWindows64;
	}

	public String getSourceForZLinux32() {
		return sourceForZLinux32;
	}

	public void setSourceForZLinux32(String sourceForZLinux32) {
		this.sourceForZLinux32 = sourceForZLinux32;
	}

	public String getSourceForZLinux64() {
		return sourceForZLinux64;
	}

	public void setSourceForZLinux64(String sourceForZLinux64) {
		this.sourceForZLinux64 = sourceForZLinux64;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String[] getVersions() {
		return versions;
	}

	/**
	 * The array is stored as passed and read by verifyVersions on each check.
	 */
	public void setVersions(String[] versions) {
		this.versions = versions;
	}
}
