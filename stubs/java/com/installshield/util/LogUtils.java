/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

/** Gives the log for events that have no wizard log at hand; it writes to standard error. */
public class LogUtils {

  private static final Log LOG = new Log();

  public LogUtils() {
  }

  public static Log getLog() {
    return LOG;
  }

  /** A log that prints one line per event to standard error. */
  public static class Log {

    public Log() {
    }

    /**
     * Prints "type: source: message" on one line of standard error; source is shown by its class
     * name, a Throwable message by its toString().
     */
    public void logEvent(Object source, String type, Object message) {
      String from = (source == null) ? "" : source.getClass().getName();
      String text = String.valueOf(message);
      text = text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
      System.err.println(type + ": " + from + ": " + text);
    }
  }
}
