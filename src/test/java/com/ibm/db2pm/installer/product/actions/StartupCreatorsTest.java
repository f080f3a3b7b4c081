/*
 * Tests the Windows start-script creators: each test builds the same wizard with wizard(cls), runs
 * it with os.name set to Windows, reads inst/bin/start.bat and compares its lines with the command
 * built by java(cp). db2 prepares a DB2 folder and a registry file that the requirements check
 * reads. ProductActionsTest uses db2 too. The server and config creators add
 * dir/DB2/java/db2java.zip to the classpath, and the config launcher also passes the DB2 folder.
 * Uninstall is checked once, for the default creator.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The start scripts written at install and removed at uninstall. */
class StartupCreatorsTest {

  /**
   * Each test gets its own folder for the wizard, log, registry and install location.
   */
  @TempDir
  Path dir;

  /** A registry with one DB2 8.2 under dir/DB2 and the requirements check that stores it as service value "DB2". */
  static String db2(Path dir) throws Exception {
    Files.createDirectories(dir.resolve("DB2/tools"));
    Files.createDirectories(dir.resolve("DB2/java"));
    // The server and config tests expect this path in the classpath, so an empty file is created.
    Files.createFile(dir.resolve("DB2/java/db2java.zip"));
    String key = "[HKEY_LOCAL_MACHINE\\Software\\IBM\\DB2";
    // The registry holds the DB2 Path Name and version 8, release 2, modification 0 under the
    // Enterprise Server Edition key.
    Files.writeString(dir.resolve("registry.reg"), "Windows Registry Editor Version 5.00\n\n" + key + "]\n\"DB2 Path Name\"=\""
        + dir.resolve("DB2") + "\"\n\n" + key + "\\DB2 Enterprise Server Edition\\CurrentVersion]\n"
        + "\"Version\"=\"8\"\n\"Release\"=\"2\"\n\"Modification\"=\"0\"\n");
    // INSTANCE becomes "set DB2INSTANCE=DB2" in the server script, and the display name forms the
    // product registry key in ProductActionsTest.
    return "variable INSTANCE = DB2\nproperty product.displayName = Test Product\nproperty product.installLocation = " + dir.resolve("inst")
        + "\naction req com.ibm.db2pm.installer.wizard.actions.DefaultRequirementsCheckOnWindows\n";
  }

  /**
   * The parameters and classpath are comma-separated lists in which $V(CP) expands to lib/b.jar,
   * so one value appears both as a parameter and as a classpath entry.
   */
  private String wizard(String cls) throws Exception {
    return db2(dir) + "variable JRE = " + dir.resolve("jre") + "\nvariable CP = lib/b.jar\n"
        + "productaction s com.ibm.db2pm.installer.product.actions." + cls + "\n"
        + "property s.scriptName = bin/start.bat\nproperty s.jreLocation = $V(JRE)\nproperty s.javaExecutable = bin/java.exe\n"
        + "property s.parameters = -Xmx64m, -Dp=$V(CP)\nproperty s.classpath = lib/a.jar, $V(CP)\nproperty s.mainClass = com.example.Main\n";
  }

  /**
   * Every script test needs exit code 0 before it reads the generated file.
   */
  private List<String> install(String wizard) throws Exception {
    WizardRun run = WizardRun.run(dir, true, "", wizard);
    assertEquals(0, run.code, run.out);
    return Files.readAllLines(dir.resolve("inst/bin/start.bat"));
  }

  /**
   * The expected command: jreLocation plus javaExecutable, the parameters as given, the classpath
   * entries resolved under inst, joined with ";" and quoted, with cp appended inside the quotes,
   * and %1 to %9 passed on.
   */
  private String java(String cp) {
    return "\"" + dir.resolve("jre/bin/java.exe") + "\" -Xmx64m -Dp=lib/b.jar -cp \"" + dir.resolve("inst/lib/a.jar") + ";"
        + dir.resolve("inst/lib/b.jar") + cp + "\" com.example.Main %1 %2 %3 %4 %5 %6 %7 %8 %9";
  }

  @Test
  void defaultCreatorWritesCommandAndFooterAndUninstallRemovesScript() throws Exception {
    // startInSeparateProcess adds the start "" /D prefix, which runs the command from the install
    // folder.
    String wizard = wizard("DefaultStartupCreatorOnWindows") + "property s.startInSeparateProcess = true\n";
    List<String> lines = install(wizard);
    assertEquals("@echo OFF", lines.get(0));
    assertTrue(lines.contains("rem  Usage:bin/start.bat"), lines.toString());
    // indexOf gives -1 for a missing line, and at > 0 also requires a header line above the
    // command.
    int at = lines.indexOf("start \"\" /D \"" + dir.resolve("inst") + "\" " + java(""));
    assertTrue(at > 0, lines.toString());
    // "if not errorlevel 1" is true for exit codes below 1, so the script pauses only after a
    // failure.
    assertEquals(List.of("", "", "if not errorlevel 1 goto end", "echo.", "pause", "", ":end", ""), lines.subList(at + 1, lines.size()));
    assertTrue(Files.isExecutable(dir.resolve("inst/bin/start.bat")));

    // Uninstall must succeed and delete the script.
    assertEquals(0, WizardRun.run(dir, true, "", wizard, "-uninstall").code);
    assertFalse(Files.exists(dir.resolve("inst/bin/start.bat")));
  }

  @Test
  void serverCreatorSetsInstanceChangesToBinAndAddsDb2Classpath() throws Exception {
    List<String> lines = install(wizard("ServerStartupCreatorOnWindows"));
    String bin = dir.resolve("inst/bin").toString();
    int at = lines.indexOf("set DB2INSTANCE=DB2");
    // Seven lines from the instance line on: a blank line, the drive, an unquoted cd to bin, two
    // blank lines, then the command with db2java.zip added.
    assertEquals(List.of("set DB2INSTANCE=DB2", "", bin.substring(0, 2), "cd " + bin, "", "", java(";" + dir.resolve("DB2/java/db2java.zip"))),
        lines.subList(at, at + 7));
  }

  @Test
  void configLauncherPassesDb2InstallPathAndPausesOnlyOnErrorOrUnknownOption() throws Exception {
    List<String> lines = install(wizard("ConfigLauncherForWindows"));
    // The config launcher inserts the quoted DB2 install path as a system property right after the
    // parameters.
    String cmd = java(";" + dir.resolve("DB2/java/db2java.zip"))
        .replace("-Dp=lib/b.jar", "-Dp=lib/b.jar -Ddb2pe.db2installpath=\"" + dir.resolve("DB2") + "\"");
    int at = lines.indexOf(cmd);
    assertTrue(at > 0, lines.toString());
    List<String> footer = lines.subList(at + 1, lines.size());
    // "-server" as the second argument ends without a pause, any error goes to pause, and no first
    // argument ends normally.
    assertEquals(List.of("", "", "if \"%2\" == \"-server\" goto end", "if errorlevel 1 goto pause", "if \"%1\" == \"\" goto end"), footer.subList(0, 5));
    // These options also end without a pause; their position is not fixed.
    assertTrue(footer.containsAll(List.of("if \"%1\" == \"-migrate\" goto end", "if \"%1\" == \"-DISABLE\" goto end")), footer.toString());
    assertEquals(List.of("", ":pause", "echo.", "pause", "", ":end", ""), footer.subList(footer.size() - 7, footer.size()));
  }

  @Test
  void configPreLauncherRunsConfigJavaInDb2CommandWindowWithoutFooter() throws Exception {
    // The pre-launcher has no java command: "-console" is shifted away and configjava.bat runs in
    // the same window, any other argument runs it directly, and no argument starts gconfigjava.bat
    // minimized.
    List<String> lines = install(wizard("ConfigPreLauncherForWindows"));
    String bin = dir.resolve("inst/bin").toString();
    int at = lines.indexOf("cd " + bin);
    assertEquals(bin.substring(0, 2), lines.get(at - 1));
    assertEquals(List.of("", "if \"%1\"==\"-console\" goto console", "if not \"%1\"==\"\" goto direct",
        "start /min db2cmd.exe -c -w -i gconfigjava.bat %1 %2 %3 %4 %5 %6 %7 %8 %9", "goto end", ":console", "shift",
        ":direct", "db2cmd.exe -c -w configjava.bat %1 %2 %3 %4 %5 %6 %7 %8 %9", ":end", ""), lines.subList(at + 1, lines.size()));
  }
}
