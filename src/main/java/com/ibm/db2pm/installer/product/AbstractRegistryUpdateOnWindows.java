package com.ibm.db2pm.installer.product;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/**
 * Base class of the product actions that keep the product's entries in the Windows registry.
 * All entries live below
 * <BR>
 * HKEY_LOCAL_MACHINE\SOFTWARE\IBM\&lt;displayName&gt;
 * <BR>
 * with an empty key &lt;version&gt; and the key CurrentVersion, which holds the values GUID,
 * InstallDir and Version and every value written by {@link #insertValueAtCurrentVersion}. This is
 * where {@link com.ibm.db2pm.installer.wizard.actions.OldVersionCheckOnWindows} looks for an
 * earlier installation (InstallDir, Instance, ServiceGroup, ServiceUser).
 */
public abstract class AbstractRegistryUpdateOnWindows extends AbstractProductAction {


  /**
   * Registry root HKEY_LOCAL_MACHINE.
   */
  private static final int HKEY_LOCAL_MACHINE = 4;

  /**
   * The key below which the product key is created.
   */
  private static final String VENDOR_KEY = "SOFTWARE\\IBM";

  /**
   * The key below the product key that holds the values of the installed version.
   */
  private static final String CURRENT_VERSION = "CurrentVersion";


  /**
   * Nothing needs to be packaged for the registry actions.
   * @param support The product builder support.
   */

  public void customBuild(ProductBuilderSupport support) throws IOException {
  }


  /**
   * Creates the key &lt;version&gt; below the product key.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertKeyVersion() throws ServiceException {
    // The version key is created without values; the values go to CurrentVersion. Every method
    // here works only on Windows, because elsewhere getWin32RegistryService returns null and the
    // call throws a NullPointerException.
    getWin32RegistryService().createKey(HKEY_LOCAL_MACHINE, getProductKey(), resolveString("$P(version)"));
  }


  /**
   * Creates the key CurrentVersion below the product key.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertKeyCurrentVersion() throws ServiceException {
    getWin32RegistryService().createKey(HKEY_LOCAL_MACHINE, getProductKey(), CURRENT_VERSION);
  }


  /**
   * Writes the product's unique id as value GUID at CurrentVersion.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertGUID() throws ServiceException {
    // $P(uid) is resolved each time this runs, from the product bean's properties.
    insertValueAtCurrentVersion("GUID", resolveString("$P(uid)"));
  }


  /**
   * Writes the product's absolute install location as value InstallDir at CurrentVersion.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertInstallDir() throws ServiceException {
    // This is the same expression that AbstractStartupCreator uses as the base for relative
    // locations, so InstallDir matches the directory that the startup scripts use.
    insertValueAtCurrentVersion("InstallDir", resolveString("$N($P(absoluteInstallLocation))"));
  }


  /**
   * Writes the product's version as value Version at CurrentVersion.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertVersion() throws ServiceException {
    insertValueAtCurrentVersion("Version", resolveString("$P(version)"));
  }


  /**
   * Writes a string value at the key CurrentVersion; the key is created if it is missing.
   * @param name Name of the value.
   * @param value Text of the value.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertValueAtCurrentVersion(String name, String value) throws ServiceException {
    // The value path is built by joining the product key and CurrentVersion with a backslash, the
    // registry's separator between subkeys.
    getWin32RegistryService().setStringValue(HKEY_LOCAL_MACHINE, getProductKey() + "\\" + CURRENT_VERSION, name, false,
      value);
  }


  /**
   * Removes the product key with all keys and values below it.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void deleteAllKeys() throws ServiceException {
    // The key is given here as parent VENDOR_KEY plus child displayName, which matches
    // getProductKey. If displayName resolves differently at uninstall time, the installed key is
    // not found.
    getWin32RegistryService().deleteKey(HKEY_LOCAL_MACHINE, VENDOR_KEY, resolveString("$P(displayName)"), true);
  }


  /**
   * Returns the product key SOFTWARE\IBM\&lt;displayName&gt;.
   */

  private String getProductKey() {
    // displayName is resolved on every call, so all keys and values follow its current value.
    return VENDOR_KEY + "\\" + resolveString("$P(displayName)");
  }

}
