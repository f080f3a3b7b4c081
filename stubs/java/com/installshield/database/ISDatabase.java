/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.database;

import java.util.HashMap;
import java.util.Map;

/** The installer's variables, kept as the text they were given (not resolved). */
public class ISDatabase {

  private final Map<String, String> variables = new HashMap<>();
  private boolean building;

  /** While the installer is built, reading an undefined variable fails. */
  public void setBuilding(boolean building) {
    this.building = building;
  }

  /** The stored text, or null when the variable is not defined. */
  public String getVariableValue(String name) {
    String value = variables.get(name);
    if (value == null && building)
      throw new IllegalStateException("Variable \"" + name + "\" is not defined at build time");
    return value;
  }

  public void setVariableValue(String name, String value) throws ISDatabaseException {
    variables.put(name, value);
  }
}
