package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

/**
 * When the DB2 location is available this startup creator constructs 
 * a "db2pe.db2installpath" java property value and passes it to the started 
 * command.
 */
public class ConfigLauncherForWindows extends ServerStartupCreatorOnWindows
{
  /**
   * Override the createStartupFile method so we get a value for the db2pe.db2installpath 
   * and pass the db2installpath as a parameter
   */
  public void createStartupFile(ProductActionSupport support, String resource, String script)
      throws ProductException, ServiceException
  {

    // Retrieve the first DB2 location
    String db2installpath = null;
    // Only the first DB2 entry and its first location are used; with no DB2 service value or no
    // locations the parameters stay unchanged and the script is still written.
    DB2[] db2 = (DB2[])this.getServices().getValue("DB2");
    if ((db2 != null) && (db2.length > 0))
    {
      DB2Location[] locations = db2[0].getLocations();
      if ((locations != null) && (locations.length > 0))
      {
        // We take the value from the first DB2Location.
        db2installpath = "-Ddb2pe.db2installpath=\"" + locations[0].getLocation() + "\"";

        // We have to append this to the parameters which is an string array.
        String[] oldParameters = this.parameters;
        // Grows the parameters by one slot and appends the install path property last, so existing
        // parameters keep their order. Each call appends again, so calling twice adds the property
        // twice.
        this.parameters = new String[oldParameters.length + 1];
        String[] add =
        { db2installpath };

        System.arraycopy(oldParameters, 0, this.parameters, 0, oldParameters.length);
        System.arraycopy(add, 0, this.parameters, oldParameters.length, add.length);
      }
    }

    // Must run after the parameters are extended, because the base class builds the java command
    // line from this.parameters.
    super.createStartupFile(support, resource, script);
  }

  /**
   * Override the makeFooter from DefaultStartupCreatorOnWindows. 
   * The script pauses on an error level of 1 or more, except for the listed options.
   * 
   * @return the Windows BAT file footer
   * @throws ServiceException
   */
  protected String[] makeFooter() throws ServiceException
  {
    // A second argument of -server always ends without a pause. Otherwise an error level of 1 or
    // more pauses so the console output stays visible; with a zero error level, only no argument
    // or one of the listed options ends at once, in either lower or upper case, and any other
    // argument falls through to the pause.
    String[] footer =
    { "", "if \"%2\" == \"-server\" goto end", "if errorlevel 1 goto pause",
        "if \"%1\" == \"\" goto end", "if \"%1\" == \"-migrate\" goto end", "if \"%1\" == \"-MIGRATE\" goto end",
        "if \"%1\" == \"-listfile\" goto end", "if \"%1\" == \"-LISTFILE\" goto end",
        "if \"%1\" == \"-removedb\" goto end", "if \"%1\" == \"-REMOVEDB\" goto end",
        "if \"%1\" == \"-adddb\" goto end", "if \"%1\" == \"-ADDDB\" goto end",
        "if \"%1\" == \"-enable\" goto end", "if \"%1\" == \"-ENABLE\" goto end",
        "if \"%1\" == \"-disable\" goto end", "if \"%1\" == \"-DISABLE\" goto end", "",
        ":pause", "echo.", "pause", "", ":end", "" };
    return footer;
  }
}
