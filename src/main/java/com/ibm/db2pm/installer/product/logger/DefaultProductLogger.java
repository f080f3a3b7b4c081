/*
 * Writes one installer log entry for an install, replace or uninstall step, chosen by the integer
 * mode set through setMode. Install and replace log the matching start or end event key for files
 * or configuration, or log the custom text as is. Uninstall logs the paired uninstall key. All
 * output goes through the install service returned by getInstallService().
 */
package com.ibm.db2pm.installer.product.logger;

import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

/**
 * Product action that writes a log event for the configured mode
 * during install and uninstall.
 */
public class DefaultProductLogger extends AbstractProductAction
{
    /**
     * Mode codes. NOTHING (0) is the default, and any code without a matching case makes the hooks
     * log nothing.
     */
    private static final int    NOTHING        = 0;
    private static final int    FILES_START    = 1;
    private static final int    FILES_END      = 2;
    private static final int    CONFIG_START   = 3;
    private static final int    CONFIG_END     = 4;
    private static final int    CUSTOM_TEXT    = 5;

    private int                 mode           = NOTHING;
    /**
     * Read only in CUSTOM_TEXT mode, by install and replace.
     */
    private String              customText     = null;

    public void customBuild(ProductBuilderSupport ps) {
    };

    public void customInstall(ProductActionSupport ps) throws ProductException, ServiceException {
        switch (this.mode) {
            case FILES_START :
                getInstallService().logEvent("LOG_INSTALL_FILES_START");
                break;
             case FILES_END :
                 getInstallService().logEvent("LOG_INSTALL_FILES_END");
                break;
            case CONFIG_START :
                getInstallService().logEvent("LOG_INSTALL_CONFIG_START");
                break;
            case CONFIG_END :
                getInstallService().logEvent("LOG_INSTALL_CONFIG_END");
                break;
            case CUSTOM_TEXT :
                // Goes through log directly, so the text is written without the event key lookup
                // that logEvent does.
                getInstallService().log(this.customText);
                break;
        }
    }

    public void customReplace(ProductAction oldPA, ProductActionSupport ps)
      throws ProductException, ServiceException
    {
        // Replace logs exactly what install logs, so it uses the install event keys; oldPA is not
        // used.
        this.customInstall(ps);
    };

    /*
     * Uninstall runs in reverse order, so start and end events are swapped.
     */
    public void customUninstall(ProductActionSupport ps) throws ProductException, ServiceException {
        // Example: mode FILES_START logs LOG_UNINSTALL_FILES_END. CUSTOM_TEXT has no case here, so
        // custom text is not logged on uninstall.
        switch (this.mode) {
            case FILES_START :
                getInstallService().logEvent("LOG_UNINSTALL_FILES_END");
                break;
             case FILES_END :
                 getInstallService().logEvent("LOG_UNINSTALL_FILES_START");
                break;
            case CONFIG_START :
                getInstallService().logEvent("LOG_UNINSTALL_CONFIG_END");
                break;
            case CONFIG_END :
                getInstallService().logEvent("LOG_UNINSTALL_CONFIG_START");
                break;
        }
    }

    // ------------------------ getter / setter for mode ------------------------
    public int getMode() {
        return mode;
    }

    /**
     * Any int is accepted without a check; codes outside 1 to 5 act like NOTHING.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public String getCustomText() {
    	return this.customText;
    }

    public void setCustomText(String customText) {
    	this.customText = customText;
    }
}
