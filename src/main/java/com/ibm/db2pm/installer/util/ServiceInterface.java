package com.ibm.db2pm.installer.util;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.system.SystemUtilService;

/**
 * This interface is used to implement some methods that will return
 * proxies for the most used services of the InstallShield API.
 * 
 *
 * @see com.ibm.db2pm.installer.util.UtilInterface
 */
public interface ServiceInterface
{
    /**
     * This method returns the hosted FileService.
     * 
     * @return FileService
     * @throws ServiceException
     */
    public FileService getFileService() 
    throws ServiceException;

    /**
     * This method returns the hosted InstallService.
     * 
     * @return InstallService
     */
    public InstallService getInstallService();

    /**
     * This method returns the hosted ProductService.
     * 
     * @return ProductService
     * @throws ServiceException
     */
    public ProductService getProductService()
    throws ServiceException;

    /**
     * This method returns the hosted SecurityService.
     * 
     * @return SecurityService
     * @throws ServiceException
     */
    public SecurityService getSecurityService()  
    throws ServiceException;

    /**
     * This method returns the hosted SystemUtilService.
     * 
     * @return SystemUtilService
     * @throws ServiceException
     */
    public SystemUtilService getSystemUtilService()  
    throws ServiceException;
    
    /**
     * This method returns the hosted Win32RegistryService.
     * 
     * @return Win32RegistryService
     * @throws ServiceException
     */
    public Win32RegistryService getWin32RegistryService()  
    throws ServiceException;
}
