/*
 * Builds a registry.reg that names a DB2 folder dir/sqllib and adds one CurrentVersion key for
 * each edition. Then runs DefaultRequirementsCheckOnWindows or ServerRequirementsCheckOnWindows
 * through WizardRun, with edition lists and prerequisite levels as properties of the bean c. The
 * helpers db2, show and check, and the class-name constants, are also used by the other action
 * tests in this package. The tests check exit codes, console warnings and errors, the log blocks
 * for each installation, and the inconsistency message on System.err.
 */
package com.ibm.db2pm.installer.wizard.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.db2pm.installer.WizardRun;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DefaultRequirementsCheckOnWindows and ServerRequirementsCheckOnWindows on a registry file. */
class RequirementsCheckTest {

  static final String DEFAULT = "com.ibm.db2pm.installer.wizard.actions.DefaultRequirementsCheckOnWindows";
  static final String SERVER = "com.ibm.db2pm.installer.wizard.actions.ServerRequirementsCheckOnWindows";

  @TempDir
  Path dir;

  /** Makes dir/sqllib (tools, java/db2java.zip) and a registry naming it, with editions "name=v.r.m". */
  static Path db2(Path dir, String... editions) throws IOException {
    // The tools folder and java/db2java.zip must exist. Deleting db2java.zip gives a warning from
    // the default check, and deleting tools makes the server check exit.
    Path home = dir.resolve("sqllib");
    Files.createDirectories(home.resolve("tools"));
    Files.createDirectories(home.resolve("java"));
    Files.writeString(home.resolve("java/db2java.zip"), "");
    StringBuilder reg = new StringBuilder("Windows Registry Editor Version 5.00\n\n[HKEY_LOCAL_MACHINE\\Software\\IBM\\DB2]\n"
        + "\"DB2 Path Name\"=\"" + home + "\"\n");
    for (String edition : editions) {
      // Splits on = and dots, so "E1=8.2.0" gives E1, 8, 2, 0; an edition name must therefore
      // contain neither.
      String[] p = edition.split("[=.]");
      reg.append("\n[HKEY_LOCAL_MACHINE\\Software\\IBM\\DB2\\" + p[0] + "\\CurrentVersion]\n\"Version\"=\"" + p[1]
          + "\"\n\"Release\"=\"" + p[2] + "\"\n\"Modification\"=\"" + p[3] + "\"\n");
    }
    Files.writeString(dir.resolve("registry.reg"), reg);
    return home;
  }

  /** A PropertyLogger that logs "NAME: value". */
  static String show(String name) {
    // $V(name) is read when the logger runs, and the display name is the prefix the tests search
    // for, as in "# DB2_LOCATION: ".
    return "action show" + name + " com.ibm.db2pm.installer.wizard.logger.PropertyLogger\nproperty show" + name
        + ".property = $V(" + name + ")\nproperty show" + name + ".propertyDisplayName = " + name + "\n";
  }

  static WizardRun check(Path dir, String bean, String input, String properties) throws IOException {
    Files.createDirectories(dir);
    // The display name Tool appears in the messages. The action is named c, so the caller's
    // properties use the c. prefix.
    return WizardRun.run(dir, true, input, "property product.displayName = Tool\naction c " + bean + "\n" + properties);
  }

  @Test
  void defaultCheckFindsPrintsAndLogsSupportedDB2() throws IOException {
    Path home = db2(dir, "DB2 Enterprise Server Edition=8.2.0");
    WizardRun run = check(dir, DEFAULT, "", show("DB2_LOCATION"));
    assertEquals(0, run.code);
    assertTrue(run.out.contains("DB2 Edition:             DB2 Enterprise Server Edition"), run.out);
    assertTrue(run.out.contains("DB2 Used:                true"), run.out);
    assertFalse(run.out.contains("(warning)"), run.out);
    String log = run.log();
    assertTrue(log.contains("# Supported DB2 V8 installation found"), log);
    assertTrue(log.contains("# Usage: used by this installation"), log);
    // The three registry parts 8, 2, 0 are logged with a fourth part 0.
    assertTrue(log.contains("# Level: 8.2.0.0"), log);
    assertTrue(log.contains("# DB2_LOCATION: " + home), log);
  }

  @Test
  void signaturesAreComparedPartByPartAgainstThePrerequisiteOfTheirVersion() throws IOException {
    Path home = db2(dir, "E1=8.2.0", "E2=8.1.6", "E3=9.0.5");
    WizardRun run = check(dir, DEFAULT, "", "property c.supportedEditions = E1,E2,E3\n"
        + "property c.prerequisiteForV8 = 8.1.7.0\nproperty c.prerequisiteForV9 = 9.1.0.0\n");
    assertEquals(0, run.code);
    assertFalse(run.out.contains("(warning)"), run.out); // E1 is valid
    // The first piece is the log before any block, then one block per edition in registry order,
    // making four.
    String[] blocks = run.log().split("\\(LOG_DB2\\)");
    assertEquals(4, blocks.length, run.log());
    // 8.2.0 meets 8.1.7.0 through its release; Visual Explain of the copy from 8.1.7 on
    assertTrue(blocks[1].contains("# Usage: used by this installation"), blocks[1]);
    assertTrue(blocks[1].contains("# Visual Explain for DB2 UDB: " + home.resolve("bin")), blocks[1]);
    assertTrue(blocks[2].contains("# Usage: not used"), blocks[2]);
    assertFalse(blocks[2].contains("Visual Explain"), blocks[2]);
    // V9 is held to the V9 prerequisite
    assertTrue(blocks[3].contains("# Supported DB2 V9 installation found"), blocks[3]);
    assertTrue(blocks[3].contains("# Usage: not used"), blocks[3]);
  }

  @Test
  void defaultCheckWarnsOnMissingOrUnsupportedDB2AndExitsOnIllegalEdition() throws IOException {
    // below V8 counts as missing
    db2(dir.resolve("old"), "A=7.2.0");
    // Version 7 counts as no DB2, so the check warns and still exits 0.
    WizardRun run = check(dir.resolve("old"), DEFAULT, "", "property c.supportedEditions = A\n");
    assertEquals(0, run.code);
    assertTrue(run.out.contains("(warning) ===\nNo DB2 installation was found"), run.out);

    db2(dir.resolve("notsup"), "B=8.1.0");
    run = check(dir.resolve("notsup"), DEFAULT, "", "property c.supportedEditions = A\nproperty c.notSupportedEditions = B\n"
        + "property c.prerequisiteForV8 = 8.2.0.0\nproperty c.recommendationForV8 = 8.2.0.7\n");
    assertEquals(0, run.code);
    assertTrue(run.out.contains("The installed edition B is not supported."), run.out);
    assertTrue(run.out.contains("not supported by Tool. The recommended level is 8.2.0.7."), run.out);
    assertTrue(run.log().contains("# Not supported DB2 V8 installation found"), run.log());

    db2(dir.resolve("illegal"), "A=8.2.0", "C=8.2.0");
    // A is supported, but C, also installed, is illegal, and that alone exits with 1003.
    run = check(dir.resolve("illegal"), DEFAULT, "", "property c.supportedEditions = A\nproperty c.illegalEditions = C\n");
    assertEquals(1003, run.code);
    assertTrue(run.out.contains("(error) ===\nA DB2 edition is installed that cannot be used together with this product."
        + "\n\nThe installation will now exit."), run.out);

    // an unusable DB2 folder: warning, the wizard goes on
    Path home = db2(dir.resolve("nojdbc"), "A=8.2.0");
    Files.delete(home.resolve("java/db2java.zip"));
    run = check(dir.resolve("nojdbc"), DEFAULT, "", "property c.supportedEditions = A\n");
    assertEquals(0, run.code);
    assertTrue(run.out.contains("The DB2 JDBC driver " + home.resolve("java/db2java.zip") + " was not found."), run.out);
  }

  @Test
  void buildReportsAnEditionInTwoLists() throws IOException {
    // The first list has Y both supported and illegal, and the second has Z both not supported and
    // illegal. The third keeps all four names apart and must not cause the message.
    String[] lists = {
        "property c.supportedEditions = X,Y\nproperty c.illegalEditions = Y\n",
        "property c.notSupportedEditions = Z\nproperty c.illegalEditions = Z\n",
        "property c.supportedEditions = X\nproperty c.notSupportedEditions = Z\nproperty c.illegalEditions = W\n" };
    // System.err is swapped for a buffer and restored in finally, so a failing check cannot leave
    // later output captured.
    PrintStream err = System.err;
    for (int i = 0; i < lists.length; i++) {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      try {
        System.setErr(new PrintStream(buffer, true));
        check(dir.resolve("b" + i), DEFAULT, "", lists[i]);
      } finally {
        System.setErr(err);
      }
      assertEquals(i < 2, buffer.toString().contains("Inconsistent classification of the DB2 editions!"), lists[i]);
    }
  }

  @Test
  void serverCheckWithoutDB2ExitsWithError() throws IOException {
    // No registry file is written, so no DB2 is found, and the server check exits with 1003.
    WizardRun run = check(dir, SERVER, "", "");
    assertEquals(1003, run.code);
    assertTrue(run.out.contains("(error) ===\nNo DB2 installation was found on this system.\n\n"
        + "The server cannot be installed without DB2."), run.out);
  }

  @Test
  void serverCheckAsksAboutUnsupportedDB2() throws IOException {
    String props = "property c.supportedEditions = A\nproperty c.notSupportedEditions = B\nproperty c.prerequisiteForV8 = 8.2.0.0\n";
    db2(dir.resolve("yes"), "B=8.1.0");
    // Two empty answers accept the unsupported level, and the DB2 is then logged as used.
    WizardRun run = check(dir.resolve("yes"), SERVER, "\n\n", props);
    assertEquals(0, run.code);
    assertTrue(run.out.contains("The installed edition B is not supported."), run.out);
    assertTrue(run.out.contains("The installed DB2 level is not supported by Tool."), run.out);
    assertTrue(run.log().contains("# Usage: used by this installation"), run.log());

    db2(dir.resolve("no"), "B=8.1.0");
    // The answers 1 then 2 end the run with 1003.
    run = check(dir.resolve("no"), SERVER, "1\n2\n", props);
    assertEquals(1003, run.code);
    assertTrue(run.out.contains("The installed DB2 level is not supported by Tool."), run.out);
  }

  @Test
  void serverCheckExitsOnIllegalEditionOrUnreadableDB2() throws IOException {
    db2(dir.resolve("illegal"), "C=8.2.0");
    WizardRun run = check(dir.resolve("illegal"), SERVER, "", "property c.illegalEditions = C\n");
    assertEquals(1003, run.code);
    assertTrue(run.out.contains("cannot be used together with the server."), run.out);

    Path home = db2(dir.resolve("gone"), "A=8.2.0");
    Files.delete(home.resolve("java/db2java.zip"));
    // Files.delete refuses a non-empty folder, so db2java.zip goes before java.
    Files.delete(home.resolve("java"));
    Files.delete(home.resolve("tools"));
    run = check(dir.resolve("gone"), SERVER, "", "property c.supportedEditions = A\n");
    assertEquals(1003, run.code);
    // A missing tools folder exits the server check, while the default check only warned about the
    // missing JDBC driver.
    assertTrue(run.out.contains("(error) ===\nThe DB2 tools directory " + home.resolve("tools") + " was not found.\n\n"
        + "The DB2 installation could not be examined."), run.out);
  }
}
