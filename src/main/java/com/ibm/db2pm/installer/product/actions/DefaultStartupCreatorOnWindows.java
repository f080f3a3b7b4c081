package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.product.AbstractStartupCreator;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/**
 * The DefaultStartupCreatorOnWindows creates an executable BAT file that starts a Java program.
 */
public class DefaultStartupCreatorOnWindows extends AbstractStartupCreator
{

  /**
   * When true, the java command is prefixed with start so it runs in its own process with the
   * install location as its working directory.
   */
  private boolean startInSeparateProcess = false;

  /**
   * Default constructor
   */
  public DefaultStartupCreatorOnWindows()
  {
    super();
  }

  /**
   * Directs the ISMP build engine to include the following classes in the installer:
   * 
   * <ul>
   * <li>com.ibm.db2pm.installer.product.AbstractStartupCreator
   * <li>com.ibm.db2pm.installer.product.actions.DefaultStartupCreatorOnWindows
   * </ul>
   * 
   * @param support the build support context
   */
  public void customBuild(ProductBuilderSupport support) throws IOException
  {
    // the base class
    support.putClass("com.ibm.db2pm.installer.product.AbstractStartupCreator");
    // this class
    support.putClass("com.ibm.db2pm.installer.product.actions.DefaultStartupCreatorOnWindows");
  }

  /**
   * Writes the startup script from its header, pre command, command, post command and footer.
   * 
   * @param support the action support context
   * @param resource the resource
   * @param script the script filepath
   */
  public void createStartupFile(ProductActionSupport support, String resource, String script) throws ProductException,
      ServiceException
  {
    // The header creates or overwrites the script file, and every later part is appended. If an
    // override returns a null header, the parts are appended to whatever file already exists at
    // that path.
    String[] header = makeHeader();
    if (header != null)
    {
      getFileService().createAsciiFile(script, header);
    }

    String[] precommand = makePreCommand();
    if (precommand != null)
    {
      getFileService().appendToAsciiFile(script, precommand);
    }

    String[] command = makeCommand();
    if (command != null)
    {
      getFileService().appendToAsciiFile(script, command);
    }

    String[] postcommand = makePostCommand();
    if (postcommand != null)
    {
      getFileService().appendToAsciiFile(script, postcommand);
    }

    String[] footer = makeFooter();
    if (footer != null)
    {
      getFileService().appendToAsciiFile(script, footer);
    }

    // Make the startup file executable.
    getFileService().setFileExecutable(script);
  }

  /**
   * Overridable method that returns the Windows BAT file header.
   * 
   * @return the Windows BAT file header
   * @throws ServiceException
   */
  protected String[] makeHeader() throws ServiceException
  {
    String[] header =
    { "@echo OFF", "rem **************************************************************************",
        "rem *  Licensed Materials - Property of IBM                                  *",
        "rem *  5724-F89\t 5724-F90                                                   *",
        "rem *  (c) Copyright IBM Corporation 2002, 2005.                             *",
        "rem *  All rights reserved.                                                  *",
        "rem *                                                                        *",
        "rem * US Government Users Restricted Rights - Use, duplication or            *",
        "rem * disclosure restricted by GSA ADP Schedule Contract with                *",
        "rem * IBM Corporation.                                                       *",
        "rem **************************************************************************", "rem",
        "rem  Usage:" + this.scriptName, "rem", "rem **************************************************************************", "" };
    return header;
  }

  /**
   * Overridable method that returns the Windows BAT file pre command.
   * 
   * @return the BAT file pre command
   * @throws ServiceException
   */
  protected String[] makePreCommand() throws ServiceException
  {
    return null;
  }

  /**
   * Overridable method that returns the Windows BAT file command.
   * 
   * @return the BAT file command
   * @throws ServiceException
   */
  protected String[] makeCommand() throws ServiceException
  {
    // Paths are quoted so that locations containing spaces survive BAT parsing.
    String quotedWorkingDir = "\"" + createAbsoluteLocation(this.installLocation) + "\"";
    String quotedJavaExe =
        "\"" + createFilename(createAbsoluteLocation(this.jreLocation), this.javaExecutable) + "\"";

    String params = createParameters(customizeParameters(this.parameters));

    String cpath = createClasspath(customizeClasspath(this.classpath));

    String javaCommand = "";

    if(this.startInSeparateProcess==true)
    {
      // The empty quoted string is the window title argument of start; without it the quoted path
      // that follows would be taken as the title.
      javaCommand = "start \"\" /D " + quotedWorkingDir + " ";
    }
    
    
    // Passes through at most nine script arguments, %1 to %9; any further arguments are dropped.
    javaCommand = javaCommand + quotedJavaExe + " " + params + " -cp " + cpath + " " + this.mainClass + " %1 %2 %3 %4 %5 %6 %7 %8 %9";
    
    
    String[] command =
    { "", javaCommand, "" };
    return command;
  }

  /**
   * Overridable method that returns the Windows BAT file post command.
   * 
   * @return the BAT file post command
   * @throws ServiceException
   */
  protected String[] makePostCommand() throws ServiceException
  {
    return null;
  }

  /**
   * Overridable method that returns the Windows BAT file footer.
   * 
   * @return the Windows BAT file footer
   * @throws ServiceException
   */
  protected String[] makeFooter() throws ServiceException
  {
    String[] footer =
    { "", "if not errorlevel 1 goto end", "echo.", "pause", "", ":end", "" };
    return footer;
  }

  public boolean isStartInSeparateProcess()
  {
    return this.startInSeparateProcess;
  }

  public void setStartInSeparateProcess(boolean startInSeparateProcess)
  {
    this.startInSeparateProcess = startInSeparateProcess;
  }
}
