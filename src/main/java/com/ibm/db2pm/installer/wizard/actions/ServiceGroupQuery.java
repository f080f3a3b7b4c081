/*
 * Gathers the local users and groups for a service configuration dialog and decides which existing
 * groups may be offered. customExecute first sets allowLongGroupnames from the platform and the
 * first detected DB2 signature. It then reads users and groups, picks a default group name not yet
 * taken, and filters both lists before turning them into strings for the getters. The filters
 * change the fetched vectors in place, and the default group is chosen from the unfiltered group
 * list.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Signature;
import com.ibm.db2pm.installer.wizard.AbstractUserQuery;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

public class ServiceGroupQuery extends AbstractUserQuery {
    
    private String allUsers = "";
    
    /**
     * Filtered in place by validateUsers, so after customExecute it holds the same entries that
     * allUsers lists.
     */
    private Vector allUsersVector;
    
    private String allGroups = "";
    
    private Vector allGroupsVector;

    private String defaultGroup = "";
    
    /**
     * Chooses between the 30-character and 8-character group name rules, so it must be set before
     * validateGroups runs.
     */
    private boolean allowLongGroupnames = false;

    public void customExecute(WizardBeanEvent event) throws ServiceException {
        if (currentOS() == WINDOWS) {
            // Only the first DB2 entry and its first signature are checked; an empty signature
            // array throws ArrayIndexOutOfBoundsException here.
            DB2[] db2s = (DB2[]) getServices().getValue("DB2");
            if (db2s != null && db2s.length > 0) {
                DB2Signature sig = db2s[0].getSignatures()[0];
                // Example: version 9 allows long names, version 8 with modification 7 allows them,
                // and version 8 with modification 6 does not.
                if (sig.getVersion() > 8) {
                    this.allowLongGroupnames = true;
                } else if (sig.getVersion() == 8 && sig.getModification() >= 7) {
                    this.allowLongGroupnames = true;
                } else {
                    this.allowLongGroupnames = false;
                }
            } else {
                this.allowLongGroupnames = false;
            }
        } else {
            this.allowLongGroupnames = false;
        }
        
        this.allUsersVector = findUsers();
        this.allGroupsVector = findGroups();      
        // findDefaultGroup reads allGroupsVector, so it runs after findGroups and before that
        // vector is filtered.
        this.defaultGroup = findDefaultGroup();
        this.allUsers = parseToString(validateUsers(this.allUsersVector));
        this.allGroups = parseToString(validateGroups(this.allGroupsVector));
    }

    /**
     * Tries DB2PE, then DB2PE_0, DB2PE_1 and so on: if DB2PE and DB2PE_0 exist, the result is
     * DB2PE_1. Matching is exact, so an existing db2pe does not block DB2PE.
     */
    private String findDefaultGroup() {
        String defaultGroup = "DB2PE";
        int i = 0;
        while(this.allGroupsVector.contains(defaultGroup)) {
            defaultGroup = "DB2PE" + "_" + i++;
        }
        return defaultGroup;
    }
    
    private Vector validateUsers(Vector users) {
        
        for(int i = 0; i < users.size(); i++) {
            if(((String) users.get(i)).equals("Guest")) {
                // Stepping i back after a removal makes the loop check the element that moved into
                // this slot. Only the exact name Guest is removed.
                users.remove(i--);
            }
        }    
        
        return users;
    }

    private Vector validateGroups(Vector groups) {
        
        for(int i = 0; i < groups.size(); i++) {
            if(!validateGroupName((String) groups.get(i), this.allowLongGroupnames)) {
                groups.remove(i--);
            }
        }

        return groups;
    }
     
    /**
     * Both rules need at least one character, forbid the same special characters, and reject the
     * exact names Users, Guests and None. The long rule allows up to 30 characters including
     * spaces; the short rule allows up to 8 with no spaces. "Domain Admins", for example, passes
     * only the long rule.
     */
    private boolean validateGroupName(String groupname, boolean allowLong) { 
        if(allowLong) {
            return groupname.length() <=30 &&
            groupname.length() > 0 &&
            groupname.indexOf('@') == -1 &&
            groupname.indexOf('\\') == -1 &&
            groupname.indexOf('/') == -1 &&
            groupname.indexOf('"') == -1 &&
            groupname.indexOf('|') == -1 &&
            groupname.indexOf('<') == -1 &&
            groupname.indexOf('>') == -1 &&
            groupname.indexOf('+') == -1 &&
            groupname.indexOf('=') == -1 &&
            groupname.indexOf(';') == -1 &&
            groupname.indexOf('[') == -1 &&
            groupname.indexOf(']') == -1 &&
            groupname.indexOf(':') == -1 &&
            groupname.indexOf(',') == -1 &&
            groupname.indexOf('?') == -1 &&
            groupname.indexOf('*') == -1 &&
            !groupname.equals("Users") &&
            !groupname.equals("Guests") &&
            !groupname.equals("None");                    
        } else {
	        return groupname.length() <=8 &&
	        groupname.length() > 0 &&
	        groupname.indexOf(' ') == -1 &&
	        groupname.indexOf('@') == -1 &&
	        groupname.indexOf('\\') == -1 &&
	        groupname.indexOf('/') == -1 &&
	        groupname.indexOf('"') == -1 &&
	        groupname.indexOf('|') == -1 &&
	        groupname.indexOf('<') == -1 &&
	        groupname.indexOf('>') == -1 &&
	        groupname.indexOf('+') == -1 &&
	        groupname.indexOf('=') == -1 &&
	        groupname.indexOf(';') == -1 &&
	        groupname.indexOf('[') == -1 &&
	        groupname.indexOf(']') == -1 &&
	        groupname.indexOf(':') == -1 &&
	        groupname.indexOf(',') == -1 &&
	        groupname.indexOf('?') == -1 &&
	        groupname.indexOf('*') == -1 &&
	        !groupname.equals("Users") &&
	        !groupname.equals("Guests") &&
	        !groupname.equals("None");       
        }
    }
    
    public String getAllGroups() {
        return allGroups;
    }
    
    public void setAllGroups(String allGroups) {
        this.allGroups = allGroups;
    }
    
    public String getAllUsers() {
        return allUsers;
    }
    
    public void setAllUsers(String allUsers) {
        this.allUsers = allUsers;
    }
    
    public String getDefaultGroup() {
        return this.defaultGroup;
    }
    
    public void setDefaultGroup(String defaultGroup) {
        this.defaultGroup = defaultGroup;
    }
    
    public boolean isAllowLongGroupnames() {
        return this.allowLongGroupnames;
    }
    
    public void setAllowLongGroupnames(boolean allowLongGroupnames) {
        this.allowLongGroupnames = allowLongGroupnames;
    }
}
