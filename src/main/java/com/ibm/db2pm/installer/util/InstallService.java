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
        } catch (ServiceException serve) {
              serve.printStackTrace();
        }
    }

    /*
     * Tries to figure out which operating system is used.
     */
    public int currentOS() {
        // Assumes os.name and os.arch are set; on Linux the architecture decides between PLINUX,
        // ZLINUX and LINUX.
        String o = System.getProperty("os.name");
        String a = System.getProperty("os.arch");

        if (o.startsWith("AIX"))
            return AIX;
        if (o.startsWith("HP-UX"))
            return HPUX;
        if (o.startsWith("SunOS"))
             return SUNOS;
        if (o.startsWith("Windows"))
            return WINDOWS;
        if (o.startsWith("Linux")) {
            if (a.startsWith("ppc")) {
                return PLINUX;
            }
            if (a.startsWith("s390")) {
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
     * @param title the key for the detailed message that this message should be appended with (optional, may be null)
     * @param types a String array that contains the parameters that shall be replaced in the message (optional)
     * @return File the file which the user chose, or null if the dialog was cancelled
     */
    public File displayFileChooser(String message, String title, String[] types)
      throws ServiceException
    {
        String m = null;

        try {
            m = createMessage(message, title, types);

            String apptitle = services.resolveString("$P(displayName)");
            String ok = services.resolveString(
                "$L(com.installshield.wizard.i18n.WizardResources,ok)");
            String cancel = services.resolveString(
                "$L(com.installshield.wizard.i18n.WizardResources,cancel)");
            // Type 6 asks for a text answer; on OK the typed text is taken as the file path, on
            // cancel or any other button the result is null.
            UserInputRequest uir = new UserInputRequest(apptitle, m,
              6, new String[] {
                ok, cancel }, ok);
            UserInputResponse uir2 = services.userInputRequested(uir);
            if(uir2.getResponse().equals(ok)) {
                return new File(uir2.getResponseText());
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
    public void displayError(String s)
      throws ServiceException
    {
        displayMessage(s, null, null, 4);
    }

    /**
     * Use this method to show an internationalized error message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     */
    public void displayError(String s, String t)
      throws ServiceException
    {
        displayMessage(s, t, null, 4);
    }

    /**
     * Use this method to show an internationalized error message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayError(String s, String[] args)
      throws ServiceException
    {
        displayError(s, null, args);
    }

    /**
     * Use this method to show an internationalized error message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     */
    public void displayError(String s, String t, String[] args)
      throws ServiceException
    {
          displayMessage(s, t, args, 4);
    }

    /**
     * Use this method to show an internationalized information message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayMessage(String s)
      throws ServiceException
    {
        displayMessage(s, null, null, 1);
    }

    /**
     * Use this method to show an internationalized information message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @throws ServiceException
     */
    public void displayMessage(String s, String t)
      throws ServiceException
    {
        displayMessage(s, t, null, 1);
    }

    /**
     * Use this method to show an internationalized information message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayMessage(String s, String[] args)
      throws ServiceException
    {
        displayMessage(s, null, args);
    }

    /**
     * Use this method to show an internationalized information message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @throws ServiceException
     */
    public void displayMessage(String s, String t, String[] args)
      throws ServiceException
    {
        displayMessage(s, t, args, 1);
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
    public void displayMessage(String s, String t, String[] args, int type)
      throws ServiceException
    {
        // A display failure is swallowed so the message is still written to the log below; the log
        // entry is made whether or not the user saw it.
        try {
            String m = createMessage(s, t, args);
            String apptitle = services.resolveString("$P(displayName)");
            services.displayUserMessage(apptitle, m, type);
        } catch (ServiceException se) {
        }
        logMessage(s, t, args, type);
    }

    /**
     * Use this method to show an internationalized question to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @return boolean true, if the user confirmed the question; false otherwise
     * @throws ServiceException
     */
    public boolean displayQuestion(String s)
      throws ServiceException
    {
        return displayQuestion(s, null, null);
    }

    /**
     * Use this method to show an internationalized question to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @return boolean true, if the user confirmed the question; false otherwise
     * @throws ServiceException
     */
    public boolean displayQuestion(String s, String t)
      throws ServiceException
    {
        return displayQuestion(s, t, null);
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
    public boolean displayQuestion(String s, String[] args)
      throws ServiceException
    {
        return displayQuestion(s, null, args);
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
    public boolean displayQuestion(String s, String t, String[] args)
      throws ServiceException
    {
        return displayQuestionDefaults(s, t, args, true);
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
    public boolean displayQuestionDefaults(String s, String t, String[] args, boolean defaultYes)
      throws ServiceException
    {
        String m = createMessage(s, t, args);
        String ret = null;
        boolean ret2 = false;
        String apptitle = services.resolveString("$P(displayName)");
        String yes = services.resolveString(
            "$L(com.installshield.wizard.i18n.WizardResources,yes)");
        String no = services.resolveString(
            "$L(com.installshield.wizard.i18n.WizardResources,no)");

        try {
            UserInputRequest uir = new UserInputRequest(apptitle, m, 2, new String[] {
                yes, no }, defaultYes ? yes : no);
            UserInputResponse uir2 = services.userInputRequested(uir);

            ret = uir2.getResponse();

        // If the service returns a response text other than the localized yes, including a close
        // of the dialog, the answer is No.
        if(ret.equals(yes)) {
            ret2 = true;
        } else {
            ret2 = false;
        }
        } catch (ServiceException se) {
            // If the dialog cannot be shown the question counts as confirmed, so an unattended or
            // failed prompt behaves like a Yes and is logged as Yes.
            ret2 = true;
        }
        if(ret2)
            logQuestion(s, t, args, yes);
        else
            logQuestion(s, t, args, no);
        return ret2;
    }

    /**
     * Use this method to show an internationalized warning message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @throws ServiceException
     */
    public void displayWarning(String s)
      throws ServiceException
    {
        displayMessage(s, null, null, 3);
    }

    /**
     * Use this method to show an internationalized warning message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @throws ServiceException
     */
    public void displayWarning(String s, String t)
      throws ServiceException
    {
        displayWarning(s, t, null);
    }

    /**
     * Use this method to show an internationalized warning message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @throws ServiceException
     */
    public void displayWarning(String s, String[] args)
      throws ServiceException
    {
        displayWarning(s, null, args);
    }

    /**
     * Use this method to show an internationalized warning message to the user.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @throws ServiceException
     */
    public void displayWarning(String s, String t, String[] args)
      throws ServiceException
    {
          displayMessage(s, t, args, 3);
    }

    /**
     * This method will create a final message, ready to be displayed.
     * 
     * @param message the key for the internationalized message (located in Resources)
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param details the key for the detailed message that this message should be appended with (optional, may be null)
     * @return String the message string, ready to be displayed
     */
    private String createMessage(String s, String t, String[] args)
    {
        // Returned as is when the key is null, so a missing key still shows a visible placeholder
        // instead of failing.
        String m = "DEBUG: No message defined!";

        if(s == null) {
            return m;
        } else {
            m = localizeString(s, args);
        }
        // The detail text is localized without arguments and appended after a blank line.
        if(t != null) {
            m += "\n\n" + localizeString(t);
        }
        return m;
    }

    /**
     * Use this method to localize a String.
     * 
     * @param string the String that shall be localized
     * @return String the localized String
     */
    public String localizeString(String s)
    {
        return localizeString(s, RESOURCES);
    }

    /**
     * Use this method to localize a String that contains parameters to replace.
     * 
     * @param string the String that shall be localized
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @return String the localized String
     */
    public String localizeString(String s, String[] args)
    {
        return localizeString(s, args, RESOURCES);
    }

    /**
     * Use this method to localize a String.
     * 
     * @param string the String that shall be localized
     * @param bundle the resource bundle in which the String shall be found
     * @return String the localized String
     */
    public String localizeString(String s, String b)
    {
        return localizeString(s, null, b);
    }

    /**
     * Use this method to localize a String that contains parameters to replace.
     * 
     * @param string the String that shall be localized
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param bundle the resource bundle in which the String shall be found
     * @return String the localized String
     */
    public String localizeString(String s, String[] args, String b)
    {
        // With null or empty args no suffix is added, giving "$L(bundle,key)".
        String m = "";
        if(args != null) {
            for(int i = 0; i < args.length; i++) {
                m += "," + args[i];
            }
        }
        // Builds the form $L(bundle,key,arg1,arg2) for the wizard to resolve. Example: key "MSG"
        // with args {"a","b"} gives "$L(bundle,MSG,a,b)". Arguments containing a comma will be
        // split into extra arguments.
        return services.resolveString("$L(" + b + "," + s + m + ")");
    }

    /**
     * This method will get the value from a variable.
     * 
     * @param variable the variable to read
     * @return String the value that the variable holds
     */
    public String getVariable(String s)
    {
        // Any failure reading the variable, including a missing database, yields an empty string
        // rather than an exception.
        try {
            return services.getISDatabase().getVariableValue(s);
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
    public void setVariable(String v, String s)
    {
        // Failures are ignored, so a caller cannot tell whether the value was stored.
        try {
            services.getISDatabase().setVariableValue(v, s);
        } catch (Exception e) {}
    }

    public void log(String s) {
        // without a log service there is nothing to write to
        if (log == null)
            return;
        try {
            // The log output is set lazily from the wizard log's setting on first write, so both
            // logs share the same destination.
            if (log.getLogOutput() == null)
                log.setLogOutput(services.resolveString(services.getWizardLog().getLogOutput()));
            log.writeToOutput(s);
            } catch (ServiceException se2) {
            } catch (IllegalStateException ise) {
            }
    }

    /**
     * Variants without the boolean close the event with a separator line; the boolean variants
     * leave that to the caller so several events can form one block.
     */
    public void logEvent(String s) {
        logEvent(s, null, true);
        logSeparator();
    }

    public void logEvent(String s, boolean log) {
        logEvent(s, null, log);
    }

    public void logEvent(String s, String[] args) {
        logEvent(s, args, true);
        logSeparator();
    }

    /**
     * When log is true the event gets a timestamped header line with the raw key and is framed by
     * blank "# " lines; when false only the localized text is written. The hour uses HH, a 24-hour
     * clock.
     */
    public void logEvent(String s, String[] args, boolean log) {
        if (log) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
            java.util.Date now = new java.util.Date();
    
            log("# " + sdf.format(now) + " (" + s + ")");
            logLine();
        }
        // Multi-line localized text is split on newlines so each line gets its own "# " prefix;
        // empty lines are dropped by the tokenizer.
        StringTokenizer st = new StringTokenizer(localizeString(s, args), "\n");
        while (st.hasMoreTokens()) {
            log("# " + st.nextToken());
        }
        if (log) {
            logLine();
        }
    }

    public void logLine() {
        log("# ");
    }

    public void logStringArray(String s[]) {
        for (int i = 0; i < s.length; i++) {
            log("# " + s[i]);
        }
        logLine();
    }

    public void logLine(String s) {
        log("# " + s);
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
        StackTraceElement[] a = ex.getStackTrace();
        for (int i = 0; i < a.length; i++) {
            logLine(a[i].toString());
        }
        logLine();
        logSeparator();
    }

    /**
     * The leading empty line sets each header apart from the previous block.
     */
    public void logHeader(String s) {
        log("");
        logSeparator();
        log("# " + s);
        logSeparator();
    }

    /**
     * The type numbers match those passed by displayError (4), displayWarning (3) and
     * displayMessage (1); every other type is logged as a plain message.
     */
    private void logMessage(String s, String t, String[] args, int type) {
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
        StringTokenizer st = new StringTokenizer(createMessage(s, t, args), "\n");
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
    private void logQuestion(String s, String t, String[] args, String answer) {
        logEvent("LOG_QUESTION", true);
        StringTokenizer st = new StringTokenizer(createMessage(s, t, args), "\n");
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
