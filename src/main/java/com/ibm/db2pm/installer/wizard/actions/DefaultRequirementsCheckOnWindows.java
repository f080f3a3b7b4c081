package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2InstanceException;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.ibm.db2pm.installer.db2.DB2Signature;
import com.ibm.db2pm.installer.db2.DB2VisualExplain;
import com.ibm.db2pm.installer.util.filter.JarsOnlyFilter;
import com.ibm.db2pm.installer.wizard.AbstractRequirementsCheck;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The wizard action <i>DefaultRequirementsCheckOnWindows</i> is an implementation of
 * AbstractRequirementsCheck for the Windows system. It queries the registry to find DB2 installations.
 */

public class DefaultRequirementsCheckOnWindows
  extends AbstractRequirementsCheck {
    
  /**
   * The edition lists are configurable bean properties. checkBuild validates at build time that
   * they are classified consistently.
   */
  protected String[] illegalEditions = new String[0];
  protected String[] notSupportedEditions = new String[0];
  protected String[] supportedEditions = new String[] { "DB2 Universal Database Personal Edition",
                                                        "DB2 Universal Database Workgroup Edition",
                                                        "DB2 Universal Database Enterprise Edition",
                                                        "DB2 Enterprise Server Edition",
                                                        "DB2 Connect Enterprise Edition",
                                                        "DB2 Universal Database Enterprise - Extended Edition",
                                                        "DB2 Extended Enterprise Server Edition" };


  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.wizard.AbstractWizardAction#customBuild(com.installshield.wizard.WizardBuilderSupport)
   */
  
  public void customBuild(WizardBuilderSupport support) throws IOException {
    support.putClass("com.ibm.db2pm.installer.wizard.AbstractRequirementsCheck");
    support.putClass("com.ibm.db2pm.installer.wizard.actions.DefaultRequirementsCheckOnWindows");
    support.putPackage("com.ibm.db2pm.installer.db2");
    // An inconsistent classification is logged but does not stop the build.
    if (!checkBuild())
      support.logEvent(this, "err", "Inconsistent classification of the DB2 editions!");
  }


  /**
   * Builds a DB2 instance with versions, signature objects and location objects with their private data.
   * It collects the data for the DB2 instance from registry.
   * 
   * @param edition The name of the DB2 edition.
   * @param type The type of the edition: 2 supported, 1 not supported, -1 illegal.
   * @return A db2 object filled with the data of the DB2 instance that can be found on the system,
   *     or null if the instance has no registry entry.
   * @throws DB2InstanceException Gathering information about DB2 instances is not possible.
   */
    
  protected DB2 findDB2(String edition, int type) throws DB2InstanceException {
    DB2Signature signature = findDB2Signature(edition);
    // A missing registry key for the instance means it is not installed, which yields null rather
    // than an exception.
    if (signature == null)
      return null;
    
    // The location depends on the signature's version, so it is resolved only after a signature is
    // found.
    DB2Location location = makeDB2Location(signature.getVersion(),findDB2Location());
    DB2VisualExplain visual = findDB2VisualExplain(signature, location);
    
    int version = signature.getVersion();
    String prereqs = makeDB2Prerequisite(version);        
    String recommend = makeDB2Recommendation(version);
    
    return new DB2(type, version, edition, prereqs, recommend, new DB2Signature[] { signature }, new DB2Location[] { location }, new DB2VisualExplain[] { visual });
  }            

  
  /**
   * Returns an abstract representation of the path of the database instance the installer will connect to.
   * @return An abstract representation of the path of the database instance the installer will connect to.
   * @throws DB2InstanceException Cannot find the data in the registry.
   */
    
  private File findDB2Location() throws DB2InstanceException {
    try {
      // The first argument to the registry calls, 4, is the registry root used by all lookups in
      // this class.
      return new File(getWin32RegistryService().getStringValue(
          4, "Software\\IBM\\DB2",
          "DB2 Path Name", false));
    }
    catch (ServiceException se) {
      throw new DB2InstanceException("ERR_DB2_QUERY_REGISTRY");
    }
  }


  /**
   * Returns the signature of the database instance the installer will connect to. 
   * @param edition The name of the DB2 edition.
   * @return A DB2 signature object in case of a successful query of the registry. Otherwise null.
   * @throws DB2InstanceException Cannot find the data in the registry.
   */
  
  private DB2Signature findDB2Signature(String edition) throws DB2InstanceException {
    String key = "Software\\IBM\\DB2\\"+ edition +"\\CurrentVersion";
    
    int version;
    int release;
    int modification;
    // Level stays 0, so a minimum signature with a non-zero level part never validates.
    int level = 0; // no level value is read from the registry
    
    try {
      if (!getWin32RegistryService().keyExists(4, key))
        return null;
      // A missing or non-numeric value throws, and that is reported as a registry query error
      // rather than a null result.
      version = Integer.parseInt(getWin32RegistryService().getStringValue(4, key, "Version", false));
      release = Integer.parseInt(getWin32RegistryService().getStringValue(4, key, "Release", false));
      modification = Integer.parseInt(getWin32RegistryService().getStringValue(4, key, "Modification", false));
    }
    catch (Exception e) {
      throw new DB2InstanceException("ERR_DB2_QUERY_REGISTRY");
    }
    
    return new DB2Signature(edition, version, release, modification, level);
  }


  /**
   * Returns the Visual Explain data of the database instance the installer will connect to. 
   * @param signature Signature information like version, release, modification and level of the DB2 instance.
   * @param location The location of the DB2 instance.
   * @return The Visual Explain data, or null if no Visual Explain was found.
   * @throws DB2InstanceException Cannot find the data in the registry.
   */
  
  private DB2VisualExplain findDB2VisualExplain(DB2Signature signature, DB2Location location) throws DB2InstanceException {
    String key = "Software\\IBM\\DB2VE\\CurrentVersion";
    
    File bin = null;
    File home = null;
    Vector classpath = new Vector();

    try { 
      // Visual Explain is optional. Without its key, home stays null and only the version-based
      // entries below apply.
      if (getWin32RegistryService().keyExists(4, key)) {
        home = new File(getWin32RegistryService().getStringValue(4, key, "Install Path", false));
        classpath.add(home.getAbsolutePath());
        classpath.add(new File(home, "msgs/en_US").getAbsolutePath());
        classpath.add(new File(location.getJavaLocation(), "Common.jar").getAbsolutePath());
        classpath.add(new File(location.getJavaLocation(), "db2cc.jar").getAbsolutePath());
        classpath.add(new File(location.getToolsLocation(), "db2cc.jar").getAbsolutePath());
        File[] files = new File(home, "jar").listFiles(new JarsOnlyFilter());
        // listFiles returns null if the directory is missing. The resulting exception is reported
        // as a registry error.
        for (int i = 0; i < files.length; i++)
          classpath.add(files[i].getAbsolutePath());
        files = new File(home, "lib").listFiles(new JarsOnlyFilter());
        for (int i = 0; i < files.length; i++)
          classpath.add(files[i].getAbsolutePath());
      }          
    }
    catch (Exception e) {
      throw new DB2InstanceException("ERR_DB2_QUERY_REGISTRY");
    }

    if (signature.satisfies(8, 1, 7, 0)) {
      bin = new File(location.getLocation(), "bin");
      if (home == null)
        classpath.add(new File(location.getJavaLocation(), "Common.jar").getAbsolutePath());
      classpath.add(new File(location.getToolsLocation(), "db2cmn.jar").getAbsolutePath());
      classpath.add(new File(location.getToolsLocation(), "db2dgraph.jar").getAbsolutePath());
      classpath.add(new File(location.getToolsLocation(), "db2explain.jar").getAbsolutePath());
      classpath.add(new File(location.getToolsLocation(), "db2jdbcext.jar").getAbsolutePath());
    }
    
    String[] array = new String[classpath.size()];
    classpath.toArray(array);
    
    // Null means no Visual Explain at all: neither the registry key was found nor the version is
    // high enough.
    if (bin == null && home == null)
      return null;
    else
      return new DB2VisualExplain(bin, home, array);
  }


  /**
   * Checks the signatures of the DB2 products found on the host.
   * @param signature The signature of the DB2 product found on the host.
   * @param prerequisite The minimum signature which the DB2 product has to match.  
   * @return true if the DB2 signature satisfies the required DB2 signature. Otherwise false.
   */
    
  protected boolean validateDB2Signature(DB2Signature signature, String prerequisite) {
    if (signature == null)
      return false;
    // An empty or blank requirement accepts any signature. A null requirement throws.
    if (prerequisite.trim().equals(""))
      return true;
    
    int minVersion, minRelease, minModification, minLevel;
    
    try {
      StringTokenizer st = new StringTokenizer(prerequisite, ".");
      if (st.countTokens() != 4)
        return false;
      minVersion = Integer.parseInt(st.nextToken());
      minRelease = Integer.parseInt(st.nextToken());
      minModification = Integer.parseInt(st.nextToken());
      minLevel = Integer.parseInt(st.nextToken());
    }
    catch (Exception e) {
      return false;
    }
    
    int ver = signature.getVersion();
    int rel = signature.getRelease();
    int mod = signature.getModification();
    int lev = signature.getLevel();
    
    if (minVersion > ver)
      return false;
    if (minVersion == ver && minRelease > rel)
      return false;
    if (minVersion == ver && minRelease == rel && minModification > mod)
      return false;
    if (minVersion == ver && minRelease == rel && minModification == mod && minLevel > lev)
      return false;
    
    return true;                  
  }


  public String[] getIllegalEditions() {
    return illegalEditions;
  }


  public void setIllegalEditions(String[] illegalEditions) {
    this.illegalEditions = illegalEditions;
  }


  public String[] getNotSupportedEditions() {
    return notSupportedEditions;
  }


  public void setNotSupportedEditions(String[] notSupportedEditions) {
    this.notSupportedEditions = notSupportedEditions;
  }


  public String[] getSupportedEditions() {
    return supportedEditions;
  }


  public void setSupportedEditions(String[] supportedEditions) {
    this.supportedEditions = supportedEditions;
  }

}
