/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Runs external programs. */
public class CommandUtils {

  public CommandUtils() {
  }

  /**
   * Runs the program cmd with the arguments args (null = none), waits for its end and captures its
   * standard output and standard error. A bare program name is looked up on PATH. When args is null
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
    final Process process = builder.start();
    // The program reads no input: its standard input is closed at once.
    process.getOutputStream().close();

    final ByteArrayOutputStream err = new ByteArrayOutputStream();
    Thread errReader = new Thread(new Runnable() {
      public void run() {
        copy(process.getErrorStream(), err);
      }
    }, "stderr of " + command.get(0));
    errReader.setDaemon(true);
    errReader.start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    copy(process.getInputStream(), out);

    int exitCode = process.waitFor();
    errReader.join();

    CommandResult result = new CommandResult();
    Charset charset = Charset.defaultCharset();
    result.exitCode = exitCode;
    result.stdout = new String(out.toByteArray(), charset);
    result.stderr = new String(err.toByteArray(), charset);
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

  private static void copy(InputStream in, ByteArrayOutputStream out) {
    byte[] buffer = new byte[8192];
    try {
      int n;
      while ((n = in.read(buffer)) != -1)
        out.write(buffer, 0, n);
    } catch (IOException e) {
      // the stream ends when the process goes away
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        // nothing left to do
      }
    }
  }
}
