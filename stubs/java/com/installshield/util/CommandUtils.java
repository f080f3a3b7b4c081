/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Runs external programs. */
public class CommandUtils {

  /**
   * Runs the program cmd with the arguments args (null = none), waits for its end and captures its
   * standard output. A bare program name is looked up on PATH. When args is null
   * and cmd is not the path of an existing file, cmd is taken as a whole command line and split on
   * blanks (text in double quotes stays one word). The program gets an empty standard input.
   * @throws IOException if the program cannot be started
   * @throws InterruptedException if the waiting thread is interrupted
   */
  public static CommandResult executeCommand(String cmd, String[] args) throws Exception {
    if (cmd == null || cmd.trim().length() == 0)
      throw new IOException("No command given");
    List<String> command = new ArrayList<String>();
    if (args == null && !new File(cmd).isFile()) {
      command.addAll(splitCommandLine(cmd));
    } else {
      command.add(cmd);
      if (args != null)
        for (int i = 0; i < args.length; i++)
          if (args[i] != null)
            command.add(args[i]);
    }
    if (command.isEmpty())
      throw new IOException("No command given: " + cmd);

    ProcessBuilder builder = new ProcessBuilder(command);
    // The program reads no input; what it writes on standard error goes to the wizard's.
    builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
    builder.redirectError(ProcessBuilder.Redirect.INHERIT);
    Process process = builder.start();
    CommandResult result = new CommandResult();
    result.stdout = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
    result.exitCode = process.waitFor();
    result.status = CommandResult.FINISHED;
    return result;
  }

  /** Splits a command line on blanks; double quotes group words and are removed. */
  private static List<String> splitCommandLine(String line) {
    List<String> words = new ArrayList<String>();
    StringBuilder word = new StringBuilder();
    boolean inQuotes = false;
    boolean inWord = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '"') {
        inQuotes = !inQuotes;
        inWord = true;
      } else if (!inQuotes && Character.isWhitespace(c)) {
        if (inWord) {
          words.add(word.toString());
          word.setLength(0);
          inWord = false;
        }
      } else {
        word.append(c);
        inWord = true;
      }
    }
    if (inWord)
      words.add(word.toString());
    return words;
  }
}
