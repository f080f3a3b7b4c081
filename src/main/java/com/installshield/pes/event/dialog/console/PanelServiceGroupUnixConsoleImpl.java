/*
 * Runs a console panel that asks only for a service group name, accepting 1 to 8 characters with
 * no space. It stores the trimmed name in SERVICE_GROUP and sets SERVICE_GROUP_OPTION_OLD to
 * "true". That flag makes the group-create and user-select option generators return without adding
 * entries. This class's own options generator does not check the flag and always writes the
 * SERVICE_GROUP entry.
 */
package com.installshield.pes.event.dialog.console;

import com.installshield.database.ISDatabaseException;
import com.installshield.event.ISOptionsContext;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.LogUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

public class PanelServiceGroupUnixConsoleImpl {
    
    private static final String SERVICE_GROUP = "SERVICE_GROUP";
    private static final String SERVICE_GROUP_DEFAULT = "SERVICE_GROUP_DEFAULT";
    private static final String SERVICE_GROUP_OPTION_OLD = "SERVICE_GROUP_OPTION_OLD";
    
    private static final String RESOURCES = "com.ibm.db2pm.installer.languages.Dialogs";
    
    // ****************** Console Interaction *****************************
    
    public void consoleInteractionServiceGroupUnix(ISDialogContext context) {
        TTYDisplay tty = ((ConsoleWizardUI)context.getWizardUI()).getTTY();
        String groupName = null;
        
        try {

            String groupDefault = context.resolveString(context.getServices().getISDatabase().getVariableValue(SERVICE_GROUP_DEFAULT));
            
            tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "DLG_SERVICE_GROUP_UNIX"));
            tty.printLine();
            tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "DLG_SERVICE_GROUP_UNIX_SHORT"));
            tty.printLine();
            tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "CON_SERVICE_GROUP_DEFAULT"));
            tty.printLine();
            String caption = LocalizedStringResolver.resolve(RESOURCES, "CON_SERVICE_GROUP_CAPTION_GROUP");
            groupName = tty.prompt(caption,groupDefault);

            // The name is checked untrimmed, so a leading or trailing space fails, because spaces
            // are rejected anywhere in the name.
            boolean validName = validateGroupName(groupName);
            
            while(!validName) {
                tty.printLine();
                tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "ERR_SERVICE_GROUP"));
                tty.printLine();
                groupName = tty.prompt(caption,groupDefault);
                validName = validateGroupName(groupName);
            }
            
            // Trimming still matters for other whitespace, such as a trailing tab, which
            // validation accepts.
            context.getServices().getISDatabase().setVariableValue(SERVICE_GROUP, groupName.trim());
            // Written only after a valid name has been stored; a database failure before this line
            // leaves the flag unchanged.
            context.getServices().getISDatabase().setVariableValue(SERVICE_GROUP_OPTION_OLD, "true");
            
        } catch (ISDatabaseException e) {
        } catch (ServiceException e) {
        }
    }

    /**
     * Checks the raw input. Example: "grp" passes, " grp" fails because of the space, and
     * "longgroup", at 9 characters, fails the length check.
     */
    private boolean validateGroupName(String name) {
        return  name.length()<=8 &&
                name.length()>0 &&
                name.indexOf(' ')==-1;
    }
    
    // ****************** Generate Options *****************************

    public void generateOptionsEntriesServiceGroupUnix(ISOptionsContext context) {
        String val = null;
        String groupName = null;
        
        String panelName = context.getPanel().getName();
        Vector entries = context.getOptionEntries();
        
        try {
            
            // value type 1 asks for the default values
            if(context.getValueType()==1) {
                // Default mode takes SERVICE_GROUP_DEFAULT; otherwise the stored answer is used,
                // and both are resolved before being quoted.
                groupName = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP_DEFAULT));
            } else {
                groupName = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP));
            }
            
            String description = "This property determines the service group which is used to run " +
                                 "DB2 Performance Expert";
            
            // Example: a group name of pegrp produces -V SERVICE_GROUP="pegrp".
            val = "-V " + SERVICE_GROUP + "=\"" + groupName + "\"";
            OptionsTemplateEntry entry = new OptionsTemplateEntry("Custom Dialog: " + panelName, description, val);
            
            entries.addElement(entry);


        } catch (ServiceException e) {
            // A ServiceException is logged and no entry is added.
            LogUtils.getLog().logEvent(this, "err", e);
        }
    }
}
