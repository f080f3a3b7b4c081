package com.ibm.db2pm.installer.wizard;

import com.ibm.db2pm.installer.util.InstallService;
import com.ibm.db2pm.installer.util.PlatformInterface;
import com.ibm.db2pm.installer.util.ServiceInterface;
import com.ibm.db2pm.installer.util.UtilInterface;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.IOException;

public abstract class AbstractWizardAction extends WizardAction
  implements PlatformInterface, ServiceInterface, UtilInterface {


  private FileService        serviceFile;
  private InstallService     serviceInstall;
  private ProductService     serviceProduct;
  private SecurityService    serviceSecurity;
  private SystemUtilService  serviceSystem;
  private Win32RegistryService serviceWin32Registry;


  public abstract void customBuild(WizardBuilderSupport support) throws IOException;
  
  public abstract void customExecute(WizardBeanEvent event) throws ServiceException;


  
  /**
   * Requests the required services and imports java classes and packages to the current wizard.
   * @param support Defines the requirements of the current wizard bean.
   */
  
  public final void build(WizardBuilderSupport support) {
    // Every service that the lazy getters below may request must be declared here at build time,
    // or getService cannot provide it at run time.
    support.putRequiredService("fileService");
    support.putRequiredService("productService");
    support.putRequiredService("securityService");
    support.putRequiredService("systemUtilService");
    support.putRequiredService("win32RegistryService");
    try {
      support.putClass("com.ibm.db2pm.installer.wizard.AbstractWizardAction");
      // The whole util package is bundled, including InstallService, which every delegating method
      // below needs.
      support.putPackage("com.ibm.db2pm.installer.util", true);
      customBuild(support);
    }
    catch (IOException ioe) {
      // A build failure is only logged, and the build continues without the subclass's extra
      // classes.
      support.logEvent(this, "err", ioe.getMessage());
    }
  }  
    
  
  /**
   * Handles an exception that occures during execute if the exception is not caught.
   * This method executes the customExecute method of the derived class.
   * @param event An instance of a class derived from WizardBeanEvent.
   */
    
  public final void execute(WizardBeanEvent event) {
    try {
      // Any exception escaping a subclass, including ServiceException, is logged rather than
      // propagated, so the wizard keeps running.
      customExecute(event);
    }
    catch (Exception e) {
      getInstallService().logException(e);
    }  
  }  


  /**
   * Returns the number of the operating system of the current system
   * @return Number of the operating system.
   */
  
  public int currentOS() {
    // This number selects the per-OS branches in subclasses: 1, 2, 3-5, 6 and 7 are handled, and
    // any other value falls to the defaults.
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
   * Sets the value of an variable of the installer field.
   * @param name Name of the variable for which the value will be set.
   * @param value New value of the variable.
   */
  
  public void setVariable(String name, String value) {
    getInstallService().setVariable(name, value);
  }


  /**
   * Translates the key into an appropriate language string of the installer field.
   * @param key Key to a string in the appropriate language.
   * @param bundle The resource bundle in which the key is found.
   * @return Language string that belongs to the key.
   */
  
  public String localizeString(String key, String bundle) {
    return getInstallService().localizeString(key, bundle);
  }  
  
  
  /**
   * Translates the key into an appropriate language string of the installer field.
   * @param key Key to a string in the appropriate language.
   * @param args Array of define strings that can be used within the language string.
   * @param bundle The resource bundle in which the key is found.
   * @return Language string that belongs to the key.
   */
  
  public String localizeString(String key, String[] args, String bundle) {
    return getInstallService().localizeString(key, args, bundle);
  }  
  
  
  /**
   * Translates the key into an appropriate language string of the installer field.
   * @param key Key to a string in the appropriate language.
   * @param args Array of define strings that can be used within the language string.
   * @return Language string that belongs to the key.
   */
  
  public String localizeString(String key, String[] args) {
    return getInstallService().localizeString(key, args);
  }  
  
  
  /**
   * Translates the key into an appropriate language string of the installer field.
   * @param key Key to a string in the appropriate language.
   * @return Language string that belongs to the key.
   */
  
  public String localizeString(String key) {
    return getInstallService().localizeString(key);
  }  

  
  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.util.ServiceInterface#getFileService()
   */
  
  public FileService getFileService() throws ServiceException {    
    // The service is fetched once and cached for the life of this action. The other getters follow
    // the same lazy pattern.
    if (serviceFile == null)
      serviceFile = (FileService)getService("fileService");
    return serviceFile;
  }

  
  public InstallService getInstallService() {
    // This getter needs no registered service name and never throws, which is why execute can rely
    // on it inside its catch.
    if (serviceInstall == null)
      serviceInstall = new InstallService(getServices());
    return serviceInstall;
  }

  
  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.util.ServiceInterface#getProductService()
   */
  
  public ProductService getProductService() throws ServiceException {
    if (serviceProduct == null)
      serviceProduct = (ProductService)getService("productService");
    return serviceProduct;
  }

  
  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.util.ServiceInterface#getSecurityService()
   */
  
  public SecurityService getSecurityService() throws ServiceException {
    if (serviceSecurity == null)
      serviceSecurity = (SecurityService)getService("securityService");
    return serviceSecurity;
  }

  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.util.ServiceInterface#getSystemUtilService()
   */
  
  public SystemUtilService getSystemUtilService() throws ServiceException {
    if (serviceSystem == null)
      serviceSystem = (SystemUtilService)getService("systemUtilService");
    return serviceSystem;
  }

  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.util.ServiceInterface#getWin32RegistryService()
   */
  
  public Win32RegistryService getWin32RegistryService() throws ServiceException {
    // the registry service is only available on Windows (OS number 7)
    if (serviceWin32Registry == null && currentOS() == WINDOWS)
      serviceWin32Registry = (Win32RegistryService)getService("win32RegistryService");
    // On any OS other than 7 this returns null, so callers must not dereference it off Windows.
    return serviceWin32Registry;
  }

}
