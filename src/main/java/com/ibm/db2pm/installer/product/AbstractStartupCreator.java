package com.ibm.db2pm.installer.product;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

import java.io.File;

/**
 * Base class of the product actions that write a startup script for a Java program.
 * It keeps the bean properties that describe the script and the Java command, offers the helpers
 * that turn them into absolute paths, parameter and classpath strings, and writes the script at
 * install (and replace) time and removes it at uninstall time. The layout of the script is left to
 * the derived class through {@link #createStartupFile(ProductActionSupport, String, String)}.
 */
public abstract class AbstractStartupCreator extends AbstractProductAction {


  /**
   * Location expression of the script file; a relative location is put under the product's
   * install location.
   */
  protected String scriptName = "";

  /**
   * Location expression of the working directory of the started program; a relative location is
   * put under the product's install location, an empty one is the install location itself.
   */
  protected String installLocation = "";

  /**
   * Location expression of the Java runtime; a relative location is put under the product's
   * install location.
   */
  protected String jreLocation = "";

  /**
   * Path of the Java executable relative to the Java runtime location.
   */
  protected String javaExecutable = "";

  /**
   * Java parameters, such as -D options, passed before the classpath. Never null.
   */
  protected String[] parameters = new String[0];

  /**
   * Classpath entries; relative entries are put under the product's install location. Never null.
   */
  protected String[] classpath = new String[0];

  /**
   * Fully qualified name of the class that is started.
   */
  protected String mainClass = "";



  /**
   * Writes the startup script.
   * @param support The product action support of the current installation.
   * @param resource The script name as configured (the scriptName property).
   * @param script The absolute path of the script file to write.
   * @throws ProductException If the derived class reports that the action failed.
   * @throws ServiceException If a service fails while the script is written.
   */

  public abstract void createStartupFile(ProductActionSupport support, String resource, String script)
    throws ProductException, ServiceException;


  /**
   * Writes the startup script at the absolute location of scriptName.
   * @param support The product action support of the current installation.
   */

  public void customInstall(ProductActionSupport support) throws ProductException, ServiceException {
    // The raw property goes in as the resource, the resolved absolute path as the script. Derived
    // classes rely on that order.
    createStartupFile(support, scriptName, createAbsoluteLocation(scriptName));
  }


  /**
   * Writes the startup script again, exactly as a fresh install does.
   * @param oldAction The product action of the installed product.
   * @param support The product action support of the current installation.
   */

  public void customReplace(ProductAction oldAction, ProductActionSupport support)
    throws ProductException, ServiceException {
    // This uses the same path as install, so an upgrade writes over the script of the earlier
    // installation.
    createStartupFile(support, scriptName, createAbsoluteLocation(scriptName));
  }


  /**
   * Deletes the startup script, if it exists.
   * @param support The product action support of the current uninstallation.
   */

  public void customUninstall(ProductActionSupport support) throws ProductException, ServiceException {
    // The path is worked out again at uninstall time from the current property values. A missing
    // script is not an error; it is simply not deleted.
    String script = createAbsoluteLocation(scriptName);
    if (getFileService().fileExists(script))
      getFileService().deleteFile(script);
  }


  /**
   * Resolves a location expression and makes it absolute.
   * @param loc The location, which may contain $V, $P, $N... expressions.
   * @return The resolved location; a relative one is put under the product's install location,
   *   and a null or empty one is the install location itself.
   * @throws ServiceException If the file service is not available.
   */

  protected String createAbsoluteLocation(String loc) throws ServiceException {
    // A null location stays null and ends up as the install location below.
    String location = (loc == null) ? null : resolveString(loc);
    // A location that is absolute after resolution is used as it is, outside the install location
    // if need be.
    if (location != null && new File(location).isAbsolute())
      return location;

    String base = resolveString("$N($P(absoluteInstallLocation))");
    // A location of blanks only counts as empty. For example, " " gives the install location
    // itself.
    if (location == null || location.trim().length() == 0)
      return base;
    // For example, a base of C:\PM with "bin\run.bat" gives C:\PM\bin\run.bat.
    return getFileService().createFileName(base, location);
  }


  /**
   * Joins a directory and a file name.
   * @param dir The directory.
   * @param name The name of the file in that directory.
   * @return The path of the file.
   * @throws ServiceException If the file service is not available.
   */

  protected String createFilename(String dir, String name) throws ServiceException {
    return getFileService().createFileName(dir, name);
  }


  /**
   * Resolves the parameters and joins them with blanks.
   * @param params The parameters; null and empty entries are left out.
   * @return The parameter string, "" for no parameters.
   * @throws ServiceException If a service fails.
   */

  protected String createParameters(String[] params) throws ServiceException {
    StringBuilder result = new StringBuilder();
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        String param = (params[i] == null) ? null : resolveString(params[i]);
        // The check is made after resolution, so an entry whose variables resolve to blanks is
        // dropped as well.
        if (param == null || param.trim().length() == 0)
          continue;
        // The parameters are joined with single blanks and none is quoted, so a parameter that
        // holds blanks splits into several.
        if (result.length() > 0)
          result.append(' ');
        result.append(param);
      }
    }
    return result.toString();
  }


  /**
   * Resolves the classpath entries, makes them absolute and joins them with ';' inside double
   * quotes, as the classpath of a BAT file.
   * @param cp The classpath entries; null and empty entries are left out.
   * @return The quoted classpath, "\"\"" for no entries.
   * @throws ServiceException If the file service is not available.
   */

  protected String createClasspath(String[] cp) throws ServiceException {
    StringBuilder result = new StringBuilder();
    if (cp != null) {
      for (int i = 0; i < cp.length; i++) {
        // Unlike createParameters, this checks before resolution. An entry that only resolves to
        // empty becomes the install location itself.
        if (cp[i] == null || cp[i].trim().length() == 0)
          continue;
        // createAbsoluteLocation resolves the entry before it is made absolute.
        String entry = createAbsoluteLocation(cp[i]);
        if (result.length() > 0)
          result.append(';');
        result.append(entry);
      }
    }
    // For example, {"lib\a.jar", "C:\x.jar"} under C:\PM gives "C:\PM\lib\a.jar;C:\x.jar" in
    // quotes. No entries give "".
    return "\"" + result + "\"";
  }


  /**
   * Hook for the derived classes to change the parameters before they are joined.
   * @param params The configured parameters.
   * @return The parameters to use; here the input itself.
   * @throws ServiceException If a service fails.
   */

  protected String[] customizeParameters(String[] params) throws ServiceException {
    // Neither createParameters nor createClasspath applies these hooks; a derived class that uses
    // them must call them itself before joining.
    return params;
  }


  /**
   * Hook for the derived classes to change the classpath before it is joined.
   * @param cp The configured classpath entries.
   * @return The classpath entries to use; here the input itself.
   * @throws ServiceException If a service fails.
   */

  protected String[] customizeClasspath(String[] cp) throws ServiceException {
    return cp;
  }


  // ------------------------ bean properties ------------------------

  public String getScriptName() {
    return scriptName;
  }

  public void setScriptName(String scriptName) {
    this.scriptName = scriptName;
  }

  public String getInstallLocation() {
    return installLocation;
  }

  public void setInstallLocation(String installLocation) {
    this.installLocation = installLocation;
  }

  public String getJreLocation() {
    return jreLocation;
  }

  public void setJreLocation(String jreLocation) {
    this.jreLocation = jreLocation;
  }

  public String getJavaExecutable() {
    return javaExecutable;
  }

  public void setJavaExecutable(String javaExecutable) {
    this.javaExecutable = javaExecutable;
  }

  public String[] getParameters() {
    return parameters;
  }

  public void setParameters(String[] parameters) {
    // A null set here reaches createParameters, which treats it as no parameters.
    this.parameters = parameters;
  }

  public String[] getClasspath() {
    return classpath;
  }

  public void setClasspath(String[] classpath) {
    // A null set here reaches createClasspath, which treats it as no entries and gives "".
    this.classpath = classpath;
  }

  public String getMainClass() {
    return mainClass;
  }

  public void setMainClass(String mainClass) {
    this.mainClass = mainClass;
  }

}
