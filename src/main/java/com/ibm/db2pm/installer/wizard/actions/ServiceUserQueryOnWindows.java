/*
 * Looks up the Windows account that an installed DB2 service runs under, and the candidate
 * accounts for the new service. On its first run customExecute reads the ObjectName value of the
 * first DB2 service key found in the registry as the default user. When none is found it warns and
 * keeps .\db2admin. It then collects the users findUsers returns for "Administrators" and logs
 * both results, and later runs on the same instance do nothing.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractUserQuery;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

public class ServiceUserQueryOnWindows extends AbstractUserQuery {
	/**
	 * Keys are tried in this order, and the first one that exists is used.
	 */
	private static final String [] DB2_KEY = {
        "SYSTEM\\CurrentControlSet\\Services\\DB2",
        "SYSTEM\\CurrentControlSet\\Services\\DB2MPP",
        "SYSTEM\\CurrentControlSet\\Services\\DB2-0" };

    private boolean alreadySearched = false;
    private String defaultServiceUser = ".\\db2admin";
    private String possibleServiceUsers = "";
    private Vector possibleServiceUsersVector;
    
    public void customExecute(WizardBeanEvent event) throws ServiceException {
    
       // Later calls return at once and leave the stored values as they are.
       if(this.alreadySearched) return;
               
       this.alreadySearched = true;
        
        if (!findDefaultServiceUser()) {
            // The warning names the default user that stays in use.
            getInstallService().displayWarning("ERR_SERVICE_USER", null, new String[] {this.defaultServiceUser});
        }
        this.possibleServiceUsersVector = findUsers("Administrators");
        this.possibleServiceUsers = parseToString(this.possibleServiceUsersVector);
        printServiceUserToLogFile();
    }
    
    private boolean findDefaultServiceUser() throws ServiceException {
    	boolean registryKeyExist = false;
        int i = 0; 
        
        // The loop stops on the first existing key and leaves i at its index. When no key exists,
        // i ends at DB2_KEY.length, but registryKeyExist is then false and the short-circuit keeps
        // DB2_KEY[i] from being read.
        for ( i = 0; i < DB2_KEY.length; i++){
        	registryKeyExist = isWin32RegistryKey(DB2_KEY[i]);
        	if (registryKeyExist){
        		break;
        	}
        }
        
        // Only the first existing key is checked for ObjectName; if that key lacks the value,
        // later keys are not tried and false is returned.
        if(registryKeyExist && isWin32RegistryValue(DB2_KEY[i],"ObjectName"))
        {
            this.defaultServiceUser = getWin32RegistryValue(DB2_KEY[i], "ObjectName");
            return true;
        }
        
        return false;
    }
    
    public final void printServiceUserToLogFile(){
        getInstallService()
            .logEvent("Default Service User", new String[] { this.defaultServiceUser });
        getInstallService()
            .logEvent("All Possible Service User(s)", new String[] { this.possibleServiceUsers });
    }
    
    private boolean isWin32RegistryKey(String key) throws ServiceException {
        return getWin32RegistryService().keyExists(4, key);
    }
    
    private boolean isWin32RegistryValue(String key, String valueName) throws ServiceException {
        return getWin32RegistryService().valueExists(4, key, valueName);
    }
    
    private String getWin32RegistryValue(String key, String valueName) throws ServiceException {
        return getWin32RegistryService().getStringValue(4, key,
                                                      valueName, false);
    }

    public String getDefaultServiceUser() {
        return this.defaultServiceUser;
    }
    
    public void setDefaultServiceUser(String defaultServiceUser) {
        this.defaultServiceUser = defaultServiceUser;
    }
    
    public String getPossibleServiceUsers() {
        return this.possibleServiceUsers;
    }
    
    public void setPossibleServiceUsers(String possibleServiceUsers) {
        this.possibleServiceUsers = possibleServiceUsers;
    }
}
