package com.ibm.db2pm.installer.wizard;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2IllegalEditionException;
import com.ibm.db2pm.installer.db2.DB2InstanceException;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.ibm.db2pm.installer.db2.DB2Signature;
import com.ibm.db2pm.installer.db2.DB2VisualExplain;
import com.ibm.db2pm.installer.util.PlatformInterface;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * This is the base class for DB2 requirements checks. It finds the DB2 V8
 * or V9 installations of the supported, not supported and illegal editions
 * and validates them.
 */
public abstract class AbstractRequirementsCheck extends AbstractAsynchronousWizardAction implements PlatformInterface {

    /**
     * Null until storeDB2 runs; hasDB2, logDB2 and printDB2 treat null as no installation found.
     */
    protected DB2[]  allDB2s = null;
    
    /* (non-Javadoc)
     * 
     * This method checks the input parameters of the wizard action from the Setup environment.
     * It does not allow editions to be in more than one list of supported, not supported 
     * or illegal editions to prevent initialization conflicts.
     */
    protected boolean checkBuild() {
        
    	// check if supported editions exist in lists of not supported or illegal editions
        for (int supported = 0; supported < getSupportedEditions().length; supported++) {
            // Entries are trimmed before comparing, so " X" and "X" count as the same edition. A
            // null entry in any list throws NullPointerException.
            String supportedEdition = (getSupportedEditions()[supported]).trim();
            for (int notSupported = 0; notSupported < getNotSupportedEditions().length; notSupported++) {
                if (supportedEdition.equals((getNotSupportedEditions()[notSupported]).trim())) {
                	return false;  // found edition in list of not supported editions
                }
            }
            for (int illegal = 0; illegal < getIllegalEditions().length; illegal++) {
                if (supportedEdition.equals((getIllegalEditions()[illegal]).trim())) {
                	return false;  // found edition in list of illegal editions
                }
            }
        }
    	// check if not supported editions exist in list of illegal editions
        for (int notSupported = 0; notSupported < getNotSupportedEditions().length; notSupported++) {
            String notSupportedEdition = (getNotSupportedEditions()[notSupported]).trim();
            for (int illegal = 0; illegal < getIllegalEditions().length; illegal++) {
                if (notSupportedEdition.equals((getIllegalEditions()[illegal]).trim())) {
                	return false;  // found edition in list of illegal editions
                }
            }
        }
        
        // no conflict entries found
        return true;
    }

	/* (non-Javadoc)
     * 
     * This method executes the wizard action of this class
     */
    public void customExecute(WizardBeanEvent event) throws ServiceException {
        
        try {
            // find DB2 installation
            storeDB2(findDB2());
            
            // handle results
            if (hasDB2() == false) {
                // no valid DB2 installation found, just a warning
                getInstallService().displayWarning("ERR_DB2_MISSING");              
            } else {
                // validateDB2 returns false both when nothing is valid and when an illegal edition
                // is present; the loop below tells these apart through the exception.
                if (validateDB2() == false) {
                    // display warning that no supported signature found
                    try {
                        for (int i = 0; i < allDB2s.length; i++) {
                            DB2 db2 = allDB2s[i];
                            // Throws DB2IllegalEditionException for a type -1 installation, which
                            // leaves the loop early, so warnings for later entries are never
                            // shown.
                            if (validateDB2Type(db2) == false) {
                                // display only a warning that not supported editions should not be used
                                getInstallService().displayWarning("ERR_DB2_NOTSUP", new String[] { db2.getEdition()} );
                            }
                            if (validateDB2Signature(db2) == false) {
                            	//  display a warning that no supported version has been found
                            	String displayName = resolveString("$P(displayName)");
                                getInstallService().displayWarning("ERR_DB2_VERSION", new String[] { displayName, db2.getRecommendation() });
                            }
                        }
                    } catch (DB2IllegalEditionException e2) {
                        // wizard cannot be continued
                        getInstallService().displayError("ERR_DB2_ILLEGAL", "MSG_EXIT");
                        // Ends the wizard with exit code 1003 after the error dialog when an
                        // illegal edition is installed.
                        event.getWizard().exit(1003);
                    }
                }    
            }
        }
        catch (DB2InstanceException e) {
            // display the warning and continue
            e.printStackTrace();
            // Printing and logging below still run after this, using whatever allDB2s held before,
            // which may be null.
            getInstallService().displayWarning(e.getKey(), e.getArgs());
        }
        
        // list all DB2 found on console
        printDB2(System.out);
       
        // log DB2 found
        logDB2();
        
    }

    /*
     * This method searches a list of DB2 installations on the current system that satisfies 
     * the given criteria as set in the setup.
     * The supported, the not supported and the illegal editions are searched in this order,
     * only DB2 V8 or later is kept.
     */
    protected DB2[] findDB2() throws DB2InstanceException {
        
        getState().setStatusDescription(localizeString("STX_DB2_DESCRIPTION"));
        getState().setPercentComplete(20);

        Vector foundDB2 = new Vector();
        
        int order = 0;
        int count = 0;
        // Total number of searches, used to split the 20 to 100 percent range. With 2 supported, 1
        // not supported and 1 illegal edition, number is 4 and progress steps 40, 60, 80, 100.
        int number = getSupportedEditions().length + getNotSupportedEditions().length + getIllegalEditions().length;
        
        // first search for all supported DB2 editions (type 2)
        for (order = 0; order < getSupportedEditions().length; order++) {
            getState().setStatusDetail(localizeString("STX_DB2_SEARCH", new String[] { getSupportedEditions()[order] }));
            // Integer division: the pre-increment makes the last search reach exactly 100. If all
            // three lists are empty these loops never run, so there is no division by zero.
            getState().setPercentComplete(20 + (80 * ++count / number ));
            DB2 db2 = findDB2(getSupportedEditions()[order], 2);
            if (db2 != null) {
                // Installations older than version 8 are dropped in all three passes.
                if (db2.getVersion() >= 8) {
                    foundDB2.add(db2);
                }
            }
        }

        // now search for all not supported DB2 editions (type 1)
        for (order = 0; order < getNotSupportedEditions().length; order++) {
            getState().setStatusDetail(localizeString("STX_DB2_SEARCH", new String[] { getNotSupportedEditions()[order] }));
            getState().setPercentComplete(20 + (80 * ++count / number ));
            DB2 db2 = findDB2(getNotSupportedEditions()[order], 1);
            if (db2 != null) {
                if (db2.getVersion() >= 8) {
                    foundDB2.add(db2);
                }
            }
        }

        // search for all illegal DB2 editions (type -1)
        for (order = 0; order < getIllegalEditions().length; order++) {
            getState().setStatusDetail(localizeString("STX_DB2_SEARCH", new String[] { getIllegalEditions()[order] }));
            getState().setPercentComplete(20 + (80 * ++count / number ));
            DB2 db2 = findDB2(getIllegalEditions()[order], -1);
            if (db2 != null) {
                if (db2.getVersion() >= 8) {
                    foundDB2.add(db2);
                }
            }
        }

        
        // Order in the result follows the search order: supported, then not supported, then
        // illegal.
        return (DB2[])foundDB2.toArray(new DB2[foundDB2.size()]);
    }

    /*
     * This method searches for a single DB2 installation of a given edition on the current system
     */
    protected abstract DB2 findDB2(String edition, int type) throws DB2InstanceException;

    /*
     * This method will return the tools directory of a corresponding driver edition
     */
    protected final File makeDB2ToolsLocation(int version, File location) throws DB2InstanceException {
        
        File result = null;
        switch (version) {
            case 8: result = new File(location, "tools"); break;
            case 9: result = new File(location, "tools"); break;
            // For any version except 8 and 9, the location itself is used as the tools directory.
            default:     result = new File(location, "");  break;
        }
        // The directory must exist, otherwise the whole location is rejected.
        if (result.exists() == false) {
            throw new DB2InstanceException("ERR_DB2_FIND_TOOLS", result.getAbsolutePath());
        }

        return result;
    }

    /*
     * This method will return the java directory of a corresponding driver edition
     */
    protected final File makeDB2JavaLocation(int version, File location) throws DB2InstanceException {
        
        // Every version uses the same candidate list; the trailing null slot is skipped by the
        // loop.
        File directory[] = null;
        File result = null;
        switch (version) {
            default:
                directory = new File[] { 
                new File(location, "java"),
                null};
                break;
        }
        // The first candidate that holds db2java.zip wins.
        for (int i = 0; i < directory.length; i++) {
            if (directory[i] != null) {
                File file = new File(directory[i], "db2java.zip");
                if (file.exists() == true) {
                    result = directory[i]; 
                }
            }
            if (result != null) {
                break;
            }
        }
        if (result == null) {
            // The error always names the path under the first candidate.
            throw new DB2InstanceException("ERR_DB2_FIND_JDBC", (new File(directory[0], "db2java.zip")).getAbsolutePath());            
        }
            
        return result;
        
    }

    /*
     * This method will return the DB2Location of a DB2 installation of the given version
     */
    protected final DB2Location makeDB2Location(int version, File location) throws DB2InstanceException {
        
        // Checked first so a missing root is reported before any subdirectory errors.
        if (location.exists() == false) {
            throw new DB2InstanceException("ERR_DB2_FIND_LOCATION", location.getAbsolutePath());
        }
        File tools = makeDB2ToolsLocation(version, location);
        File java = makeDB2JavaLocation(version, location);
        String classpath[] = makeDB2JavaClasspath(version, java);

        return new DB2Location(location, tools, java, classpath);
        
    }
    
    /*
     * This method will return the DB2Signature of a DB2 driver edition given by the name
     */
    protected final DB2Signature makeDB2Signature(String name, String signature) throws DB2InstanceException {
        
        StringTokenizer tokens = new StringTokenizer(signature, ".");
        if (tokens.countTokens() != 4) {
            throw new DB2InstanceException("ERR_DB2_PARSE_VERSION");
        }
        int major = 0;
        int minor = 0;
        int fix = 0;
        int fixpack = 0;
        try {
            major = Integer.parseInt(tokens.nextToken());
            minor = Integer.parseInt(tokens.nextToken());
            fix = Integer.parseInt(tokens.nextToken());
            fixpack = Integer.parseInt(tokens.nextToken());
        } catch (NumberFormatException e) {
            throw new DB2InstanceException("ERR_DB2_PARSE_VERSION");
        }
        
        return new DB2Signature(name, major, minor, fix, fixpack);
        
    }

    /*
     * This method will return the classpath of the DB2 java directory
     */
    protected final String[] makeDB2JavaClasspath(int version, File location) {
        return new String[] { (new File(location, "db2java.zip")).getAbsolutePath() };

    }
    
    /*
     * This method will return the prerequisite for a specific DB2 version
     */
    protected final String makeDB2Prerequisite(int version) {
        
        switch (version) {
            case 8: return prerequisiteForV8;
            case 9: return prerequisiteForV9;
            // Versions other than 8 and 9 fall back to the V8 value.
            default: return prerequisiteForV8;
        }
    
    }
    
    /*
     * This method will return the recommendation for a specific DB2 version
     */
    protected final String makeDB2Recommendation(int version) {
        
        switch (version) {
            case 8: return recommendationForV8;
            case 9: return recommendationForV9;
            default: return recommendationForV8;
        }
    
    }
    
    
    /*
     * This method returns true if there is at least one valid DB2
     * installation found
     */
    protected final boolean hasDB2() {
        
        if (allDB2s == null) {
            return false;
        } else {
            return allDB2s.length > 0;
        }
        
    }

    /*
     * This method logs the given DB2 depending on whether it is valid for 
     * the actual request or not
     */
    protected final void logDB2()  throws ServiceException {
            
        if (allDB2s == null) {
            return;
        }
        for (int i = 0; i < allDB2s.length; i++) {
            logDB2(allDB2s[i]);
        }
        
    }

    /*
     * This method logs the given DB2 depending on whether it is valid for 
     * the actual request or not
     */
    private void logDB2(DB2 db2) throws ServiceException {
            
        if (db2 == null) {
            return;
        }
        String type = "";
        switch (db2.getType()) {
            // Any other type leaves the label empty.
            case -1: type = localizeString("LOG_DB2_ILL"); break;
            case 1: type = localizeString("LOG_DB2_NOT"); break;
            case 2:  type = localizeString("LOG_DB2_SUP"); break;
        }
        
        if (db2.getVersion() == 8) {
            getInstallService().logEvent("LOG_DB2", new String[] { type, "V8" }, true);
        } else if (db2.getVersion() == 9) {
            getInstallService().logEvent("LOG_DB2", new String[] { type, "V9" }, true);
        } else {
            // Only V8 and V9 are logged; any other version leaves no entry, separator or
            // DB2_LOCATION.
            return;
        }
        getInstallService().logEvent("LOG_DB2_EDITION", new String[] { db2.getEdition() }, false);
        String usage = ""; 
        if (db2.isUsed() == true) {
            usage = localizeString("LOG_DB2_USED");
        } else {
            usage = localizeString("LOG_DB2_NOTUSED");
        }
        getInstallService().logEvent("LOG_DB2_USAGE", new String[] { usage }, false);
        
        getInstallService().logLine();
        // The signatures, locations and visual explain arrays are indexed together, so they must
        // be the same length.
        for (int i = 0; i < db2.getSignatures().length; i++) {
            DB2Signature signature = db2.getSignatures()[i];
            DB2Location location = db2.getLocations()[i];
            logDB2(signature, location, db2.getVisualExplains()[i]);
            // Overwritten on each pass, so after logDB2 the variable holds the location of the
            // last installation logged.
            setVariable("DB2_LOCATION", location.getLocation());
        }
        getInstallService().logSeparator();
        
    }

    /*
     * This method logs the given DB2 command line edition
     */
    private void logDB2(DB2Signature signature, DB2Location location, DB2VisualExplain explain)  throws ServiceException {
            
        if (signature != null) {
            getInstallService().logEvent("LOG_DB2_NAME", new String[] { signature.getName() }, false);
            getInstallService().logEvent("LOG_DB2_SIGNATURE", new String[] { signature.getSignature() }, false);
            getInstallService().logLine();
        }
        
        if (location != null) {
            getInstallService().logEvent("LOG_DB2_LOCATION", new String[] { location.getLocation() }, false);
            getInstallService().logEvent("LOG_DB2_TOOLS", new String[] { location.getToolsLocation() }, false);
            getInstallService().logEvent("LOG_DB2_JAVA", new String[] { location.getJavaLocation() }, false);
            getInstallService().logLine();
        }
        
        if (explain == null) {
            return;
        }
        if (explain.isVisualExplainForUDB() == true) {
            getInstallService().logEvent("LOG_DB2_VE_UDB", new String[] { explain.getLocationForUDB() }, false);
        }
        if (explain.isVisualExplainForZOS() == true) {
            getInstallService().logEvent("LOG_DB2_VE_ZOS", new String[] { explain.getLocationForZOS() }, false);
        }
        if (explain.isVisualExplainForUDB() == true || explain.isVisualExplainForZOS() == true)  {
            getInstallService().logLine();
        }
        
    }

    /*
     * This method prints the DB2 installation to the given PrintStream
     */
    protected final void printDB2(PrintStream printStream) {
        
        if (allDB2s == null) {
            return;
        }
        for (int i = 0; i < allDB2s.length; i++) {
            allDB2s[i].print(printStream);
        }
        
    }

    /*
     * This method stores the given DB2 objects into the services memory
     */
    protected final void storeDB2(DB2[] db2) {
                
        allDB2s = db2;
        // Publishes the array under "DB2" so other wizard beans can read the same objects,
        // including the used flags set during validation.
        getServices().setValue("DB2", allDB2s);
        
    }

    /*
     * This method returns true if at least one valid DB2 can be found in the 
     * set of DB2 installations of this system. Hereby the condition is that
     * no illegal DB2 allready has been found.
     */
    protected final boolean validateDB2() {
                
        // Does not stop at the first valid entry: every entry is validated so each one that is
        // found valid gets marked as used.
        boolean found = false;
        
        try {
            
            // Throws NullPointerException if storeDB2 has not yet been called with a non-null
            // array.
            for (int i = 0; i < allDB2s.length; i++) {
                if (validateDB2(allDB2s[i]) == true) {
                    found = true;
                }
            }
            
        } catch (DB2IllegalEditionException e) {
            
            // An illegal edition anywhere overrides any valid ones already found.
            return false;
            
        }
        
        return found;
        
    }
    
    /*
     * This method returns true if a given DB2 is valid for this wizards
     * requirement. Otherwise it will return false. If the DB2 is illegal for
     * this wizards requirement, then an exception of type DB2IllegalEditionException
     * will be thrown.
     */
    protected final boolean validateDB2(DB2 db2) throws DB2IllegalEditionException {
                
        if (db2 == null) {
            return false;
        }
        
        getState().setStatusDetail(localizeString("STX_DB2_VALIDATE", new String[] { db2.getEdition() }));
        if (validateDB2Type(db2) == false) {
            return false;
        }
        return validateDB2Signature(db2);
        
    }
    
    /*
     * This method returns true if at least one signature of the object db2 can be
     * found in the list of supported signatures that is set through the input
     * from the wizards built up.
     */
    protected final boolean validateDB2Signature(DB2 db2) {
                
        // check if this DB2 installation fits to the specified edition and version
        for (int i = 0; i < db2.getSignatures().length; i++) {
            // Marks the installation as used when its first signature matches; a DB2 with no
            // signatures is never valid.
            if (validateDB2Signature(db2.getSignatures()[i], db2.getPrerequisite()) == true) {
                db2.setUsed(true);
                return true;
            }
        }

        return false;
    }
    
    /*
     * This method returns true if the given DB2 signature signature can be
     * found in the list of supported signatures that is set through the input
     * from the wizards built up.
     */
    protected abstract boolean validateDB2Signature(DB2Signature signature, String prerequisite);
    
    /*
     * This method returns true if the type of the given DB2 is supported
     * (type 2). If this DB2 installation is illegal (type -1) for the setup
     * an exception is thrown.
     */
    protected final boolean validateDB2Type(DB2 db2) throws DB2IllegalEditionException {
                
        // Type -1 is illegal and throws; type 1 is not supported and returns false; only types of
        // 2 or more pass.
        if (db2.getType() == -1) {
            throw new DB2IllegalEditionException(db2);
        }
        if (db2.getType() < 2) {
            return false;
        }
        return true;
        
    }
    
    /*
     * Methods to set/read properties
     */
    public abstract String[] getIllegalEditions();
    public abstract void setIllegalEditions(String[] editions);
    public abstract String[] getNotSupportedEditions();
    public abstract void setNotSupportedEditions(String[] editions);
    public abstract String[] getSupportedEditions();
    public abstract void setSupportedEditions(String[] editions);
    
    // define version of supported signatures
    private String recommendationForV8 = "8.0.0.0";
    private String recommendationForV9 = "9.0.0.0";
    private String prerequisiteForV8 = "8.0.0.0";
    private String prerequisiteForV9 = "9.0.0.0";
    
    public String getPrerequisiteForV8() {
        return prerequisiteForV8;
    }

    public void setPrerequisiteForV8(String prerequisite) {
        prerequisiteForV8 = prerequisite;
    }

    public String getPrerequisiteForV9() {
        return prerequisiteForV9;
    }

    public void setPrerequisiteForV9(String prerequisite) {
        prerequisiteForV9 = prerequisite;
    }

    public String getRecommendationForV8() {
        return recommendationForV8;
    }

    public void setRecommendationForV8(String recommendation) {
        recommendationForV8 = recommendation;
    }

    public String getRecommendationForV9() {
        return recommendationForV9;
    }

    public void setRecommendationForV9(String recommendation) {
        recommendationForV9 = recommendation;
    }
    
}
