package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/**
 * Asks whether to unconfigure, and if the answer is yes, runs peconfig -deinstall from the install
 * bin directory.
 */
public class UnconfigurationQuestion extends AbstractWizardAction {
    
    public void customBuild(WizardBuilderSupport builder) throws IOException {
    }
    
    public void customExecute(WizardBeanEvent event) {
        try {
            if (getInstallService().displayQuestionDefaults("MSG_UNCONFIGURATION", null, null, false)) {
                invokeUnconfig();
            }
        } catch(ServiceException e) {
            e.printStackTrace();
        }
    }
    
    private void invokeUnconfig() throws ServiceException {
        int rc = 0;
        String cmd = null;
        try {
            String cmdSuffix  = "";
            if (currentOS() == WINDOWS) {
                cmdSuffix = ".bat";
            }
            cmd =
                    getFileService()
                        .createFileName(
                                        resolveString("$N($P(absoluteInstallLocation))"),
                                        "bin" + "/" + "peconfig" + cmdSuffix);
            // A nonzero exit code, or any exception, leads to an error message naming the command.
            // cmd may still be null if building the file name failed. The output is discarded so
            // that a full pipe cannot stop the command.
            rc = new ProcessBuilder(cmd, "-deinstall").redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (IOException e){
            rc = -1;
            e.printStackTrace();
        } catch (ServiceException e){
            rc = -1;
            e.printStackTrace();
        } catch (InterruptedException e){
            rc = -1;
            e.printStackTrace();
        }
        if (rc != 0) {
            getInstallService().displayMessage("ERR_EXECUTING_COMMAND", new String[] { cmd });
        }
    }
}
