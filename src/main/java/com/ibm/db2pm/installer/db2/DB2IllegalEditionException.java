package com.ibm.db2pm.installer.db2;

/*
 * This exception is thrown when a DB2 installation of an edition is found
 * that must not be present for this setup (type -1).
 */
public class DB2IllegalEditionException extends Exception {

    private DB2 db2 = null;

    /**
     * Creates the exception for the given DB2 installation.
     * @param db2 The DB2 installation of the illegal edition.
     */
    public DB2IllegalEditionException(DB2 db2) {
        // A null db2 still builds the message, which then reads "Illegal DB2 edition: null".
        super("Illegal DB2 edition: " + (db2 == null ? null : db2.getEdition()));
        this.db2 = db2;
    }

}
