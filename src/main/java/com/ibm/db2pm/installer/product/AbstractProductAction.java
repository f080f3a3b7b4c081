package com.ibm.db2pm.installer.product;

import com.ibm.db2pm.installer.util.InstallService;
import com.ibm.db2pm.installer.util.PlatformInterface;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.IOException;

/**
 * Base class of the product actions of this project. It is the product side counterpart of
 * {@link com.ibm.db2pm.installer.wizard.AbstractWizardAction}: the framework entry points
 * build, install, replace and uninstall are final here and delegate to the custom* methods that
 * the subclasses implement, and the services the subclasses use are offered through lazy cached
 * getters.
 */
public abstract class AbstractProductAction extends ProductAction
  implements PlatformInterface {


  /**
   * Operating system numbers as returned by {@link #currentOS()}, under the names the product
   * actions use in their per-OS switches.
   */
  public static final int OS_AIX          = AIX;
  public static final int OS_HPUX         = HPUX;
  public static final int OS_Linux        = LINUX;
  public static final int OS_LinuxIPF     = PLINUX;
  public static final int OS_LinuxZSeries = ZLINUX;
  public static final int OS_SunOS        = SUNOS;
  public static final int OS_WINDOWS      = WINDOWS;


  /**
   * Each service stays null until its getter is first called, then it is cached for the life of
   * this action instance.
   */
  private FileService          serviceFile;
  private InstallService       serviceInstall;
  private Win32RegistryService serviceWin32Registry;


  public abstract void customBuild(ProductBuilderSupport support) throws IOException;

  public abstract void customInstall(ProductActionSupport support)
    throws ProductException, ServiceException;

  public abstract void customReplace(ProductAction oldAction, ProductActionSupport support)
    throws ProductException, ServiceException;

  public abstract void customUninstall(ProductActionSupport support)
    throws ProductException, ServiceException;



  /**
   * Imports this class to the current installer and lets the derived class add its own classes.
   * @param support Defines the requirements of the current product bean.
   */

  public final void build(ProductBuilderSupport support) {
    try {
      // The base class is added by name so that the built installer holds it next to the
      // subclasses. This string must follow the class if it is renamed or moved.
      support.putClass("com.ibm.db2pm.installer.product.AbstractProductAction");
      // The subclass adds its own classes only after the base class has been put in.
      customBuild(support);
    }
    catch (IOException ioe) {
      // The product builder support has no event log, so the failure goes to the install log. The
      // build continues without the subclass's extra classes.
      getInstallService().logException(ioe);
    }
  }


  /**
   * Executes the customInstall method of the derived class.
   * A ServiceException is only logged; a ProductException is passed on to the framework, which
   * then skips the remaining product actions and reports the installation as failed.
   * @param support The product action support of the current installation.
   * @throws ProductException If the derived class reports that the action failed.
   */

  public final void install(ProductActionSupport support) throws ProductException {
    try {
      // A ProductException is not caught here and reaches the framework unchanged.
      customInstall(support);
    }
    catch (ServiceException e) {
      // After a logged ServiceException, install returns normally, so the framework treats the
      // action as having succeeded.
      getInstallService().logException(e);
    }
  }


  /**
   * Executes the customReplace method of the derived class. It is called instead of install when
   * an earlier installation of the product is upgraded.
   * A ServiceException is only logged; a ProductException is passed on to the framework.
   * @param oldAction The product action of the installed product.
   * @param support The product action support of the current installation.
   * @throws ProductException If the derived class reports that the action failed.
   */

  public final void replace(ProductAction oldAction, ProductActionSupport support)
    throws ProductException {
    try {
      customReplace(oldAction, support);
    }
    catch (ServiceException e) {
      getInstallService().logException(e);
    }
  }


  /**
   * Executes the customUninstall method of the derived class.
   * A ServiceException is only logged; a ProductException is passed on to the framework.
   * @param support The product action support of the current uninstallation.
   * @throws ProductException If the derived class reports that the action failed.
   */

  public final void uninstall(ProductActionSupport support) throws ProductException {
    try {
      customUninstall(support);
    }
    catch (ServiceException e) {
      getInstallService().logException(e);
    }
  }


  /**
   * Returns the number of the operating system of the current system
   * @return Number of the operating system, one of the OS_* constants or UNKNOWN.
   */

  public int currentOS() {
    // This goes through getInstallService, so the first call also creates the install service.
    return getInstallService().currentOS();
  }


  /**
   * Returns the value of an variable of the installer field.
   * @param name Name of the variable for which the value is requested.
   * @return Value of the variable found.
   */

  public String getVariable(String name) {
    return getInstallService().getVariable(name);
  }


  /**
   * Returns the file service of the framework.
   * @return The file service, fetched once and cached for the life of this action.
   * @throws ServiceException If the service is not available.
   */

  public FileService getFileService() throws ServiceException {
    // If getService throws, the field stays null and the next call tries again.
    if (serviceFile == null)
      serviceFile = (FileService)getService("fileService");
    return serviceFile;
  }


  /**
   * Returns the library of the installer's helper methods (logging, messages, variables).
   * @return The install service, created once and cached for the life of this action.
   */

  public InstallService getInstallService() {
    // This getter needs no registered service name and never throws, which is why the entry
    // points above can rely on it inside their catch.
    if (serviceInstall == null)
      serviceInstall = new InstallService(getServices());
    return serviceInstall;
  }


  /**
   * Returns the Windows registry service of the framework.
   * @return The registry service, or null on any operating system other than Windows.
   * @throws ServiceException If the service is not available.
   */

  public Win32RegistryService getWin32RegistryService() throws ServiceException {
    // Outside Windows, null is returned without an exception, and nothing is cached, so every call
    // checks currentOS again. Callers must handle null on other systems.
    if (serviceWin32Registry == null && currentOS() == WINDOWS)
      serviceWin32Registry = (Win32RegistryService)getService("win32RegistryService");
    return serviceWin32Registry;
  }

}
