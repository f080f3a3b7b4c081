package com.ibm.db2pm.installer.product;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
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
   * Code of the ServiceException thrown when the registry cannot be used.
   */
  private static final int ERR_REGISTRY = 399;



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
    getRegistry().createKey(HKEY_LOCAL_MACHINE, getProductKey(), resolve("$P(version)"));
  }


  /**
   * Creates the key CurrentVersion below the product key.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertKeyCurrentVersion() throws ServiceException {
    getRegistry().createKey(HKEY_LOCAL_MACHINE, getProductKey(), CURRENT_VERSION);
  }


  /**
   * Writes the product's unique id as value GUID at CurrentVersion.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertGUID() throws ServiceException {
    insertValueAtCurrentVersion("GUID", resolve("$P(uid)"));
  }


  /**
   * Writes the product's absolute install location as value InstallDir at CurrentVersion.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertInstallDir() throws ServiceException {
    insertValueAtCurrentVersion("InstallDir", resolve("$N($P(absoluteInstallLocation))"));
  }


  /**
   * Writes the product's version as value Version at CurrentVersion.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertVersion() throws ServiceException {
    insertValueAtCurrentVersion("Version", resolve("$P(version)"));
  }


  /**
   * Writes a string value at the key CurrentVersion; the key is created if it is missing.
   * @param name Name of the value.
   * @param value Text of the value; null is written as an empty string.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void insertValueAtCurrentVersion(String name, String value) throws ServiceException {
    getRegistry().setStringValue(HKEY_LOCAL_MACHINE, getProductKey() + "\\" + CURRENT_VERSION, name, false,
      (value == null) ? "" : value);
  }


  /**
   * Removes the product key with all keys and values below it. Nothing happens if it is missing.
   * @throws ServiceException If the registry cannot be used.
   */

  protected void deleteAllKeys() throws ServiceException {
    Win32RegistryService registry = getRegistry();
    if (registry.keyExists(HKEY_LOCAL_MACHINE, getProductKey()))
      registry.deleteKey(HKEY_LOCAL_MACHINE, VENDOR_KEY, getProductName(), true);
  }


  /**
   * Returns the product key SOFTWARE\IBM\&lt;displayName&gt;.
   */

  private String getProductKey() throws ServiceException {
    return VENDOR_KEY + "\\" + getProductName();
  }


  /**
   * Returns the product's display name, the name of the product key.
   * @throws ServiceException If the name is empty, which would make the product key the vendor key
   *   itself, so that deleteAllKeys would remove the entries of every product of the vendor.
   */

  private String getProductName() throws ServiceException {
    String name = resolve("$P(displayName)").trim();
    if (name.length() == 0 || name.indexOf('\\') >= 0)
      throw new ServiceException(ERR_REGISTRY, "Invalid product display name for the registry key: \"" + name + "\"");
    return name;
  }


  /**
   * Returns the registry service.
   * @throws ServiceException If it is not available, that is on any system other than Windows.
   */

  private Win32RegistryService getRegistry() throws ServiceException {
    Win32RegistryService registry = getWin32RegistryService();
    if (registry == null)
      throw new ServiceException(ERR_REGISTRY, "The Windows registry is not available on this system");
    return registry;
  }


  /**
   * Resolves an expression; null becomes an empty string.
   */

  private String resolve(String expression) {
    String value = resolveString(expression);
    return (value == null) ? "" : value;
  }

}
