/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service.security;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/** Security questions about the user running the wizard. */
public class SecurityService {

  private static final int SECURITY_ERROR = 700;

  public SecurityService() {
  }

  /**
   * true when the process runs as root (effective uid 0), read from /proc/self/status or, where
   * that is missing, from "id -u".
   * @throws ServiceException if the uid cannot be found out
   */
  public boolean isCurrentUserAdmin() throws ServiceException {
    String uid = uidFromProc();
    if (uid == null)
      uid = uidFromId();
    if (uid == null)
      throw new ServiceException(SECURITY_ERROR, "Cannot find out the user id of this process");
    return uid.equals("0");
  }

  /** The effective uid (second number of the "Uid:" line), or null. */
  private String uidFromProc() {
    File status = new File("/proc/self/status");
    if (!status.isFile())
      return null;
    try (BufferedReader reader = new BufferedReader(new FileReader(status))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.startsWith("Uid:")) {
          StringTokenizer tokens = new StringTokenizer(line.substring(4));
          if (tokens.hasMoreTokens())
            tokens.nextToken();
          return tokens.hasMoreTokens() ? tokens.nextToken() : null;
        }
      }
    } catch (IOException e) {
      // fall back to "id -u"
    }
    return null;
  }

  private String uidFromId() {
    try {
      Process process = new ProcessBuilder("id", "-u").redirectErrorStream(true).start();
      process.getOutputStream().close();
      String line;
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        line = reader.readLine();
      }
      int exit = process.waitFor();
      return (exit == 0 && line != null) ? line.trim() : null;
    } catch (IOException e) {
      return null;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }
}
