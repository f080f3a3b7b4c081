package com.ibm.db2pm.installer.util.filter;

import java.io.File;
import java.io.FileFilter;

/*
 * This class is used as filter for the File.listFiles(FileFilter) method.
 * It accepts only jar files, that is names ending in ".jar".
 */
public class JarsOnlyFilter implements FileFilter {

    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File f)  {
        // Only the name is checked: the ending is case sensitive, and a directory named
        // "x.jar" passes as well.
        return f.getName().endsWith(".jar");
    }

}
