/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

/** The wizard's log settings: where it logs (a path expression) and in which context. */
public class WizardLog {

  private final String logOutput;
  private final String loggingContext;

  WizardLog(String logOutput, String loggingContext) {
    this.logOutput = logOutput;
    this.loggingContext = loggingContext;
  }

  public String getLogOutput() {
    return logOutput;
  }

  /** "Install" or "Uninstall". */
  public String getLoggingContext() {
    return loggingContext;
  }
}
