package com.ibm.db2pm.installer.db2;

import java.io.File;

/*
 * This class holds the Visual Explain of a DB2 installation: the one of the
 * DB2 copy itself for UDB (its bin directory) and the separately installed
 * one for z/OS (its home directory). Either may be missing.
 */
public class DB2VisualExplain {

    private File bin = null;
    private File home = null;
    /**
     * The classpath plays no part in either flag and may be null.
     */
    private String[] classpath = null;

    /**
     * Creates the Visual Explain data of a DB2 installation.
     * @param bin The bin directory of the DB2 copy, or null if there is no Visual Explain for UDB.
     * @param home The home of the separate Visual Explain, or null if there is none for z/OS.
     * @param classpath The classpath entries of Visual Explain.
     */
    public DB2VisualExplain(File bin, File home, String[] classpath) {
        this.bin = bin;
        this.home = home;
        this.classpath = classpath;
    }

    /**
     * Returns true if the DB2 copy has its own Visual Explain for UDB.
     */
    public boolean isVisualExplainForUDB() {
        // Presence depends only on a non-null File; nothing checks that the directory exists.
        return bin != null;
    }

    /**
     * Returns true if a separate Visual Explain for z/OS is installed.
     */
    public boolean isVisualExplainForZOS() {
        // As for UDB, only a non-null home counts; the directory itself is not checked.
        return home != null;
    }

    /**
     * Returns the absolute path of the bin directory, or null without Visual Explain for UDB.
     */
    public String getLocationForUDB() {
        return (bin == null) ? null : bin.getAbsolutePath();
    }

    /**
     * Returns the absolute path of the home directory, or null without Visual Explain for z/OS.
     */
    public String getLocationForZOS() {
        return (home == null) ? null : home.getAbsolutePath();
    }

}
