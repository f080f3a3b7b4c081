package com.ibm.db2pm.installer.db2;

/*
 * This exception is thrown when the data of a DB2 installation cannot be
 * gathered. It carries the key of a message of the installer resources and
 * the arguments that are filled into that message.
 */
public class DB2InstanceException extends Exception {

    private String key = null;
    private String[] args = null;

    /**
     * Creates the exception for a message without arguments.
     * @param key The key of the message in the installer resources.
     */
    public DB2InstanceException(String key) {
        // The key also serves as the exception message, so logs and stack traces show the key, not
        // the resolved text.
        super(key);
        this.key = key;
        // The arguments are an empty array, never null, so callers can pass getArgs on without a
        // null check.
        this.args = new String[0];
    }

    /**
     * Creates the exception for a message with one argument.
     * @param key The key of the message in the installer resources.
     * @param arg The argument of the message, e.g. the path that was not found.
     */
    public DB2InstanceException(String key, String arg) {
        super(key);
        this.key = key;
        // A null arg still gives a one-element array, which holds null.
        this.args = new String[] { arg };
    }

    /**
     * Returns the key of the message in the installer resources.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the arguments of the message, an empty array if there are none.
     */
    public String[] getArgs() {
        return args;
    }

}
