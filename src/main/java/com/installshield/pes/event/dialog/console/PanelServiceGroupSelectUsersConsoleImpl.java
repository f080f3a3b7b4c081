/*
 * Runs a console panel that lets the user pick any number of users from the semicolon-separated
 * list in SERVICE_GROUP_ALL_USERS. The picks are stored, joined by semicolons, in
 * SERVICE_GROUP_USERS. The options generator writes SERVICE_GROUP_USERS as a "-V" entry. In
 * default mode that entry holds the whole list, and no entry is written when
 * SERVICE_GROUP_OPTION_OLD is "true".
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

public class PanelServiceGroupSelectUsersConsoleImpl {

    /**
     * Resolved by WizardServices into localized text that embeds the panel's displayName property.
     */
    private static final String DESCRIPTION = "$L(com.ibm.db2pm.installer.languages.Dialogs,DLG_SERVICE_GROUP_USERS,$P(displayName))";
    private static final String SERVICE_GROUP_USERS = "SERVICE_GROUP_USERS";
    private static final String SERVICE_GROUP_ALL_USERS = "SERVICE_GROUP_ALL_USERS";
    private static final String SERVICE_GROUP_OPTION_OLD = "SERVICE_GROUP_OPTION_OLD";
    
    // ****************** Console Interaction *****************************
    
    public void consoleInteractionServiceGroupSelectUsers(ISDialogContext context) {
        TTYDisplay tty = ((ConsoleWizardUI)context.getWizardUI()).getTTY();
        WizardServices services = context.getServices();
        String description = services.resolveString(DESCRIPTION);
        
        // Starts empty rather than null, so picking no users stores an empty string.
        String resolvedUsersValue = "";
        String usersValue = null;
              
        try {

            tty.printPage(description);
            tty.printLine();
            
            usersValue = context.resolveString("$V("+SERVICE_GROUP_ALL_USERS+")");
            // StringTokenizer skips empty tokens, so "userA;;userB" offers two options and an
            // empty list offers none.
            StringTokenizer usersValueTokens = new StringTokenizer(usersValue,";");
            // Counting the tokens first sizes the array exactly before it is filled.
            String[] usersFromService = new String[usersValueTokens.countTokens()];
            for(int ii=0; ii<usersFromService.length; ii++) {
                usersFromService[ii] = usersValueTokens.nextToken();
            }
 
            ConsoleChoice bean = new ConsoleChoice();
            bean.setOptions(usersFromService);
            bean.setMultiSelect(true);
            
            bean.consoleInteraction(tty);
            // The returned indexes point into usersFromService, the array passed to setOptions.
            int[] selected = bean.getSelected();
            
            // Joins the picks in the order of the selected array, with a separator only between
            // items. Example: options [u1, u2, u3] with selected [0, 2] gives "u1;u3".
            for(int ii=0; ii<selected.length; ii++) {
                resolvedUsersValue = resolvedUsersValue + usersFromService[selected[ii]];
                if(ii!=selected.length-1) {
                    resolvedUsersValue = resolvedUsersValue + ";";
                }
            }

            context.getServices().getISDatabase().setVariableValue(SERVICE_GROUP_USERS, resolvedUsersValue);

        } catch (ISDatabaseException e) {
        } catch (ServiceException e) {
        }
    }

    // ****************** Generate Options *****************************

    public void generateOptionsEntriesServiceGroupSelectUsers(ISOptionsContext context) {
        String val = null;
        String selectedUsers = null;
        String panelName = context.getPanel().getName();
        Vector entries = context.getOptionEntries();
        
        try {
            
            String oldOption = context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP_OPTION_OLD);
            if (oldOption.equals("true")) {
                return;
            }
            
            // value type 1 asks for the default values
            if(context.getValueType()==1) {
                // In default mode the entry lists every user, which is the same as selecting all
                // of them.
                selectedUsers = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP_ALL_USERS));
            } else {
                selectedUsers = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP_USERS));
            }
            
            String description = "This property determines the users of the new service group which is used to run " +
                                "DB2 Performance Expert";
                                        
            val = "-V " + SERVICE_GROUP_USERS + "=\"" + selectedUsers  + "\"";
            OptionsTemplateEntry entry = new OptionsTemplateEntry("Custom Dialog: " + panelName, description, val);
            
            entries.addElement(entry);
            
        } catch (ServiceException e) {
            // A ServiceException is logged and no entry is added.
            LogUtils.getLog().logEvent(this, "err", e);
        }    
    }

}
