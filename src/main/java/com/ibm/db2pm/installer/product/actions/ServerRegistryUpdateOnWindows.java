/*
 * Writes the product's entries in the Windows registry. customInstall calls deleteAllKeys before
 * the inserts, then stores version, GUID and install directory, plus the service user, group,
 * instance and DB2 SQLLIB directory. The last four come from installer variables and the DB2
 * service value. customReplace repeats the install, and customUninstall only calls deleteAllKeys.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.ibm.db2pm.installer.product.AbstractRegistryUpdateOnWindows;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

public class ServerRegistryUpdateOnWindows extends AbstractRegistryUpdateOnWindows
{
    
	public ServerRegistryUpdateOnWindows() {
	  
		// nothing to set here
	}
    
	
  public void customInstall(ProductActionSupport actionSupport) throws ProductException, ServiceException {

    deleteAllKeys();
    insertKeyVersion();
    insertKeyCurrentVersion();
    insertGUID();
    insertInstallDir();
    insertVersion();
	insertServiceUser();
	insertServiceGroup();
	insertInstance();
	insertDB2Dir();
  }
  
  public void customReplace(ProductAction oldProduct, ProductActionSupport actionSupport) throws ProductException, ServiceException 
  {
    customInstall(actionSupport);
  }
  
  public void customUninstall(ProductActionSupport actionSupport) throws ProductException, ServiceException {

    deleteAllKeys();
  }

  /**
   * inserts the current value of the DB2 service user
   * on the current windows registry
   * 
   * @throws ServiceException
   */
  protected void insertServiceUser() throws ServiceException
  {
  	insertValueAtCurrentVersion("ServiceUser", resolveString("$V(SERVICE_USER)"));
  }
  
  
  /**
   * inserts the current value of the DB2 service group
   * on the current windows registry
   * 
   * @throws ServiceException
   */
  protected void insertServiceGroup() throws ServiceException
  {
  	insertValueAtCurrentVersion("ServiceGroup", resolveString("$V(SERVICE_GROUP)"));
  }
  
  protected void insertInstance() throws ServiceException
  {
  	insertValueAtCurrentVersion("Instance", resolveString("$V(INSTANCE)"));
  }

  
  /**
   * Uses only the first DB2 entry and its first location. When the service value or either array
   * is null or empty, no SQLLIBDIR value is written.
   */
  protected void insertDB2Dir() throws ServiceException
  {
  	DB2[] db2s = (DB2[]) getServices().getValue("DB2");
    if(db2s != null)
		if(db2s.length>0) {
			
			DB2Location[] locations = db2s[0].getLocations();
			if(locations != null)
				if(locations.length>0)
				insertValueAtCurrentVersion("SQLLIBDIR", locations[0].getLocation());

		}
  }
}
