/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

import com.installshield.wizard.Wizard;

/** The console of a wizard run: writes to standard output, reads lines of standard input. */
public class TTYDisplay {

  /** Prints text and ends the line. */
  public void printLine(String text) {
    System.out.println(text == null ? "" : text);
  }

  /** Prints an empty line. */
  public void printLine() {
    System.out.println();
  }

  /** Prints a page of text. */
  public void printPage(String text) {
    System.out.println(text == null ? "" : text);
  }

  /**
   * Prints the caption (with the default value in brackets) and reads one line of standard input.
   * An empty (or blank) line or the end of input gives defaultValue; any other line is returned as
   * typed.
   */
  public String prompt(String caption, String defaultValue) {
    String text = (caption == null) ? "" : caption.trim();
    if (text.endsWith(":"))
      text = text.substring(0, text.length() - 1);
    if (defaultValue != null && defaultValue.length() > 0)
      text += " [" + defaultValue + "]";
    System.out.print(text + ": ");
    System.out.flush();
    String line = Wizard.readLine();
    if (line == null) {
      System.out.println();
      return defaultValue;
    }
    if (line.trim().length() == 0)
      return defaultValue;
    return line;
  }
}
