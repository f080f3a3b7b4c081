/*
 * Deletes what is left in an install location after uninstall, keeping the entries named as
 * excluded. customExecute resolves the location, turns each excluded name into a full path under
 * it, lists the location, and clears list entries that exactly match an excluded path. If any
 * entries remain, the user is asked first and a refusal ends the run. Directories are then removed
 * with deleteDirectory and all other entries with deleteFile.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

public class UninstallCleaner extends AbstractWizardAction {
    
    private String location = "";
    
    /**
     * These names are relative to location until customExecute replaces each one with its full
     * path in place.
     */
    private String[] excludedFilesAndDirectories = new String[] {
        "uninstall"
    }; 
    
    /**
     * Passed as it is to getDirectoryList as the listing mode.
     */
    private int mode = 2;
    
    public void customBuild(WizardBuilderSupport builder) {
    }
    
    public void customExecute(WizardBeanEvent event) throws ServiceException {
        this.location = resolveString(this.location);
        for (int i = 0; i < this.excludedFilesAndDirectories.length; i++) {
            this.excludedFilesAndDirectories[i] = getFileService().createFileName(this.location, resolveString(this.excludedFilesAndDirectories[i]));
        }
        String[] dirList = getFileService().getDirectoryList(this.location, this.mode);
        // A null listing ends the run with nothing deleted.
        if (dirList == null) {
            return;
        }
        // This is set when a listed entry matches none of the excluded entries.
        boolean foundNotExcluded = false;
        for (int i = 0; i < dirList.length; i++) {
            dirList[i] = getFileService().createFileName(this.location, dirList[i]);
            for (int j = 0; j < this.excludedFilesAndDirectories.length; j++) {
                // Matching is exact string equality of the built paths, so an entry is kept only
                // when both sides come out the same from createFileName.
                if (dirList[i].equals(this.excludedFilesAndDirectories[j])) {
                    dirList[i] = null;
                    break;
                }
            }
            if (dirList[i] != null)
                foundNotExcluded = true;
        }
        // When every entry was excluded, no question is shown and the loop below deletes nothing.
        if (foundNotExcluded) {
            if (!getInstallService().displayQuestion("MSG_CLEAN", "MSG_CLEAN_QUESTION", new String[] { this.location })) {
                return;
            }
        }
        for (int i = 0; i < dirList.length; i++) {
            String fn = dirList[i];
            // Entries that matched an exclusion were set to null above and are skipped.
            if (fn == null) {
                continue;
            } else if (getFileService().isDirectory(fn)) {
                getFileService().deleteDirectory(fn, false, true);
            } else {
                getFileService().deleteFile(fn);
            }
        }
    }
    
    public String[] getExcludedFilesAndDirectories() {
        return this.excludedFilesAndDirectories;
    }
    
    public void setExcludedFilesAndDirectories(String[] excludedFilesAndDirectories) {
        this.excludedFilesAndDirectories = excludedFilesAndDirectories;
    }
    
    public String getLocation() {
        return this.location;
    }
    
    public void setLocation(String location) {
        this.location = location;
    }
    
    public int getMode() {
        return this.mode;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
}
