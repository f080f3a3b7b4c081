/*
 * Writes a registry.reg with uninstall and product keys for earlier installs, then runs
 * OldVersionCheckOnWindows, InstallLocationChanger and OldVersionUninstallerOnWindows through
 * WizardRun. The variables GUID_n, GUID_n_NAME and GUID_n_DEINSTALL tie each uninstall key to a
 * product name and a mark. The check sets the mark, and the uninstaller only calls the marked
 * installs. The tests check exit codes, warnings and errors, the logged variables, and the
 * registry left behind. For the uninstaller they also check the arguments and response file that a
 * shell script records in calls.txt.
 */
package com.ibm.db2pm.installer.wizard.actions;

import static com.ibm.db2pm.installer.wizard.actions.RequirementsCheckTest.show;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.db2pm.installer.WizardRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OldVersionCheckOnWindows (with InstallLocationChanger after it) and OldVersionUninstallerOnWindows. */
class OldVersionTest {

  static final String HEADER = "Windows Registry Editor Version 5.00\n\n";
  /**
   * Ends in a backslash, so each use appends a GUID and the closing bracket, e.g. {G1}].
   */
  static final String UNINSTALL = "[HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
  static final String CHECK = "action check com.ibm.db2pm.installer.wizard.actions.OldVersionCheckOnWindows\n";
  static final String UNINSTALLER = "action u com.ibm.db2pm.installer.wizard.actions.OldVersionUninstallerOnWindows\n";

  @TempDir
  Path dir;

  /** An earlier install {G1} "Old Tool" in dir/old, whose bin folder makes it sound. */
  static Path oldInstall(Path dir) throws IOException {
    Path old = dir.resolve("old");
    Files.createDirectories(old.resolve("bin"));
    // The product key sits under SOFTWARE\IBM named by the display name "Old Tool", and its
    // InstallDir points at old, which has a bin folder. Its Instance value is db2inst9.
    Files.writeString(dir.resolve("registry.reg"), HEADER + UNINSTALL + "{G1}]\n\"DisplayName\"=\"Old Tool\"\n\n"
        + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Old Tool\\CurrentVersion]\n\"InstallDir\"=\"" + old + "\"\n\"Instance\"=\"db2inst9\"\n");
    return old;
  }

  static final String GUID_1 = "variable GUID_1 = {G1}\nvariable GUID_1_NAME = Old Tool\n";

  @Test
  void checkFindsEarlierInstallAndInstallLocationChangerUsesIt() throws IOException {
    Path old = oldInstall(dir);
    // INSTANCE is defined and SERVICE_USER is not, which shows which variables the registry values
    // may replace. In mode 3 the run warns and goes on to InstallLocationChanger.
    WizardRun run = WizardRun.run(dir, true, "", GUID_1 + "variable INSTANCE = db2inst1\n" + CHECK + "property check.mode = 3\n"
        + "action loc com.ibm.db2pm.installer.wizard.actions.InstallLocationChanger\n"
        + show("GUID_1_DEINSTALL") + show("IS_DESTINATION") + show("INSTANCE") + show("SERVICE_USER"));
    assertEquals(0, run.code);
    // Mode 3 shows the warning but still exits 0.
    assertTrue(run.out.contains("(warning) ===\nAnother version of this product is already installed on this system.\n\n"
        + "It is recommended to uninstall the other version first."), run.out);
    String log = run.log();
    assertTrue(log.contains("# GUID_1_DEINSTALL: true"), log);
    // InstallLocationChanger takes IS_DESTINATION from the InstallDir of the earlier install.
    assertTrue(log.contains("# IS_DESTINATION: " + old + "\n"), log);
    // registry values replace defined variables only
    assertTrue(log.contains("# INSTANCE: db2inst9"), log);
    assertTrue(log.contains("# SERVICE_USER: [Variable \"SERVICE_USER\" is not defined]"), log);
  }

  @Test
  void checkActsByMode() throws IOException {
    // Each case is mode, console input and expected exit code. Mode 0 passes silently with 0. In
    // mode 1 the answer 1 goes on with 0 and the answer 2 exits 1003. Mode 2 exits 1003 without
    // input.
    String[][] cases = { { "0", "", "0" }, { "1", "1\n", "0" }, { "1", "2\n", "1003" }, { "2", "", "1003" } };
    for (String[] c : cases) {
      // The trimmed input keeps the two mode-1 cases apart: the folders are 0, 11, 12 and 2.
      Path d = dir.resolve(c[0] + c[1].trim());
      oldInstall(d);
      WizardRun run = WizardRun.run(d, true, c[1], GUID_1 + CHECK + "property check.mode = " + c[0] + "\n");
      assertEquals(Integer.parseInt(c[2]), run.code, c[0] + c[1]);
      // The warning appears in every mode except 0.
      assertEquals(!c[0].equals("0"), run.out.contains("Another version of this product"), run.out);
    }
  }

  @Test
  void faultyInstallsAreUnmarkedAndTheirKeysRemoved() throws IOException {
    // {G1} has no product key; {G2} has one, but its folder lacks bin
    Files.createDirectories(dir.resolve("nobin"));
    // {G1} has an uninstall key but no product key named Old Tool. {G2} has the product key Old2,
    // but its InstallDir nobin has no bin folder.
    Files.writeString(dir.resolve("registry.reg"), HEADER + UNINSTALL + "{G1}]\n\"A\"=\"1\"\n\n" + UNINSTALL + "{G2}]\n\"A\"=\"2\"\n\n"
        + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Old2\\CurrentVersion]\n\"InstallDir\"=\"" + dir.resolve("nobin") + "\"\n");
    WizardRun run = WizardRun.run(dir, true, "", GUID_1 + "variable GUID_2 = {G2}\nvariable GUID_2_NAME = Old2\n" + CHECK
        + "property check.mode = 2\n" + show("GUID_1_DEINSTALL") + show("GUID_2_DEINSTALL"));
    // With no sound install found, even mode 2 exits 0.
    assertEquals(0, run.code);
    assertTrue(run.log().contains("# GUID_1_DEINSTALL: false"), run.log());
    assertTrue(run.log().contains("# GUID_2_DEINSTALL: false"), run.log());
    // Both uninstall keys are deleted, while the Old2 product key stays.
    assertFalse(run.registry().contains("{G1}"), run.registry());
    assertFalse(run.registry().contains("{G2}"), run.registry());
    assertTrue(run.registry().contains("Old2"), run.registry());
  }

  /**
   * One earlier install {Gn} "Oldn" per letter of marks (y: GUID_n_DEINSTALL true), their {Gn}.iss
   * files in dir/iss, and dir/uninstall.sh, which appends its arguments and the response file to
   * dir/calls.txt and then runs script; UNINST in registry becomes its command line.
   */
  static String uninstaller(Path dir, String script, String marks, String registry) throws IOException {
    Path iss = Files.createDirectories(dir.resolve("iss"));
    StringBuilder variables = new StringBuilder();
    for (int i = 1; i <= marks.length(); i++) {
      // Each response file names its index, so calls.txt shows which file was passed.
      Files.writeString(iss.resolve("{G" + i + "}.iss"), "response " + i + "\n");
      // A 'y' marks the install, and any other letter leaves it unmarked; "yny" marks {G1} and
      // {G3}.
      variables.append("variable GUID_" + i + " = {G" + i + "}\nvariable GUID_" + i + "_NAME = Old" + i + "\nvariable GUID_" + i
          + "_DEINSTALL = " + (marks.charAt(i - 1) == 'y') + "\n");
    }
    Path sh = dir.resolve("uninstall.sh");
    // The script appends all its arguments to calls.txt. The third argument is "-f1" followed by
    // the response file path, and ${3#-f1} strips that prefix so cat appends the file's content.
    Files.writeString(sh, "#!/bin/sh\necho \"$@\" >> " + dir.resolve("calls.txt") + "\ncat \"${3#-f1}\" >> " + dir.resolve("calls.txt")
        + "\n" + script + "\n");
    sh.toFile().setExecutable(true);
    // Each UNINST becomes the script path plus -x. The -x is the registry command line's own
    // argument, so it comes before the -s and -f1 arguments.
    Files.writeString(dir.resolve("registry.reg"), HEADER + registry.replace("UNINST", sh + " -x"));
    return variables + UNINSTALLER + "property u.uninstallFilesLocation = " + iss + "\n";
  }

  @Test
  void uninstallerRunsTheUninstallCommandSilentlyWithTheResponseFile() throws IOException {
    // The script cuts registry.reg down to its header, so no {G1} uninstall key is left after the
    // call.
    String wizard = uninstaller(dir, "printf '" + HEADER + "' > " + dir.resolve("registry.reg"), "y",
        UNINSTALL + "{G1}]\n\"UninstallString\"=\"UNINST\"\n");
    WizardRun run = WizardRun.run(dir, true, "", wizard);
    assertEquals(0, run.code);
    String calls = Files.readString(dir.resolve("calls.txt"));
    // The pattern expects one call: -x, -s, then -f1 glued to a path ending in {G1}.iss, followed
    // by that file's line "response 1".
    assertTrue(calls.matches("-x -s -f1\\S*\\{G1\\}\\.iss\nresponse 1\n"), calls);
    assertTrue(run.out.contains("[50%]"), run.out);
    assertTrue(run.out.contains("Old1 was uninstalled successfully."), run.out);
    assertTrue(run.log().contains("# Old1 was uninstalled."), run.log());
  }

  @Test
  void uninstallerReportsFailuresAndAbortsOnlyWhenAsked() throws IOException {
    // {G1} fails (exit 1), {G2} is not marked, {G3} is marked but no longer installed
    String registry = UNINSTALL + "{G1}]\n\"UninstallString\"=\"UNINST\"\n\n" + UNINSTALL + "{G2}]\n\"UninstallString\"=\"UNINST\"\n";
    for (String abort : new String[] { "false", "true" }) {
      Path d = Files.createDirectories(dir.resolve(abort));
      // Every call exits 1. The marks "yny" leave {G2} out, and {G3} is marked but has no
      // uninstall key.
      WizardRun run = WizardRun.run(d, true, "", uninstaller(d, "exit 1", "yny", registry) + "property u.abortOnFailure = " + abort + "\n");
      assertEquals(abort.equals("true") ? 1003 : 0, run.code);
      // The one recorded call is for {G1}: {G2} is unmarked and {G3} has no command to run.
      assertEquals("-x -s -f1", Files.readString(d.resolve("calls.txt")).substring(0, 9));
      assertEquals(1, Files.readString(d.resolve("calls.txt")).split("-x").length - 1);
      assertTrue(run.out.contains("[25%]") && run.out.contains("(error) ===\nOld1 could not be uninstalled.\n\nPlease uninstall it manually."), run.out);
      // With abortOnFailure false the run goes on to {G3}, reports it at 75% and exits 0. With
      // true it stops after {G1} with 1003.
      assertEquals(abort.equals("false"), run.out.contains("[75%]") && run.out.contains("Old3 could not be uninstalled."), run.out);
      assertFalse(run.out.contains("Old2"), run.out);
    }
  }
}
