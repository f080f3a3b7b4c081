/*
 * Runs a console panel that sets SERVICE_USER through a two-step choice. First it offers the
 * default user from SERVICE_USER_DEFAULT or the option to pick an existing user. If the user picks
 * an existing one, a second single-choice list is built from the semicolon-separated SERVICE_USERS
 * variable, and the chosen name is stored with a ".\" prefix. The options generator writes
 * SERVICE_USER, or in default mode SERVICE_USER_DEFAULT, as a "-V" entry. Unlike the group panels,
 * it does not check SERVICE_GROUP_OPTION_OLD.
 */
package com.installshield.pes.event.dialog.console;

import com.installshield.database.ISDatabaseException;
import com.installshield.event.ISOptionsContext;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.util.LogUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.console.ConsoleChoice;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.util.StringTokenizer;
import java.util.Vector;

public class PanelServiceUserConsoleImpl {

    private static final String DESCRIPTION = "$L(com.ibm.db2pm.installer.languages.Dialogs,DLG_SERVICE_USER,$P(displayName))";

    /**
     * The first option's label embeds the current value of SERVICE_USER_DEFAULT through $V, so the
     * prompt shows which user that choice means.
     */
    private static final String OPTION1 = "$L(com.ibm.db2pm.installer.languages.Dialogs,DLG_SERVICE_USER_OPTION1,$V(SERVICE_USER_DEFAULT))";
    private static final String OPTION2 = "$L(com.ibm.db2pm.installer.languages.Dialogs,DLG_SERVICE_USER_OPTION2)";

    private static final String SERVICE_USER = "SERVICE_USER";
    private static final String SERVICE_USERS = "SERVICE_USERS";
    private static final String SERVICE_USER_DEFAULT = "SERVICE_USER_DEFAULT";    
    
    // ****************** Console Interaction *****************************

    public void consoleInteractionServiceUser(ISDialogContext context) {
        TTYDisplay tty = ((ConsoleWizardUI)context.getWizardUI()).getTTY();
        WizardServices services = context.getServices();
        String description = services.resolveString(DESCRIPTION);
        String option1 = services.resolveString(OPTION1);
        String option2 = services.resolveString(OPTION2);
        
        String resolvedUserValue = null;
        String usersValue = null;
            
        try {

            tty.printPage(description);
            tty.printLine();
            
            ConsoleChoice bean = new ConsoleChoice();
            bean.setOptions(new String[] {option1, option2});
            bean.setMultiSelect(false);
            // Preselects the default-user option.
            bean.setSelected(0);
            
            bean.consoleInteraction(tty);
            
            if(bean.getSelectedIndex() == 0) {
                //the first option is the 'default' user
                resolvedUserValue = context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_USER_DEFAULT);
                services.getISDatabase().setVariableValue(SERVICE_USER, resolvedUserValue);
            } else {
                //the second option is the 'select an existing user' user
                usersValue = context.resolveString("$V(SERVICE_USERS)");

                // Empty tokens are skipped; an empty SERVICE_USERS gives an empty array, and then
                // the default user is taken.
                StringTokenizer usersValueTokens = new StringTokenizer(usersValue,";");
                String[] usersFromService = new String[usersValueTokens.countTokens()];
                for(int ii=0; ii<usersFromService.length; ii++) {
                    usersFromService[ii] = usersValueTokens.nextToken();
                }

                // A fresh ConsoleChoice is built for the user list, replacing the first one, whose
                // selection has already been read.
                bean = new ConsoleChoice();
                bean.setOptions(usersFromService);
                bean.setMultiSelect(false);
                bean.setSelected(0);
                bean.consoleInteraction(tty);
                
                // The length check comes after the second interaction, so an empty list still goes
                // through consoleInteraction before the fallback applies.
                if (usersFromService.length == 0)
                    resolvedUserValue = services.getISDatabase().getVariableValue(SERVICE_USER_DEFAULT);
                else
                    resolvedUserValue = "." + "\\" + usersFromService[bean.getSelectedIndex()];
            }
            
            // A database or service failure before this line skips the write and leaves
            // SERVICE_USER unchanged.
            context.getServices().getISDatabase().setVariableValue(SERVICE_USER, resolvedUserValue); 
        } catch (ISDatabaseException e) {
        } catch (ServiceException e) {
        }
    }

    // ****************** Generate Options *****************************

    public void generateOptionsEntriesServiceUser(ISOptionsContext context) {
        String val = null;
        String selectedUser = null;
        String panelName = context.getPanel().getName();
        Vector entries = context.getOptionEntries();
        
        try {
            
            // value type 1 asks for the default values
            if(context.getValueType()==1) {
                // Both branches resolve the raw variable value before it is quoted into the entry.
                selectedUser = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_USER_DEFAULT));
            } else {
                selectedUser = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_USER));
            }
            
            String description = "This property determines the service user which is used to run " +
                                "DB2 Performance Expert";
                                        
            // Example: a stored value of .\svcuser produces -V SERVICE_USER=".\svcuser".
            val = "-V " + SERVICE_USER + "=\"" + selectedUser  + "\"";
            OptionsTemplateEntry entry = new OptionsTemplateEntry("Custom Dialog: " + panelName, description, val);
            
            entries.addElement(entry);
            
        } catch (ServiceException e) {
            // A ServiceException is logged and no entry is added.
            LogUtils.getLog().logEvent(this, "err", e);
        }    
    }

}
