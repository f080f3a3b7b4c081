/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.database;

public class ISDatabaseException extends Exception {

  public ISDatabaseException(String message) {
    super(message);
  }
}
