/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service;

public class ServiceException extends Exception {

  public ServiceException(int code, String message) {
    super(message + " (" + code + ")");
  }
}
