/*
 * Creates an install location holding files and folders, runs UninstallCleaner with -uninstall
 * through WizardRun, answers its question on the console, and checks which entries remain. The
 * location reaches the bean through IS_DESTINATION, product.installLocation and
 * $P(absoluteInstallLocation). Exclusions are a comma-separated property in which $J(user.name)
 * becomes the Java user name.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** After a question, what is left under the location goes, but the excluded entries. */
class UninstallCleanerTest {

  @TempDir
  Path dir;

  static final String QUESTION = "Files and directories are left in ";

  /** dir/name holding the given entries (a name ending in / is a folder with a file in it). */
  Path location(String name, String... entries) throws Exception {
    Path location = dir.resolve(name);
    for (String entry : entries) {
      // A folder gets the file f so it is not empty. Any other name becomes a file directly in the
      // location.
      if (entry.endsWith("/"))
        Files.writeString(Files.createDirectories(location.resolve(entry)).resolve("f"), "x");
      else
        Files.writeString(Files.createDirectories(location).resolve(entry), "x");
    }
    return location;
  }

  WizardRun clean(Path location, String excluded, String input) throws Exception {
    // A null excluded omits the property, while "" sets it empty.
    String wizard = "variable IS_DESTINATION = " + location + "\nproperty product.installLocation = $V(IS_DESTINATION)\n"
        + "action cleaner com.ibm.db2pm.installer.wizard.actions.UninstallCleaner\n"
        + "property cleaner.location = $P(absoluteInstallLocation)\n"
        + (excluded == null ? "" : "property cleaner.excludedFilesAndDirectories = " + excluded + "\n");
    return WizardRun.run(dir, false, input, wizard, "-uninstall");
  }

  @Test
  void deletesWhatIsLeftButUninstallAfterYes() throws Exception {
    Path location = location("inst", "a.txt", "lib/", "uninstall/");
    // With no exclusion property, the empty answer deletes a.txt and lib, yet uninstall/ remains.
    WizardRun run = clean(location, null, "\n");
    assertTrue(run.out.contains(QUESTION + location), run.out);
    assertFalse(Files.exists(location.resolve("a.txt")));
    assertFalse(Files.exists(location.resolve("lib")));
    assertTrue(Files.exists(location.resolve("uninstall/f")));
  }

  @Test
  void exclusionsAreKeptAndNoKeepsEverything() throws Exception {
    String user = System.getProperty("user.name");
    Path location = location("x", "keep.log", "uninstall/", user + "/", "gone.txt");
    // "no" keeps everything, so gone.txt survives; the same run answered "yes" removes it.
    WizardRun run = clean(location, "uninstall, keep.log, $J(user.name)", "no\n");
    assertTrue(run.out.contains(QUESTION), run.out);
    assertTrue(Files.exists(location.resolve("gone.txt")));
    clean(location, "uninstall, keep.log, $J(user.name)", "yes\n");
    assertFalse(Files.exists(location.resolve("gone.txt")));
    assertTrue(Files.exists(location.resolve("keep.log")));
    assertTrue(Files.exists(location.resolve("uninstall/f")));
    assertTrue(Files.exists(location.resolve(user + "/f")));
    // nothing excluded: still asked first
    run = clean(location, "", "no\n");
    assertTrue(run.out.contains(QUESTION) && Files.exists(location.resolve("keep.log")), run.out);
  }

  @Test
  void onlyExcludedEntriesLeftAsksNothing() throws Exception {
    Path location = location("y", "keep.log", "uninstall/");
    // Nothing outside the exclusions is left, so no question is shown and the "no" goes unread.
    WizardRun run = clean(location, "uninstall, keep.log", "no\n");
    assertFalse(run.out.contains(QUESTION), run.out);
    assertTrue(Files.exists(location.resolve("keep.log")));
    assertTrue(Files.exists(location.resolve("uninstall/f")));
  }
}
