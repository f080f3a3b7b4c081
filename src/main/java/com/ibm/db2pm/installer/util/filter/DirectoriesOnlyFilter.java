package com.ibm.db2pm.installer.util.filter;

import java.io.File;
import java.io.FileFilter;

/*
 * This class is used as filter for the File.listFiles(FileFilter) method.
 * It accepts only directories, no files.
 */
public class DirectoriesOnlyFilter implements FileFilter {

    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File f)  {
        // A path that does not exist is not a directory, so it is rejected as well.
        return f.isDirectory();
    }

}
