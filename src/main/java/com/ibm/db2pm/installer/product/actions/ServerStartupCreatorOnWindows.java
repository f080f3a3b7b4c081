/*
 * Provides pieces of the server's Windows startup batch. One is a preamble that sets DB2INSTANCE
 * and moves into the install's bin directory. The other is a classpath extended with the Java
 * classpath entries of every known DB2 location.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.installshield.wizard.service.ServiceException;

public class ServerStartupCreatorOnWindows extends DefaultStartupCreatorOnWindows
{
  protected String[] makePreCommand() throws ServiceException 
  {
    String bindir = getFileService().createFileName(resolveString("$N($P(absoluteInstallLocation))"), "bin");
    // The first two characters, such as "C:", go on a line of their own so cmd changes drive
    // before the cd line runs.
    String driveletter = bindir.substring(0, 2);
    String[] commands = {"", "set DB2INSTANCE=" + resolveString("$N($V(INSTANCE))"), "", driveletter, "cd " + bindir, ""};

    return commands;
  }

  protected String[] customizeClasspath(String input[])
  {
    DB2[] db2s = (DB2[]) getServices().getValue("DB2");
    String[] result = input;

    if (db2s != null)
    {
      // append the Java classpath entries of every DB2 location
      for (int i = 0; i < db2s.length; i++)
      {
        DB2Location[] locations = db2s[i].getLocations();

        if (locations != null)
        {
          for (int j = 0; j < locations.length; j++)
          {
            try
            {
              // Each location's entries are appended after the current ones in a fresh array, so
              // input itself is never modified. A RuntimeException skips just that location.
              String[] extended = new String[result.length + locations[j].getJavaClasspath().length];
              System.arraycopy(result, 0, extended, 0, result.length);
              System.arraycopy(locations[j].getJavaClasspath(), 0, extended, result.length, locations[j].getJavaClasspath().length);
              result = extended;
            } catch (RuntimeException e)
            {
              e.printStackTrace();
            }
          }
        }
      }
    }

    return result;
  }
}
