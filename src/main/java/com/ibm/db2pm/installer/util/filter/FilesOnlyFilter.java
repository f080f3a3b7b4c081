package com.ibm.db2pm.installer.util.filter;

import java.io.File;
import java.io.FileFilter;

/*
 * This class is used as filter for the File.listFiles(FileFilter) method.
 * It accepts only files, no directories.
 */
public class FilesOnlyFilter implements FileFilter {

    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File f)  {
        // Anything that is not a directory passes, including paths that do not exist.
        return !f.isDirectory();
    }

}
