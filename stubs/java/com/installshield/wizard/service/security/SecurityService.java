/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service.security;

import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/** Security questions about the user running the wizard. */
public class SecurityService {

  /** true when the process runs as root (user id 0, as "id -u" tells). */
  public boolean isCurrentUserAdmin() throws ServiceException {
    try {
      Process id = new ProcessBuilder("id", "-u").start();
      return new String(id.getInputStream().readAllBytes()).trim().equals("0");
    } catch (IOException e) {
      throw new ServiceException(700, "Cannot find out the user id: " + e.getMessage());
    }
  }
}
