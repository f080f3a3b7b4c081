/*
 * Runs a console panel that asks for a service group name and a description, then stores both,
 * trimmed, in the installer variables SERVICE_GROUP and SERVICE_GROUP_DESC. The name prompt
 * repeats until validateGroupName accepts it, with the length limit chosen by the
 * SERVICE_GROUP_ALLOW_LONG_GROUPNAMES variable. The options generator writes the same two
 * variables as "-V" entries, taking either the defaults or the stored answers. It writes nothing
 * when SERVICE_GROUP_OPTION_OLD is "true", which PanelServiceGroupUnixConsoleImpl sets after its
 * own prompt.
 */
package com.installshield.pes.event.dialog.console;

import com.installshield.database.ISDatabaseException;
import com.installshield.event.ISOptionsContext;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.LogUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

public class PanelServiceGroupCreateConsoleImpl {
    
    private static final String SERVICE_GROUP = "SERVICE_GROUP";
    private static final String SERVICE_GROUP_DEFAULT = "SERVICE_GROUP_DEFAULT";
    private static final String SERVICE_GROUP_DESC = "SERVICE_GROUP_DESC";
    private static final String SERVICE_GROUP_OPTION_OLD = "SERVICE_GROUP_OPTION_OLD";
    
    private static final String RESOURCES = "com.ibm.db2pm.installer.languages.Dialogs";
    
    // ****************** Console Interaction *****************************
    
    public void consoleInteractionServiceGroupCreate(ISDialogContext context) {
        TTYDisplay tty = ((ConsoleWizardUI)context.getWizardUI()).getTTY();
        String groupName = null;
        String groupDesc = null;
        
        // Long names are allowed only when the variable resolves to exactly "true",
        // case-sensitive; any other value, including an empty one, keeps the 8-character limit.
        boolean allowLongNames = context.resolveString("$V("+SERVICE_GROUP+"_ALLOW_LONG_GROUPNAMES)").equals("true");
        
        try {

            // Raw variable values are passed through resolveString, so defaults may hold $V or $L
            // expressions. The description default is read from SERVICE_GROUP_DESC itself, the
            // same variable this method writes, so a second pass through the panel offers the last
            // stored description.
            String groupDefault = context.resolveString(context.getServices().getISDatabase().getVariableValue(SERVICE_GROUP_DEFAULT));
            String groupDescDefault = context.resolveString(context.getServices().getISDatabase().getVariableValue(SERVICE_GROUP_DESC));
            
            tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "DLG_SERVICE_GROUP_CREATE"));
            tty.printLine();
            // The hint text printed here matches the limit that validateGroupName applies with the
            // same flag.
            if (allowLongNames)
                tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "DLG_SERVICE_GROUP_LONG"));
            else
                tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "DLG_SERVICE_GROUP_SHORT"));
            tty.printLine();
            tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "CON_SERVICE_GROUP_DEFAULT"));
            tty.printLine();
            String caption = LocalizedStringResolver.resolve(RESOURCES, "CON_SERVICE_GROUP_CAPTION_GROUP");
            groupName = tty.prompt(caption,groupDefault);

            boolean validName = validateGroupName(groupName, allowLongNames);
            
            // The loop has no exit other than a name that passes validation, so the method cannot
            // continue to the description prompt with an invalid name.
            while(!validName) {
                tty.printLine();
                tty.printLine(LocalizedStringResolver.resolve(RESOURCES, "ERR_SERVICE_GROUP"));
                tty.printLine();
                groupName = tty.prompt(caption,groupDefault);
                validName = validateGroupName(groupName, allowLongNames);
            }
            
            tty.printLine();
            caption = LocalizedStringResolver.resolve(RESOURCES, "CON_SERVICE_GROUP_CAPTION_DESC");
            // The description is not validated; any text, including an empty one, is stored after
            // trimming.
            groupDesc = tty.prompt(caption,groupDescDefault);
            
            // Validation runs on the trimmed text, which is the text stored.
            context.getServices().getISDatabase().setVariableValue(SERVICE_GROUP, groupName.trim());
            // If a variable read or write throws, control jumps to the empty catch blocks, and any
            // variable not yet written keeps its previous value.
            context.getServices().getISDatabase().setVariableValue(SERVICE_GROUP_DESC, groupDesc.trim());
            
        } catch (ISDatabaseException e) {
        } catch (ServiceException e) {
        }
    }

    /**
     * Returns true only for a trimmed name of 1 to maxLength characters that holds none of the
     * listed characters and is not one of four reserved names, ignoring case. Example: " Admins "
     * trims to "Admins", 6 characters, and passes with either limit; "ServiceOps01" is 12
     * characters, so it fails with the limit of 8 and passes with 30; "users" fails because
     * equalsIgnoreCase matches "Users".
     */
    private boolean validateGroupName(String name, boolean allowLong) {
        name = name.trim();
        // 30 characters when long names are allowed, otherwise 8.
        int maxLength = allowLong?30:8;
        
        return  name.length()<=maxLength &&
                name.length()>0 &&
                name.indexOf('@')==-1 &&
                name.indexOf('\\')==-1 &&
                name.indexOf('/')==-1 &&
                name.indexOf('"')==-1 &&
                name.indexOf('|')==-1 &&
                name.indexOf('<')==-1 &&
                name.indexOf('>')==-1 &&
                name.indexOf('+')==-1 &&
                name.indexOf('=')==-1 &&
                name.indexOf(';')==-1 &&
                name.indexOf('[')==-1 &&
                name.indexOf(']')==-1 &&
                name.indexOf(':')==-1 &&
                name.indexOf(',')==-1 &&
                name.indexOf('?')==-1 &&
                name.indexOf('*')==-1 &&
                !name.equalsIgnoreCase("Users") &&
                !name.equalsIgnoreCase("Guests") &&
                !name.equalsIgnoreCase("public") &&
                !name.equalsIgnoreCase("None");
    }
    
    // ****************** Generate Options *****************************

    public void generateOptionsEntriesServiceGroupCreate(ISOptionsContext context) {
        String val = null;
        String groupName = null;
        String groupDesc = null;
        
        String panelName = context.getPanel().getName();
        Vector entries = context.getOptionEntries();
        
        try {
            
            // When the Unix panel has set this flag, the method returns before adding any entry.
            String oldOption = context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP_OPTION_OLD);
            if (oldOption.equals("true")) {
                return;
            }
            
            // value type 1 asks for the default values
            if(context.getValueType()==1) {
                // Default mode uses SERVICE_GROUP_DEFAULT for the name, but the description still
                // comes from SERVICE_GROUP_DESC in both branches.
                groupName = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP_DEFAULT));
                groupDesc = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP_DESC));
            } else {
                groupName = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP));
                groupDesc = context.resolveString(context.getWizard().getServices().getISDatabase().getVariableValue(SERVICE_GROUP_DESC));
            }
            
            String description = "These properties determine the service group which is used to run " +
                                 "DB2 Performance Expert";
            
            // Example: a group name of pegroup produces the entry value -V
            // SERVICE_GROUP="pegroup".
            val = "-V " + SERVICE_GROUP + "=\"" + groupName + "\"";
            // Both entries share the same title, built from the panel name, and the same
            // description text.
            OptionsTemplateEntry entry = new OptionsTemplateEntry("Custom Dialog: " + panelName, description, val);
            
            entries.addElement(entry);
            
            val = "-V " + SERVICE_GROUP_DESC + "=\"" + groupDesc + "\"";
            entry = new OptionsTemplateEntry("Custom Dialog: " + panelName, description, val);

            entries.addElement(entry);


        } catch (ServiceException e) {
            // Only ServiceException is caught and logged here. Entries added before the failure
            // stay in the vector.
            LogUtils.getLog().logEvent(this, "err", e);
        }
    }

    // ****************** Query Exit *****************************

    public void queryExitServiceGroupCreate(ISDialogQueryContext context) {
    }

}
