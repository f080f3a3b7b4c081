package com.ibm.db2pm.installer.util;

import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.log.LogService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class is used to interact with the system service.
 *  
 *
 */
public class InstallService implements PlatformInterface, UtilInterface
{
    public static final int LOG_LENGTH    = 80;
    public static final char LOG_SEPARATOR = '#';

    private WizardServices  services      = null;
    private LogService      log           = null;

    /*
     * Builds a new Install Service object:
     * 
     * @param   services     WizardServices to initialize this library with
     */
    public InstallService(WizardServices services) {
        this.services = services;

        // If the log service cannot be obtained, log stays null and every later log call becomes a
        // no-op.
        try {
             this.log = ((LogService) services.getService("logService"));
        } catch (ServiceException se) {
              se.printStackTrace();
        }
    }

    /*
     * Tries to figure out which operating system is used.
     */
    public int currentOS() {
        // Assumes os.name and os.arch are set; on Linux the architecture decides between PLINUX,
        // ZLINUX and LINUX.
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");

        if (osName.startsWith("AIX"))
            return AIX;
        if (osName.startsWith("HP-UX"))
            return HPUX;
        if (osName.startsWith("SunOS"))
             return SUNOS;
        if (osName.startsWith("Windows"))
            return WINDOWS;
        if (osName.startsWith("Linux")) {
            if (osArch.startsWith("ppc")) {
                return PLINUX;
            }
            if (osArch.startsWith("s390")) {
                return ZLINUX;
            }
            return LINUX;
        }
        return UNKNOWN;
    }

    /**
     * Use this method to show a file chooser to the user.
     * 
     * @param message the key for the internationalized message (located in Resources) 
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @param args a String array that contains the parameters that shall be replaced in the message (optional)
     * @return File the file which the user chose, or null if the dialog was cancelled
     */
    public File displayFileChooser(String message, String details, String[] args)
      throws ServiceException
    {
        String text = null;

        try {
            text = createMessage(message, details, args);

            String apptitle = services.resolveString("$P(displayName)");
            String ok = services.resolveString(
                "$L(com.installshield.wizard.i18n.WizardResources,ok)");
            String cancel = services.resolveString(
                "$L(com.installshield.wizard.i18n.WizardResources,cancel)");
            // Type 6 asks for a text answer; on OK the typed text is taken as the file path, on
            // cancel or any other button the result is null.
            UserInputRequest request = new UserInputRequest(apptitle, text,
              6, new String[] {
                ok, cancel }, ok);
            UserInputResponse response = services.userInputRequested(request);
            if(response.getResponse().equals(ok)) {
                return new File(response.getResponseText());
            } else {
                return null;
            }
        } catch (ServiceException se) {
            return null;
        }
    }


    /**
     * Use this method to show an internationalized error message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayError(String message)
      throws ServiceException
    {
        displayMessage(message, null, null, 4);
    }

    /**
     * Use this method to show an internationalized error message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     */
    public void displayError(String message, String details)
      throws ServiceException
    {
        displayMessage(message, details, null, 4);
    }

    /**
     * Use this method to show an internationalized error message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayError(String message, String[] args)
      throws ServiceException
    {
        displayError(message, null, args);
    }

    /**
     * Use this method to show an internationalized error message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     */
    public void displayError(String message, String details, String[] args)
      throws ServiceException
    {
          displayMessage(message, details, args, 4);
    }

    /**
     * Use this method to show an internationalized information message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayMessage(String message)
      throws ServiceException
    {
        displayMessage(message, null, null, 1);
    }

    /**
     * Use this method to show an internationalized information message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @throws ServiceException
     */
    public void displayMessage(String message, String details)
      throws ServiceException
    {
        displayMessage(message, details, null, 1);
    }

    /**
     * Use this method to show an internationalized information message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayMessage(String message, String[] args)
      throws ServiceException
    {
        displayMessage(message, null, args);
    }

    /**
     * Use this method to show an internationalized information message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @throws ServiceException
     */
    public void displayMessage(String message, String details, String[] args)
      throws ServiceException
    {
        displayMessage(message, details, args, 1);
    }

    /**
     * Use this method to show an internationalized message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @param type the kind of message to be displayed
     * @throws ServiceException
     */
    public void displayMessage(String message, String details, String[] args, int type)
      throws ServiceException
    {
        // A display failure is swallowed so the message is still written to the log below; the log
        // entry is made whether or not the user saw it.
        try {
            String text = createMessage(message, details, args);
            String apptitle = services.resolveString("$P(displayName)");
            services.displayUserMessage(apptitle, text, type);
        } catch (ServiceException se) {
        }
        logMessage(message, details, args, type);
    }

    /**
     * Use this method to show an internationalized question to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @return boolean true, if the user confirmed the question; false otherwise
     * @throws ServiceException
     */
    public boolean displayQuestion(String message)
      throws ServiceException
    {
        return displayQuestion(message, null, null);
    }

    /**
     * Use this method to show an internationalized question to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @return boolean true, if the user confirmed the question; false otherwise
     * @throws ServiceException
     */
    public boolean displayQuestion(String message, String details)
      throws ServiceException
    {
        return displayQuestion(message, details, null);
    }

    /**
     * Use this method to show an internationalized question to the user.
     * This method will set Yes as a default response.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @return boolean true, if the user confirmed the question; false otherwise
     * @throws ServiceException
     */
    public boolean displayQuestion(String message, String[] args)
      throws ServiceException
    {
        return displayQuestion(message, null, args);
    }

    /**
     * Use this method to show an internationalized question to the user.
     * This method will set Yes as a default response.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @return boolean true, if the user confirmed the question; false otherwise
     * @throws ServiceException
     */
    public boolean displayQuestion(String message, String details, String[] args)
      throws ServiceException
    {
        return displayQuestionDefaults(message, details, args, true);
    }

    /**
     * Use this method to show an internationalized question to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @param defaultYes set it to true, if the default option shall be YES
     * @return boolean true, if the user confirmed the question; false otherwise
     * @throws ServiceException
     */
    public boolean displayQuestionDefaults(String message, String details, String[] args, boolean defaultYes)
      throws ServiceException
    {
        String text = createMessage(message, details, args);
        boolean confirmed = false;
        String apptitle = services.resolveString("$P(displayName)");
        String yes = services.resolveString(
            "$L(com.installshield.wizard.i18n.WizardResources,yes)");
        String no = services.resolveString(
            "$L(com.installshield.wizard.i18n.WizardResources,no)");

        try {
            UserInputRequest request = new UserInputRequest(apptitle, text, 2, new String[] {
                yes, no }, defaultYes ? yes : no);
            UserInputResponse response = services.userInputRequested(request);

        // If the service returns a response text other than the localized yes, including a close
        // of the dialog, the answer is No.
        if(response.getResponse().equals(yes)) {
            confirmed = true;
        } else {
            confirmed = false;
        }
        } catch (ServiceException se) {
            // If the dialog cannot be shown the question counts as confirmed, so an unattended or
            // failed prompt behaves like a Yes and is logged as Yes.
            confirmed = true;
        }
        if(confirmed)
            logQuestion(message, details, args, yes);
        else
            logQuestion(message, details, args, no);
        return confirmed;
    }

    /**
     * Use this method to show an internationalized warning message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayWarning(String message)
      throws ServiceException
    {
        displayMessage(message, null, null, 3);
    }

    /**
     * Use this method to show an internationalized warning message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @throws ServiceException
     */
    public void displayWarning(String message, String details)
      throws ServiceException
    {
        displayWarning(message, details, null);
    }

    /**
     * Use this method to show an internationalized warning message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @throws ServiceException
     */
    public void displayWarning(String message, String[] args)
      throws ServiceException
    {
        displayWarning(message, null, args);
    }

    /**
     * Use this method to show an internationalized warning message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @throws ServiceException
     */
    public void displayWarning(String message, String details, String[] args)
      throws ServiceException
    {
          displayMessage(message, details, args, 3);
    }

    /**
     * This method will create a final message, ready to be displayed.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @return String the message string, ready to be displayed
     */
    private String createMessage(String message, String details, String[] args)
    {
        // Returned as is when the key is null, so a missing key still shows a visible placeholder
        // instead of failing.
        String text = "DEBUG: No message defined!";

        if(message == null) {
            return text;
        } else {
            text = localizeString(message, args);
        }
        // The detail text is localized without arguments and appended after a blank line.
        if(details != null) {
            text += "\n\n" + localizeString(details);
        }
        return text;
    }

    /**
     * Use this method to localize a String.
     * 
     * @param key the String that shall be localized
     * @return String the localized String
     */
    public String localizeString(String key)
    {
        return localizeString(key, RESOURCES);
    }

    /**
     * Use this method to localize a String that contains parameters to replace.
     * 
     * @param key the String that shall be localized
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @return String the localized String
     */
    public String localizeString(String key, String[] args)
    {
        return localizeString(key, args, RESOURCES);
    }

    /**
     * Use this method to localize a String.
     * 
     * @param key the String that shall be localized
     * @param bundle the resource bundle in which the String shall be found
     * @return String the localized String
     */
    public String localizeString(String key, String bundle)
    {
        return localizeString(key, null, bundle);
    }

    /**
     * Use this method to localize a String that contains parameters to replace.
     * 
     * @param key the String that shall be localized
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param bundle the resource bundle in which the String shall be found
     * @return String the localized String
     */
    public String localizeString(String key, String[] args, String bundle)
    {
        // With null or empty args no suffix is added, giving "$L(bundle,key)".
        String argList = "";
        if(args != null) {
            for(int i = 0; i < args.length; i++) {
                argList += "," + args[i];
            }
        }
        // Builds the form $L(bundle,key,arg1,arg2) for the wizard to resolve. Example: key "MSG"
        // with args {"a","b"} gives "$L(bundle,MSG,a,b)". Arguments containing a comma will be
        // split into extra arguments.
        return services.resolveString("$L(" + bundle + "," + key + argList + ")");
    }

    /**
     * This method will get the value from a variable.
     * 
     * @param variable the variable to read
     * @return String the value that the variable holds
     */
    public String getVariable(String variable)
    {
        // Any failure reading the variable, including a missing database, yields an empty string
        // rather than an exception.
        try {
            return services.getISDatabase().getVariableValue(variable);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This method will set the value of a given variable.
     * 
     * @param variable the variable to set
     * @param value the new value of the given variable
     */
    public void setVariable(String variable, String value)
    {
        // Failures are ignored, so a caller cannot tell whether the value was stored.
        try {
            services.getISDatabase().setVariableValue(variable, value);
        } catch (Exception e) {}
    }

    public void log(String line) {
        // without a log service there is nothing to write to
        if (log == null)
            return;
        try {
            // The log output is set lazily from the wizard log's setting on first write, so both
            // logs share the same destination.
            if (log.getLogOutput() == null)
                log.setLogOutput(services.resolveString(services.getWizardLog().getLogOutput()));
            log.writeToOutput(line);
            } catch (ServiceException se) {
            } catch (IllegalStateException ise) {
            }
    }

    /**
     * Variants without the boolean close the event with a separator line; the boolean variants
     * leave that to the caller so several events can form one block.
     */
    public void logEvent(String key) {
        logEvent(key, null, true);
        logSeparator();
    }

    public void logEvent(String key, boolean framed) {
        logEvent(key, null, framed);
    }

    public void logEvent(String key, String[] args) {
        logEvent(key, args, true);
        logSeparator();
    }

    /**
     * When framed is true the event gets a timestamped header line with the raw key and is framed by
     * blank "# " lines; when false only the localized text is written. The hour uses HH, a 24-hour
     * clock.
     */
    public void logEvent(String key, String[] args, boolean framed) {
        if (framed) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
            log("# " + sdf.format(new Date()) + " (" + key + ")");
            logLine();
        }
        // Multi-line localized text is split on newlines so each line gets its own "# " prefix;
        // empty lines are dropped by the tokenizer.
        StringTokenizer st = new StringTokenizer(localizeString(key, args), "\n");
        while (st.hasMoreTokens()) {
            log("# " + st.nextToken());
        }
        if (framed) {
            logLine();
        }
    }

    public void logLine() {
        log("# ");
    }

    public void logStringArray(String lines[]) {
        for (int i = 0; i < lines.length; i++) {
            log("# " + lines[i]);
        }
        logLine();
    }

    public void logLine(String line) {
        log("# " + line);
    }

    /**
     * Writes one block: the header event, then the exception class, message and stack frames as
     * unframed sub-events, closed by a single separator.
     */
    public void logException(Exception ex) {
        logEvent("LOG_EXCEPTION", true);
        logEvent("LOG_EXCEPTION_TYPE", new String[] {
          ex.getClass().toString()
        }, false);
        logLine();
        logEvent("LOG_EXCEPTION_MESSAGE",
          new String[] {
            ex.getLocalizedMessage()
          },
          false);
        logLine();
        logEvent("LOG_EXCEPTION_STACK", false);
        StackTraceElement[] stack = ex.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            logLine(stack[i].toString());
        }
        logLine();
        logSeparator();
    }

    /**
     * The leading empty line sets each header apart from the previous block.
     */
    public void logHeader(String text) {
        log("");
        logSeparator();
        log("# " + text);
        logSeparator();
    }

    /**
     * The type numbers match those passed by displayError (4), displayWarning (3) and
     * displayMessage (1); every other type is logged as a plain message.
     */
    private void logMessage(String message, String details, String[] args, int type) {
        switch (type) {
            case 4 :
                logEvent("LOG_ERROR", true);
                logEvent("LOG_MESSAGE", false);
                logLine();
                break;
            case 3 :
                logEvent("LOG_WARNING", true);
                break;
            default :
                logEvent("LOG_MESSAGE", true);
                break;
        }
        StringTokenizer st = new StringTokenizer(createMessage(message, details, args), "\n");
        while (st.hasMoreTokens()) {
            log("# " + st.nextToken());
        }
        logLine();
        logSeparator();
    }

    /**
     * Logs the question text followed by the answer that was actually recorded, which is Yes when
     * the dialog failed.
     */
    private void logQuestion(String message, String details, String[] args, String answer) {
        logEvent("LOG_QUESTION", true);
        StringTokenizer st = new StringTokenizer(createMessage(message, details, args), "\n");
        while (st.hasMoreTokens()) {
            log("# " + st.nextToken());
        }
        logLine();
        logEvent("LOG_ANSWER", new String[] { answer }, false);
        logLine();
        logSeparator();
    }

    /**
     * Writes a line of 80 '#' characters, LOG_LENGTH copies of LOG_SEPARATOR.
     */
    public void logSeparator() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < LOG_LENGTH; i++) {
            sb.append(LOG_SEPARATOR);
        }
        log(sb.toString());
    }
}
