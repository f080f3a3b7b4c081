/*
 * On Windows only, this sets up the performance server. It creates the server home directory and
 * writes a batch file into the install's bin directory. The batch switches to that directory and
 * runs com.ibm.db2pm.server.config.PETimeZones with the installer JRE and classpath, and
 * customInstall then starts it through cmd. The bean properties set through the setters feed
 * customInstall, which passes them to resolveString. createTimeZoneFile separately writes a
 * numbered list of every Java time zone and its raw GMT offset to petimezones.txt in a given
 * directory, then adjusts that file's attributes through the file service. customReplace repeats
 * the install; build and uninstall do nothing.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class PEConfiguration extends AbstractProductAction
{
  /**
   * Installer strings set through the bean setters. Each starts empty and may hold variables that
   * resolveString expands at install time. homeDir is placed inside a $N(...) expression, and
   * peTimeZoneFileName is the batch file's base name without its extension.
   */
  private String groupName, instanceUser, homeDir, peTimeZoneFileName;
  
  public PEConfiguration()
    {
     groupName = "";
     instanceUser = ""; 
     homeDir = "";
     peTimeZoneFileName = "";
     
    }

  public void customBuild(ProductBuilderSupport builderSupport) throws IOException
  {
    //dummy method, because nothing is to do here.
  }

  public void customInstall(ProductActionSupport actionSupport) throws ProductException, ServiceException
  {
    String strExtension       = "";
    String strBatchExtension  = ".sh";

    String strPathSplit       = ":";

    // Only the Windows case sets the executable extension, batch extension and path separator and
    // carries on. Every other OS returns here, so nothing below runs there.
    switch(currentOS())
		{
		  case AbstractProductAction.OS_WINDOWS:
		      strExtension = ".exe";
          strBatchExtension = ".bat";
          strPathSplit = ";";
          break;
          
		  default:
		      // nothing to do on other operating systems
	      return;
		}

    resolveString(groupName);
    String serviceUser = resolveString(instanceUser);
    resolveString(homeDir);
    
    String absoluteInstallLocation = resolveString("$N($P(absoluteInstallLocation))");
    String configPropsFilename = "bin/db2pm.prop";
    
    getFileService().createFileName(absoluteInstallLocation, configPropsFilename);

    /*
     * Create the PM Server home directory
     */
    String pmHomeAbsolute = resolveString("$N(" + homeDir + ")");
    // mkdirs also creates any missing parent directories; an existing directory is left as it is.
    new File(pmHomeAbsolute).mkdirs();

    getInstallService().logEvent("LOG_PECENTRALIZE", new String[] { serviceUser});
    
 /*
  * Execute java com.ibm.db2pm.server.config.PETimeZones
  * for generating the list of timezones supported from Java
  */  
    String strJavaBin = new StringBuffer().append("$N($V(JRE_LOCATION)/jre/bin/java").append(strExtension).append(")").toString();
    strJavaBin = resolveString(strJavaBin);
    // The classpath may use comma or the platform's path separator; every entry is rejoined with
    // ";" as cmd.exe expects.
    StringTokenizer strTokens = new StringTokenizer(resolveString("$V(CURRENT_CLASSPATH)"), ",;"+strPathSplit);
    String strCurrentClasspath = "";
    
    if(strTokens.hasMoreTokens())
      strCurrentClasspath = strTokens.nextToken();
    while(strTokens.hasMoreTokens())
      strCurrentClasspath += ";" + strTokens.nextToken(); 

    
    String strBatchFilename = new StringBuffer().append("$N($P(absoluteInstallLocation)/bin/").append(peTimeZoneFileName).append(strBatchExtension).append(")").toString();
    strBatchFilename = resolveString(strBatchFilename);
    String strBatchPath = resolveString("$N($P(absoluteInstallLocation)/bin)");

    // The batch has four lines. The first two characters of the bin path, such as "C:", switch cmd
    // to that drive, because cd alone does not change drives. Then it does cd into bin, runs
    // PETimeZones with the rejoined classpath, and exits. Quotes around the paths keep spaces
    // intact.
    String strCommand[] = {strBatchPath.substring(0, 2), "cd \""+ strBatchPath+"\"", "\""+strJavaBin+"\" -cp "+strCurrentClasspath+" com.ibm.db2pm.server.config.PETimeZones", "exit"};
    getFileService().createAsciiFile(strBatchFilename, strCommand);
    getInstallService().logEvent("LOG_BATCHFILE_CONTENT", new String[]{strBatchFilename});

    getInstallService().logStringArray(strCommand);
    
    try
    {
      String strShellCommand[] = {"cmd", "/c", strBatchFilename};
      
      getInstallService().log("DEBUG: Executing:");
      getInstallService().logStringArray(strShellCommand);
      // exec starts the batch and returns at once. The Process is not waited for, so its exit code
      // never reaches the installer; only a failure to start raises IOException.
      Runtime.getRuntime().exec(strShellCommand);
      
    }
    catch (java.io.IOException e)
    {
      // Without the batch the time zone list is missing, so the install fails.
      throw new ProductException(200, e.getLocalizedMessage());
    }

  }
  
  /**
   * @param target
   */
  public void createTimeZoneFile(String target)
  {
    String[] timeZoneIDs;
    boolean errorInCreation = false;
    FileWriter fw = null;
    File timeZoneFile = null;
    try
    {
      // An empty ID array is turned into an exception, so the catch below marks the run as failed
      // before any file is named.
      timeZoneIDs = TimeZone.getAvailableIDs();
      int h = 0;
      int min = 0;
      String sign = "+";
      if (timeZoneIDs.length <= 0)
      {
        throw new Exception("Error while getting predefined java time zones.");
      }

      // If this path is reached and writing fails, the partial or empty file is deleted below.
      timeZoneFile = new File(target, "petimezones.txt");

      // false opens the file for overwriting, so a rerun replaces the list instead of appending to
      // it.
      fw = new FileWriter(timeZoneFile, false);
      GregorianCalendar calGregorian = new GregorianCalendar();
      TimeZone zone = null;
      for (int i=0; i < timeZoneIDs.length; i++)
      {
        zone = TimeZone.getTimeZone(timeZoneIDs[i]);
        calGregorian.setTimeZone(zone);
        sign = "+";

        // Integer division truncates toward zero, so h and min share the offset's sign. For
        // example, a raw offset of -12600000 ms gives h = -3 and min = -30; these are flipped
        // below to "-", 3 and 30 and written as "(GMT-3:30)". Minutes are not zero-padded, so +1
        // hour gives "(GMT+1:0)".
        h   = zone.getRawOffset() / (60 * 60 * 1000);
        min = (zone.getRawOffset() - h * 60 * 60 * 1000) / (60 * 1000);
        
        if (h < 0)
        {
          sign = "-";
          h   = -h;
          min = -min;
        }
        
        // Each line is a space, the 1-based index left-padded to 3 characters, the offset text
        // right-padded to 11, the display name, and the ID in brackets.
        fw.write(" " + prepareStringLength(Integer.toString(i + 1), " ", 3, false) + " " + prepareStringLength("(GMT" + sign + h + ":" + min + ")", " ", 11, true) + " " + zone.getDisplayName() + " [" + zone.getID() + "]");
        fw.write(System.getProperty("line.separator"));
      }

    }
    catch (Exception e)
    {
      errorInCreation = true;
      System.out.println(e.getMessage());
      
    } finally
    {
      try 
      {
        if (fw != null)
          fw.close();

      } catch (Exception e) {};
    }
    
    // The method returns without touching attributes, and the caller gets no sign of the failure
    // beyond the message printed to standard output.
    if (errorInCreation)
    {
      if (timeZoneFile != null)
        timeZoneFile.delete();
      return;
    }

   // set the read, write and execute permissions of the time zone file
    FileAttributes timeZoneFileAttributes;

    // If the current attributes can't be read, a new FileAttributes object is filled instead, so
    // the flags below are still applied.
    try
    {
      timeZoneFileAttributes = getFileService().getFileAttributes(timeZoneFile.getPath());
      
    } catch (ServiceException se)
    {
      timeZoneFileAttributes = new FileAttributes();
    }

    timeZoneFileAttributes.setAttributeState(1, true);
    timeZoneFileAttributes.setAttributeState(2, true);
    timeZoneFileAttributes.setAttributeState(4, true);
    
    timeZoneFileAttributes.setAttributeState(8, true);
    timeZoneFileAttributes.setAttributeState(16, false);
    timeZoneFileAttributes.setAttributeState(32, true);
    
    timeZoneFileAttributes.setAttributeState(64, true);
    timeZoneFileAttributes.setAttributeState(128, false);
    timeZoneFileAttributes.setAttributeState(256, true);
    

    try
    {
      // Flag 4096 is set to match whether the file service reports the path as a directory. A
      // ServiceException here or in setFileAttributes is ignored.
      if (getFileService().isDirectory(timeZoneFile.getPath()))
        timeZoneFileAttributes.setAttributeState(4096, true);
      else
        timeZoneFileAttributes.setAttributeState(4096, false);
      
      getFileService().setFileAttributes(timeZoneFile.getPath(), timeZoneFileAttributes);
      
    } catch (ServiceException se) {};
    
  }
  

  /**
   * Trims the string and then cuts or pads it to exactly iLength characters; a null input is
   * treated as empty. When boolPadRight is true the pad goes on the right, otherwise on the left,
   * e.g. ("7"," ",3,false) gives "  7".
   */
  String prepareStringLength(String strPadString, String strPadCharacter, int iLength, boolean boolPadRight)
  {
    try
    {
      strPadString = (strPadString == null) ? "" : strPadString.trim();
      // Longer input keeps its first iLength characters, e.g. ("abcd"," ",3,true) gives "abc". On
      // any exception the value is returned as far as it got.
      if (strPadString.length() > iLength)
        strPadString = strPadString.substring(0, iLength);
      else
      {
        StringBuffer tmpString = new StringBuffer(strPadString);
        while (tmpString.length() < iLength)
        {
          if (boolPadRight)
            tmpString.append(strPadCharacter);
          else
            tmpString.insert(0, strPadCharacter);
        }
        strPadString = tmpString.toString();
      }
    }
    catch (Exception e) {};
    return strPadString;
  }

  
  public void customReplace(ProductAction replaceProduct, ProductActionSupport actionSupport) throws ProductException, ServiceException
  {
    // A replace runs the full install again, so the batch is rewritten and started once more.
    customInstall(actionSupport);
  }

  public void customUninstall(ProductActionSupport actionSupport) throws ProductException, ServiceException
  {
    //dummy method, because nothing is to do here.
  }

  public String getGroupName()
  {
    return groupName;
  }

  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }

  public String getHomeDir()
  {
    return homeDir;
  }

  public void setHomeDir(String homeDir)
  {
    this.homeDir = homeDir;
  }

  public String getInstanceUser()
  {
    return instanceUser;
  }

  public void setInstanceUser(String instanceUser)
  {
    this.instanceUser = instanceUser;
  }


  public String getPeTimeZoneFileName()
  {
    return peTimeZoneFileName;
  }

  public void setPeTimeZoneFileName(String peTimeZoneFileName)
  {
    this.peTimeZoneFileName = peTimeZoneFileName;
  }

}
