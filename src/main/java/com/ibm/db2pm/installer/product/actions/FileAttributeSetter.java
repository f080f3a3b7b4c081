package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/**
 * The FileAttributeSetter allows you to explicitly set the file access rights on the configured directories.
 * The FileAttributeSetter action set access rights by the attributes:
 * <ul>
 * <li>Owner Readable
 * <li>Owner Writeable
 * <li>Owner Executable
 * <li>Group Readable
 * <li>Group Writeable
 * <li>Group Executable
 * <li>World Readable
 * <li>World Writeable
 * <li>World Executable
 * </uL>
 * If the file service cannot store the attributes, the settings are ignored.
 */
public class FileAttributeSetter extends AbstractProductAction
{
  /**
   * With the default empty array, customInstall does nothing. A null set through the setter causes
   * a NullPointerException there.
   */
  private String[] directories = new String[0];
  private boolean recursive = true;
  /**
   * This value is passed unchanged to getDirectoryList as its listing mode.
   */
  private int recursiveMode = 1;
  private boolean includeParentDirectories = true;
  private boolean ownerReadable = true;
  private boolean ownerWriteable = true;
  private boolean ownerExecutable = true;
  private boolean groupReadable = true;
  private boolean groupWriteable = false;
  private boolean groupExecutable = true;
  private boolean worldReadable = true;
  private boolean worldWriteable = false;
  private boolean worldExecutable = true;
  
  /**
   * Default constructor
   */
  public FileAttributeSetter()
  {
    super();
  }

  public void customBuild(ProductBuilderSupport support) throws IOException
  {
  }

  /**
   * Sets the specified attributes on every configured directory, optionally on its parent directories
   * and its contents.
   * 
   * @param support the action support context
   */
  public void customInstall(ProductActionSupport support) throws ProductException, ServiceException
  {
    // Each entry is resolved through resolveString before use, so it may contain installer
    // variables.
    for (int i = 0; i < this.directories.length; i++)
    {
      String dir = resolveString(this.directories[i]);
      String path = dir;
      // The do-while always changes the directory itself at least once, even when
      // includeParentDirectories is false.
      String parent = getFileService().getParent(path);

      // add the attributes for the current directory and all parent directories
      do
      {
        changeFileAttributes(path);
        path = parent;
        // The loop stops at the root, when getParent returns null or returns the same path;
        // otherwise it would never end. The last parent found is never changed itself, because the
        // check happens before the next iteration.
        parent = getFileService().getParent(path);
        // parent dirs are only added if they actually have a different path
        // (otherwise we will lock ourselves in an endless loop)
      } while ((parent != null) && !parent.equals(path) && this.includeParentDirectories);

      // process childs of this directory if applicable
      if (this.recursive)
      {
        // Recursion starts from the original directory, not from the last parent visited.
        changeRecursive(dir);
      }
    }
  }

  public void customReplace(ProductAction oldAction, ProductActionSupport support) throws ProductException, ServiceException
  {
  }
  

  /**
   * Overridable method to uninstall the product.
   * 
   * @param support interface for extended actions
   */
  public void customUninstall(ProductActionSupport support) throws ProductException, ServiceException
  {
  
  }

	  /**
	   * Change the file attributes on the path. 
	   *   
	   * @param path the path that should set the attributes
	   * @throws ServiceException
	   */
	  private void changeFileAttributes(String path) throws ServiceException
	  {
		    FileAttributes fileAttributes = null;

		    //try to get the attributes from the file service
		    try
		    {
		        fileAttributes = getFileService().getFileAttributes(path);
		    }
		    //if we cant read the attributes, we create a new attribute object
		    catch (ServiceException ex)
		    {
		        // If the current attributes cannot be read, a fresh object is used, so only the
		        // flags set below apply.
		        fileAttributes = new FileAttributes();
		    }
		    
		    //set the attributes to the value specified by user
		    //(owner, group and world read/write/execute flags)
		    fileAttributes.setAttributeState( 1, this.ownerReadable );
		    fileAttributes.setAttributeState( 2, this.ownerWriteable );
		    fileAttributes.setAttributeState( 4, this.ownerExecutable );		
		    fileAttributes.setAttributeState( 8, this.groupReadable );
		    fileAttributes.setAttributeState( 16, this.groupWriteable );
		    fileAttributes.setAttributeState( 32, this.groupExecutable );
		    fileAttributes.setAttributeState( 64, this.worldReadable );
		    fileAttributes.setAttributeState( 128, this.worldWriteable );
		    fileAttributes.setAttributeState( 256, this.worldExecutable );
		 
		    //directory flag
		    if (getFileService().isDirectory(path))
		    {
		      // Bit 4096 is set according to the path type, so the stored attributes match whether
		      // it is a directory or a file.
		      fileAttributes.setAttributeState( 4096, true );
		    }
		    else
		    {
		      fileAttributes.setAttributeState( 4096, false);
		    }
		    
		    //store the attributes into the file system
		    try
		    {
		        getFileService().setFileAttributes(path, fileAttributes);
		    }
		    catch (ServiceException ex)
		    {
		    	//on some operating system this is not supported by the installer
		    }
		  }

		  /**
		   * Recursive method to change the file attributes on all files and subdirectories in the specified directory.
		   */
		  private void changeRecursive(String dir) throws ServiceException
		  {
			    // get all objects of this directory that match the filter criteria
			    String[] entries = getFileService().getDirectoryList(dir, this.recursiveMode);

			    // A null listing, such as for a plain file, ends the recursion.
			    if (entries == null) return;

			    // add the attributes for those objects and process their contents
			    for (int i = 0; i < entries.length; i++)
			    {
			      String entryPath = getFileService().createFileName(dir, entries[i]); // current path

			      // add the attributes
			      changeFileAttributes(entryPath);

			      // process the contents of subdirectories as well...
			      changeRecursive(entryPath);
			    }
	  }
  
  
  /* * * * * * * * * * * *
   * Getter and Setter
   * * * * * * * * * * * */
  public String[] getDirectories()
  {
    return this.directories;
  }

  public void setDirectories(String[] directories)
  {
    this.directories = directories;
  }

  public boolean isGroupExecutable() {
	return groupExecutable;
  }

  public void setGroupExecutable(boolean groupExecutable) {
	this.groupExecutable = groupExecutable;
  }

  public boolean isGroupReadable() {
	return groupReadable;
  }

  public void setGroupReadable(boolean groupReadable) {
	this.groupReadable = groupReadable;
  }

  public boolean isGroupWriteable() {
		return groupWriteable;
  }

  public void setGroupWriteable(boolean groupWriteable) {
		this.groupWriteable = groupWriteable;
  }

  public boolean isIncludeParentDirectories() {
		return includeParentDirectories;
  }

  public void setIncludeParentDirectories(boolean includeParentDirectories) {
		this.includeParentDirectories = includeParentDirectories;
  }

  public boolean isOwnerExecutable() {
		return ownerExecutable;
  }

  public void setOwnerExecutable(boolean ownerExecutable) {
		this.ownerExecutable = ownerExecutable;
  }

  public boolean isOwnerReadable() {
	  	return ownerReadable;
  }

  public void setOwnerReadable(boolean ownerReadable) {
		this.ownerReadable = ownerReadable;
  }

  public boolean isOwnerWriteable() {
	  	return ownerWriteable;
  }

  public void setOwnerWriteable(boolean ownerWriteable) {
		this.ownerWriteable = ownerWriteable;
  }

  public boolean isRecursive() {
	  return this.recursive;
  }

  public void setRecursive(boolean recursive) {
	  this.recursive = recursive;
  }

  public int getRecursiveMode()
  {
    return this.recursiveMode;
  }

  /**
   * Set the mode passed to the file service for objects in a directory while building the file list.
   * 
   * @param value the file service directory list mode
   */
  public void setRecursiveMode(int value)
  {
    this.recursiveMode = value;
  }

  public boolean isWorldExecutable() {
	return worldExecutable;
  }

  public void setWorldExecutable(boolean worldExecutable) {
	this.worldExecutable = worldExecutable;
  }

  public boolean isWorldReadable() {
		return worldReadable;
  }

  public void setWorldReadable(boolean worldReadable) {
		this.worldReadable = worldReadable;
  }

  public boolean isWorldWriteable() {
		return worldWriteable;
  }

  public void setWorldWriteable(boolean worldWriteable) {
		this.worldWriteable = worldWriteable;
  }

}
