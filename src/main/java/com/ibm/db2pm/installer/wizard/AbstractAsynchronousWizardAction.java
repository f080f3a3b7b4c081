/*
 * Wraps the InstallShield asynchronous wizard action so that subclasses supply only customBuild
 * and customExecute, while build and execute stay final. build declares the services the action
 * needs, adds this class and the util package to the build, then hands over to customBuild.
 * execute runs customExecute and logs any Exception it throws through the install service instead
 * of passing it on. Service accessors look each service up on first use and cache it in a field.
 * The variable and localization helpers all forward to that cached install service.
 */
package com.ibm.db2pm.installer.wizard;

import com.ibm.db2pm.installer.util.InstallService;
import com.ibm.db2pm.installer.util.PlatformInterface;
import com.ibm.db2pm.installer.util.ServiceInterface;
import com.ibm.db2pm.installer.util.UtilInterface;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.IOException;

/*
 * This class is useful if the wizard action called can take several seconds
 * to execute. It is derived from the InstallShield class
 * "AsynchronousWizardAction".
 * 
 * This class supports the actions defined in the
 * PlatformInterface, ServiceInterface and UtilInterface.
 */
public abstract class AbstractAsynchronousWizardAction extends AsynchronousWizardAction implements PlatformInterface, ServiceInterface, UtilInterface {

    // services
    private FileService serviceFile = null;
    /**
     * Built from getServices() on first use rather than looked up by name, so every delegating
     * helper below shares one instance.
     */
    private InstallService serviceInstall = null;
    private ProductService serviceProduct = null;
    private SecurityService serviceSecurity = null;
    private SystemUtilService serviceSystem = null;
    /**
     * Stays null on any system other than WINDOWS, because getWin32RegistryService skips the
     * lookup there.
     */
    private Win32RegistryService serviceWin32Registry = null;

    /**
     * Called by build only after the standard services, this class and the util package have been
     * registered; an IOException thrown here is logged, not rethrown.
     */
    public abstract void customBuild(WizardBuilderSupport support) throws IOException;
    
    /**
     * Any Exception thrown here is caught by execute and written to the install service log.
     */
    public abstract void customExecute(WizardBeanEvent event) throws ServiceException;
    
    public final void build(WizardBuilderSupport support) {
        // These names must match the strings passed to getService in the accessors below.
        support.putRequiredService("fileService");
        support.putRequiredService("productService");
        support.putRequiredService("securityService");
        support.putRequiredService("systemUtilService");
        support.putRequiredService("win32RegistryService");

        // customBuild sits in the same try as putClass and putPackage, so an IOException from
        // either of them also skips customBuild.
        try {
            // add classes and packages
            support.putClass("com.ibm.db2pm.installer.wizard.AbstractAsynchronousWizardAction");

            // add our own packages
            support.putPackage("com.ibm.db2pm.installer.util", true);
            
            // call subclass method for more build steps
            customBuild(support);
        }
        catch (IOException e) {
            // log this error and continue
            support.logEvent(this, "err", e.getMessage());
        }

    }
 
    /*
     * (non-Javadoc)
     * 
     * @see com.installshield.wizard.AsynchronousWizardAction#execute(com.installshield.wizard.WizardBeanEvent)
     */
    public final void execute(WizardBeanEvent event) {
        
        // Because Exception is caught, a failing subclass step ends in a log entry rather than an
        // exception leaving the action.
        try {
            // call subclass method
            customExecute(event);
        }
        catch (Exception e) {
            // log the exception
            getInstallService().logException(e);
        }

    }

    /*
     * methods delegating to the install service
     */
    
    public int currentOS() {
        return getInstallService().currentOS();
    }

    public String getVariable(String name) {
        return getInstallService().getVariable(name);
    }

    public void setVariable(String name, String value) {
        getInstallService().setVariable(name, value);
    }

    public String localizeString(String key, String bundle) {
        return getInstallService().localizeString(key, bundle);
    }
    
    public String localizeString(String key, String[] parameters, String bundle) {
        return getInstallService().localizeString(key, parameters, bundle);
    }

    public String localizeString(String key, String[] parameters) {
        return getInstallService().localizeString(key, parameters);
    }

    public String localizeString(String key) {
        return getInstallService().localizeString(key);
    }


    /*
     * service accessors, the services are looked up lazily
     */

    public FileService getFileService() throws ServiceException {
        // If getService throws, the field stays null and the next call tries the lookup again.
        if (serviceFile == null) {
            serviceFile = (FileService)getService("fileService");
        }
        return serviceFile;
    }

    public ProductService getProductService() throws ServiceException {
        if (serviceProduct == null) {
            serviceProduct = (ProductService)getService("productService");
        }
        return serviceProduct;
    }

    public SecurityService getSecurityService() throws ServiceException {
        if (serviceSecurity == null) {
            serviceSecurity = (SecurityService)getService("securityService");
        }
        return serviceSecurity;
    }

    public SystemUtilService getSystemUtilService() throws ServiceException {
        if (serviceSystem == null) {
            serviceSystem = (SystemUtilService)getService("systemUtilService");
        }
        return serviceSystem;
    }

    public InstallService getInstallService() {
        if (serviceInstall == null) {
            // Unlike the other accessors, this one throws no ServiceException, since nothing is
            // looked up by name.
            serviceInstall = new InstallService(getServices());
        }
        return serviceInstall;
    }

    public Win32RegistryService getWin32RegistryService() throws ServiceException {
       // the registry service is only available on Win32 (OS id 7)
       if (serviceWin32Registry == null && currentOS() == WINDOWS) {
            serviceWin32Registry = (Win32RegistryService)getService("win32RegistryService");
        }
        // Returns null on every call on other systems, so callers must check for null before using
        // the result.
        return serviceWin32Registry;
    }

    
}
