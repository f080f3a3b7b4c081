package com.ibm.db2pm.installer;

import com.installshield.wizard.Wizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a wizard file in-process through the stand-in's runner, as the host runs the beans: the
 * log and the registry file go into the given folder, standard input is the given text and
 * standard output is kept. With windows set, os.name reads "Windows XP" during the run.
 */
public final class WizardRun {

  public final int code;
  public final String out;
  public final Path dir;

  private WizardRun(int code, String out, Path dir) {
    this.code = code;
    this.out = out;
    this.dir = dir;
  }

  /**
   * Writes the wizard to dir/test.wizard behind a log line, so every run logs to dir/log.txt. The
   * options go between the -registry pair and the wizard file.
   */
  public static WizardRun run(Path dir, boolean windows, String input, String wizard, String... options) throws IOException {
    Path file = dir.resolve("test.wizard");
    Files.writeString(file, "log " + dir.resolve("log.txt") + "\n" + wizard);
    List<String> args = new ArrayList<>(Arrays.asList("-registry", dir.resolve("registry.reg").toString()));
    args.addAll(Arrays.asList(options));
    args.add(file.toString());
    // os.name, System.in and System.out are kept here and put back in the finally block, so a run
    // that fails or throws does not leak into later tests.
    String osName = System.getProperty("os.name");
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      if (windows)
        System.setProperty("os.name", "Windows XP");
      System.setIn(new ByteArrayInputStream(input.getBytes()));
      // Autoflush makes the buffer hold everything printed by the time the runner returns.
      System.setOut(new PrintStream(buffer, true));
      int code = Wizard.run(args.toArray(new String[0]));
      return new WizardRun(code, buffer.toString(), dir);
    } finally {
      System.setProperty("os.name", osName);
      System.setIn(in);
      System.setOut(out);
    }
  }

  /** The wizard log, empty when nothing was logged. */
  public String log() throws IOException {
    Path log = dir.resolve("log.txt");
    return Files.exists(log) ? Files.readString(log) : "";
  }

  /** The registry file, empty when nothing was written. */
  public String registry() throws IOException {
    Path registry = dir.resolve("registry.reg");
    return Files.exists(registry) ? Files.readString(registry) : "";
  }
}
