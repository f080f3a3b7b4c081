package com.ibm.db2pm.installer.db2;

import java.io.File;

/*
 * This class holds the directories of a DB2 installation: the installation
 * itself, its tools and its java directory, and the java classpath.
 */
public class DB2Location {

    private File location = null;
    private File tools = null;
    private File java = null;
    /**
     * The classpath is kept as given and may be null; unlike the directories, it is not turned
     * into absolute paths.
     */
    private String[] javaClasspath = null;

    /**
     * Creates the location of a DB2 installation.
     * @param location The installation directory.
     * @param tools The tools directory.
     * @param java The java directory.
     * @param javaClasspath The classpath entries of the java directory.
     */
    public DB2Location(File location, File tools, File java, String[] javaClasspath) {
        this.location = location;
        this.tools = tools;
        this.java = java;
        this.javaClasspath = javaClasspath;
    }

    /**
     * Returns the absolute path of the installation directory, or null.
     */
    public String getLocation() {
        // getAbsolutePath resolves a relative File against the working directory when this is
        // called, not when the object was built.
        return (location == null) ? null : location.getAbsolutePath();
    }

    /**
     * Returns the absolute path of the tools directory, or null.
     */
    public String getToolsLocation() {
        return (tools == null) ? null : tools.getAbsolutePath();
    }

    /**
     * Returns the absolute path of the java directory, or null.
     */
    public String getJavaLocation() {
        return (java == null) ? null : java.getAbsolutePath();
    }

    /**
     * Returns the classpath entries of the java directory.
     */
    public String[] getJavaClasspath() {
        return javaClasspath;
    }

}
