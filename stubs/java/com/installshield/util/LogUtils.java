/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

/** Gives the log for events that have no wizard log at hand; it writes to standard error. */
public class LogUtils {

  private static final Log LOG = new Log();

  public static Log getLog() {
    return LOG;
  }

  /** A log that prints one line per event to standard error. */
  public static class Log {

    /** Prints "type: source class: message" on standard error. */
    public void logEvent(Object source, String type, Object message) {
      System.err.println(type + ": " + source.getClass().getName() + ": " + message);
    }
  }
}
