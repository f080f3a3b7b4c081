/*
 * Tests UserGroupAction against the real group database, so it needs root and the groupadd,
 * gpasswd, getent and groupdel commands. Each test reads the result with getent and removes the
 * group in a finally block. The Windows test expects the same membership, in either order. The
 * group name carries the process ID so that parallel runs do not clash.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The group is made with groupadd (net on Windows) and the users are added with gpasswd (net). We run as root. */
class UserGroupActionTest {

  @TempDir
  Path dir;

  /**
   * The process ID keeps the name unique for each test JVM.
   */
  static final String GROUP = "ugat" + ProcessHandle.current().pid();

  static WizardRun install(Path dir, boolean windows, String group) throws Exception {
    // The empty item between the semicolons is skipped, as the expected member list root,daemon
    // shows.
    return install(dir, windows, group, "root;;daemon");
  }

  static WizardRun install(Path dir, boolean windows, String group, String users) throws Exception {
    // Creating the folder lets a test run a second wizard in a subfolder with its own log.
    return WizardRun.run(Files.createDirectories(dir), windows, "",
        "variable GROUP = " + group + "\nproductaction g com.ibm.db2pm.installer.product.actions.UserGroupAction\n"
            + "property g.group = $V(GROUP)\nproperty g.description = the service group\nproperty g.users = " + users + "\n");
  }

  /** The group's line of the group database, "" when there is none. */
  static String entry(String group) throws Exception {
    // For an unknown group getent prints nothing, so the trimmed result is "".
    Process p = new ProcessBuilder("getent", "group", group).start();
    String line = new String(p.getInputStream().readAllBytes()).trim();
    p.waitFor();
    return line;
  }

  static void delete(String group) throws Exception {
    new ProcessBuilder("groupdel", group).inheritIO().start().waitFor();
  }

  @Test
  void groupaddCreatesTheGroupAndGpasswdAddsTheUsers() throws Exception {
    try {
      WizardRun run = install(dir, false, GROUP);
      assertTrue(entry(GROUP).matches(GROUP + ":.*:root,daemon"), entry(GROUP));
      assertTrue(run.log().contains("The user group " + GROUP + " was created"), run.log());
      // The group exists by now, and one of the users does not, so adding the users fails with a
      // message.
      run = install(dir.resolve("missing"), false, GROUP, "bin;nosuchuser" + GROUP);
      assertTrue(run.out.contains("The users could not be added to the user group " + GROUP + "."), run.out);
    } finally {
      delete(GROUP);
    }
  }

  @Test
  void anExistingGroupCountsAsCreatedAndAnInvalidNameWarns() throws Exception {
    // groupadd ends with 9 for an existing group, with 3 for an invalid name
    assertTrue(install(dir.resolve("root"), false, "root").log().contains("The user group root was created"));
    WizardRun run = install(dir.resolve("bad"), false, "bad name");
    assertTrue(run.out.contains("The user group bad name could not be created."), run.out);
    // The invalid name left no group behind.
    assertEquals("", entry("bad name"));
  }

  @Test
  void netCreatesTheGroupAndAddsTheUsersOnWindows() throws Exception {
    try {
      WizardRun run = install(dir, true, GROUP);
      // The Windows path may add the members in either order.
      assertTrue(entry(GROUP).matches(GROUP + ":.*:(root,daemon|daemon,root)"), entry(GROUP));
      assertTrue(run.log().contains("The user group " + GROUP + " was created"), run.log() + run.out);
    } finally {
      delete(GROUP);
    }
  }
}
