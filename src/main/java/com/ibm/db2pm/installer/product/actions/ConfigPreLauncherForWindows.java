/*
 * Writes a BAT file that switches to the install's bin directory and runs a configuration batch
 * file through db2cmd.exe. The base class writes the header first and then appends these lines; no
 * footer is written.
 */
package com.ibm.db2pm.installer.product.actions;

import com.installshield.wizard.service.ServiceException;

public class ConfigPreLauncherForWindows extends DefaultStartupCreatorOnWindows
{
  protected String[] makePreCommand() throws ServiceException
  {
    String location = this.getFileService().createFileName(this.resolveString("$N($P(absoluteInstallLocation))"),
        "bin");

    // The first two characters are the drive, so "C:\prod\bin" gives "C:", a line of its own
    // because cd alone does not change the drive.
    String drive = location.substring(0, 2);
    
    String[] precommand =
    { "", drive, "cd " + location, ""};
    return precommand;

  }

  protected String[] makeCommand() throws ServiceException
  {
    // With no argument, the graphical batch file starts minimized; "-console" is shifted away and
    // the remaining arguments go to configjava.bat.
    String[] command =
    { "if \"%1\"==\"-console\" goto console", "if not \"%1\"==\"\" goto direct", 
      "start /min db2cmd.exe -c -w -i gconfigjava.bat %1 %2 %3 %4 %5 %6 %7 %8 %9", "goto end", ":console", "shift", 
      ":direct", "db2cmd.exe -c -w configjava.bat %1 %2 %3 %4 %5 %6 %7 %8 %9", ":end", ""};
    return command;
  }

  protected String[] makeFooter() throws ServiceException
  {
    return null;
  }
}
