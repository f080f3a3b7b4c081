package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Copy the files of the Java VM into the product home directory. 
 */
public class JVMInstaller extends AbstractProductAction
{
  private String installLocation = "";
  private String finalInstallLocation = "";

  /**
   * Name of the Java VM archive for 32 bit systems.
   */
  private String sourceFile = "";
  
  /**
   * Name of the Java VM archive for 64 bit systems.
   */
  private String sourceFile64 = "";
  
  /**
   * Default constructor
   */
  public JVMInstaller()
  {
    super();
  }

  public void customBuild(ProductBuilderSupport support) throws IOException
  {
  }

  public void customInstall(ProductActionSupport support) throws ProductException, ServiceException
  {
	// if there is no specified file, then don't install
	if (this.sourceFile.length() == 0 && this.sourceFile64.length() == 0) return;

	// The 32 bit archive is extracted into installLocation under the install root.
	this.finalInstallLocation = this.getFileService().createFileName(this.resolveString("$N($P(absoluteInstallLocation))"), this.resolveString(this.installLocation));
	
	//do we have a 32 bit archive to install?
	if (this.sourceFile.length() > 0)
	{
		this.installFilesFrom(support, this.resolveString(this.sourceFile));
	}
	
	//the 64 bit archive goes into its own directory
	this.finalInstallLocation = this.getFileService().createFileName(	this.resolveString("$N($P(absoluteInstallLocation))"),
																		this.resolveString(this.installLocation)+"_64");
	
	//install the 64 bit archive?
	if(this.getVariable("SYSTEM_BITWIDTH").equals("64") && this.sourceFile64.length() > 0)
	{
		this.installFilesFrom(support, this.resolveString(this.sourceFile64));
	}
	
	
    // erase status detail text
    support.getOperationState().setStatusDetail("");
  }

  /**
   * Extract the entries of the archive into the final install location.
   * @param support
   * @param archivefile the archive to extract
   * @throws ProductException
   */
  private void installFilesFrom(ProductActionSupport support, String archivefile) throws ProductException
  {
	    // The estimate covers both archives, so progress is measured against the combined size
	    // even when only one archive is extracted.
	    long compressedBytes = getCompressedBytes();
	    int estimatedTime = getEstimatedTimeForCompressedBytes(compressedBytes);
	    // get a stream to read the Zip/JAR file; it is closed also when reading fails and the
	    // exception is rethrown
	    try (ZipInputStream in = new ZipInputStream(new FileInputStream(archivefile)))
	    {

	      // the current entry of the Zip file
	      ZipEntry entry;

	      // loop through each entry in the Zip file
	      while ((entry = in.getNextEntry()) != null)
	      {
	        // save the file
	        saveZipEntry(in, entry, this.finalInstallLocation, support.getOperationState(), estimatedTime, compressedBytes);

	        // close the entry
	        in.closeEntry();
	      }
	    }
	    catch (Exception e)
	    {
	      // Every failure, including I/O and attribute errors, is wrapped as ProductException with
	      // code 200.
	      throw new ProductException(200, e.getLocalizedMessage());
	    }
	    
	    this.getInstallService().logEvent("LOG_JVM_INSTALLER", new String[] { this.finalInstallLocation } );
  }
  
  private void saveZipEntry(ZipInputStream in, ZipEntry entry, String targetDir, MutableOperationState opState,
	      int estimatedTime, long compressedBytes) throws IOException, ServiceException
  {
	    int length;
	    // Entry names are joined to the install location unchanged, so names containing ".." are
	    // not confined to that directory.
	    File file = new File(targetDir, entry.getName());

	    // set name of current file for status details
	    opState.setStatusDetail(file.getAbsolutePath());

	    // create directory if required
	    if (entry.isDirectory())
	    {
	      // Only the directories newly created get attributes; directories that already existed
	      // keep theirs.
	      String[] createdDirs = getFileService().createDirectoryReturnNew(file.getAbsolutePath());
	      if (createdDirs != null)
	      {
	        for (int i = 0; i < createdDirs.length; i++)
	        {
	          changeFileAttributes(new File(createdDirs[i]),true);
	        }
	      }

	    }
	    else
	    {
	      // create directory if required
	      String parentDir = file.getParent();
	      if (parentDir != null)
	      {
	        String[] createdDirs = getFileService().createDirectoryReturnNew(parentDir);
	        if (createdDirs != null)
	        {
	          for (int i = 0; i < createdDirs.length; i++)
	          {
	        	  changeFileAttributes(new File(createdDirs[i]),true);
	          }
	        }
	      }

	      // create the file; it is closed also when copying fails
	      try (FileOutputStream out = new FileOutputStream(file))
	      {
	        // copy bytes to the file
	        byte[] bytes = new byte[16384];
	      
	        // Reads until the end of the current entry; ZipInputStream returns -1 at each entry
	        // boundary, not only at the end of the archive.
	        while ((length = in.read(bytes)) != -1)
	        {
	          out.write(bytes, 0, length);
	        }
	      }
	      
	      // Every extracted file is marked executable, not only binaries.
	      changeFileAttributes(file,true);
	            
	    }
	    // update progress counters
	    opState.updatePercentComplete(estimatedTime, entry.getCompressedSize(), compressedBytes);
  }  
  
  
  /**
   * Set the file attributes.  
   * 
   * @param file
   * @param executable
   * @throws ServiceException
   */
  private void changeFileAttributes(File file, boolean executable) throws ServiceException
  {
    	// Unlike FileAttributeSetter, a read or store failure here is not caught and aborts
    	// extraction.
    	FileAttributes fileAttributes;

	    //get the attributes from the file service
	    fileAttributes = getFileService().getFileAttributes(file.getAbsolutePath());
	    
	    //owner, group and world read/write/execute flags
	    fileAttributes.setAttributeState( 1, true );
	    fileAttributes.setAttributeState( 2, true );
	    fileAttributes.setAttributeState( 4, executable );		
	    fileAttributes.setAttributeState( 8, true );
	    // Group and world write permission is always cleared, and the remaining flags are fixed:
	    // read and write for the owner, read for group and world, and execute as requested.
	    fileAttributes.setAttributeState( 16, false );
	    fileAttributes.setAttributeState( 32, executable );
	    fileAttributes.setAttributeState( 64, true );
	    fileAttributes.setAttributeState( 128, false );
	    fileAttributes.setAttributeState( 256, executable );
	    
	    //directory flag
	    if (file.isDirectory())
	    {
	      fileAttributes.setAttributeState( 4096, true );
	    }
	    else
	    {
	      fileAttributes.setAttributeState( 4096, false);
	    }
	    
	    //store the attributes into the file system
	    getFileService().setFileAttributes(file.getAbsolutePath(), fileAttributes);
  }
  
  public void customReplace(ProductAction oldAction, ProductActionSupport support)
  {
  }

  /**
   * Overridable method to uninstall the product.
   * 
   * @param support interface for extended actions
   */
  public void customUninstall(ProductActionSupport support) throws ProductException, ServiceException
  {
    // Both the 32 bit directory and the "_64" directory are removed.
    String[] suffixes = {"", "_64"};
    for (int i = 0; i < suffixes.length; i++)
    {
      this.finalInstallLocation =
          this.getFileService().createFileName(this.resolveString("$N($P(absoluteInstallLocation))"),
              this.resolveString(this.installLocation) + suffixes[i]);

      if (this.getFileService().fileExists(this.finalInstallLocation))
      {
        this.getFileService().deleteDirectory(this.finalInstallLocation, false, true);
      }
    }
  }

  /**
   * Retrieves the table that lists the total number of required bytes for each physical disk.
   * @return requiredBytesTable table the number of required bytes for each physical disk
   */
  public RequiredBytesTable getRequiredBytes()
  {
    RequiredBytesTable requiredBytesTable = new RequiredBytesTable();
    long requiredBytes = 0;

    ZipFile zipFile;
    try
    {
      String baseLocation = resolveString("$N($P(absoluteInstallLocation))");
      String place = this.getFileService().createFileName(baseLocation, this.resolveString(this.installLocation));
      // An empty sourceFile is skipped, as in customInstall; if it is missing, the exception skips
      // the 64 bit size as well and an empty table is returned.
      if (this.sourceFile.length() > 0)
      {
        zipFile = new ZipFile(this.resolveString(this.sourceFile));

        for (Enumeration e = zipFile.entries(); e.hasMoreElements();)
        {
          ZipEntry zipEntry = (ZipEntry)e.nextElement();
          // get uncompressed byte size of current file
          requiredBytes += zipEntry.getSize();
        }
        zipFile.close();
      }
      
      // The 64 bit bytes are charged to the 32 bit location, although they are extracted into the
      // "_64" directory.
      if(this.getVariable("SYSTEM_BITWIDTH").equals("64") && this.sourceFile64.length() != 0)
      {
          ZipFile zipFile64 = new ZipFile(this.resolveString(this.sourceFile64));
          
          for (Enumeration e = zipFile64.entries(); e.hasMoreElements();)
          {
            ZipEntry zipEntry = (ZipEntry)e.nextElement();
            // get uncompressed byte size of current file
            requiredBytes += zipEntry.getSize();
          }          
          zipFile64.close();
      }
      
      requiredBytesTable.addBytes(place, requiredBytes);

    }
    catch (Exception ignoreException)
    {
      // Nothing to do here.
    }
    return requiredBytesTable;
  }

  /**
   * Retrieves the estimated time to install.
   * @return The estimated time to install.
   */
  public int getEstimatedTimeToInstall()
  {
    return getEstimatedTimeForCompressedBytes(getCompressedBytes());
  }

  private int getEstimatedTimeForCompressedBytes(long compressedBytes)
  {
    // Integer division truncates whole megabytes before scaling: 5 units per full MB, so 2,500,000
    // bytes gives 5 * 2 = 10 and anything under 1 MB gives 0.
    return (int)(5 * (compressedBytes / 1024 / 1024));
  }

  private long getCompressedBytes()
  {
    long totalCompressedBytes = 0;
    File jvmFile = new File(this.resolveString(this.sourceFile));    
    // File.length returns 0 for a missing file, so a missing archive adds nothing to the estimate.
    totalCompressedBytes = jvmFile.length();

    if(this.getVariable("SYSTEM_BITWIDTH").equals("64") && this.sourceFile64.length() > 0)
    {
	    File jvm64File = new File(this.resolveString(this.sourceFile64));  	    
	    totalCompressedBytes += jvm64File.length();
    }
    
    return totalCompressedBytes;
  }

  
  
  /**
   * Gets the value of the target Install Location.
   * @return the location where the JVM files should be installed
   */
  public String getInstallLocation()
  {
    return this.installLocation;
  }

  /**
   * Sets the value of the target Install Location.
   * @param value the location where the JVM files should be installed
   */
  public void setInstallLocation(String value)
  {
    this.installLocation = value;
  }
  
  /**
   * Gets the value of the target SourceFile.
   * @return the filename of the 32-bit JVM
   */
  public String getSourceFile()
  {
    return this.sourceFile;
  }

  /**
   * Sets the value of the target SourceFile.
   * @param value the filename of the 32-bit JVM
   */
  public void setSourceFile(String value)
  {
    this.sourceFile = value;
  }
  
  /**
   * Gets the value of the target 64 bit SourceFile.
   * @return the filename of the 64-bit JVM
   */
  public String getSourceFile64()
  {
    return this.sourceFile64;
  }

  /**
   * Sets the value of the target 64 bit SourceFile.
   * @param value the filename of the 64-bit JVM
   */
  public void setSourceFile64(String value)
  {
    this.sourceFile64 = value;
  }
}
