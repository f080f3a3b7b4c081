/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

/** The outcome of a program run by {@link CommandUtils#executeCommand(String, String[])}. */
public class CommandResult {

  /** The status of a process that ran to its end. */
  static final int FINISHED = 2;

  int exitCode = -1;
  String stdout = "";
  int status;

  /** The exit code of the program. */
  public int getExitCode() {
    return exitCode;
  }

  /** Everything the program wrote to standard output. */
  public String getStdout() {
    return stdout;
  }

  /** 2 when the process ran to its end. */
  public int getStatus() {
    return status;
  }
}
