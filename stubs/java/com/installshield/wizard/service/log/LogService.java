/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service.log;

import com.installshield.wizard.service.ServiceException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/** Appends the log lines to a file. */
public class LogService {

  private String logOutput;

  public String getLogOutput() {
    return logOutput;
  }

  public void setLogOutput(String logOutput) {
    this.logOutput = logOutput;
  }

  public void writeToOutput(String line) throws ServiceException {
    if (logOutput == null)
      throw new IllegalStateException("no log output set");
    try (Writer out = new FileWriter(logOutput, true)) {
      out.write(line + System.lineSeparator());
    } catch (IOException e) {
      throw new ServiceException(300, "cannot write the log " + logOutput + ": " + e.getMessage());
    }
  }
}
