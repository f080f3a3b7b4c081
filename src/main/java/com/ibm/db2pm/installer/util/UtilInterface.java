package com.ibm.db2pm.installer.util;

/**
 * This interface is used to access installer variables and localized strings.
 * 
 * 
 * @see com.ibm.db2pm.installer.util.ServiceInterface
 */
public interface UtilInterface
{
    /**
     * This method will get the value from a variable.
     * 
     * @param variable the variable to read
     * @return String the value that the variable holds
     */
    public String getVariable(String variable);

    /**
     * This method will set the value of a given variable.
     * 
     * @param variable the variable to set
     * @param value the new value of the given variable
     */
    public void setVariable(String variable, String value);

    /**
     * Use this method to localize a String.
     * 
     * @param string the String that shall be localized
     * @return String the localized String
     */
    public String localizeString(String string);

    /**
     * Use this method to localize a String.
     * 
     * @param string the String that shall be localized
     * @param bundle the resource bundle in which the String shall be found
     * @return String the localized String
     */
    public String localizeString(String string, String bundle);

    /**
     * Use this method to localize a String that contains parameters to replace.
     * 
     * @param string the String that shall be localized
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @return String the localized String
     */
    public String localizeString(String string, String[] args);

    /**
     * Use this method to localize a String that contains parameters to replace.
     * 
     * @param string the String that shall be localized
     * @param args a String array that contains the parameters that shall be replaced in the message (only for internationalized messages, optional)
     * @param bundle the resource bundle in which the String shall be found
     * @return String the localized String
     */
    public String localizeString(String string, String[] args, String bundle);

    /**
     * The default bundle for the installer.
     */
    public static final String RESOURCES = "com.ibm.db2pm.installer.languages.Resources";
}
