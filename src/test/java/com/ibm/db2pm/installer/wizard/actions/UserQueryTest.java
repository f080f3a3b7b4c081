/*
 * Runs ServiceGroupQuery after DefaultRequirementsCheckOnWindows, and also
 * ServiceUserQueryOnWindows and the Printer bean, through WizardRun on a registry.reg built here.
 * The PropertyLogger Q writes bean properties between | separators, and shown splits them into
 * fields. The group fields are the long-name flag, default group, all groups and all users; the
 * user fields are the default user and the candidates. Expectations rely on host accounts such as
 * root and Administrators. The default-group test creates groups with groupadd, is skipped when
 * that fails, and deletes them in finally.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.WizardRun;
import com.ibm.db2pm.installer.wizard.AbstractUserQuery;
import com.installshield.wizard.WizardBeanEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** The user and group queries over the net listing, the DB2 signature and the registry. */
class UserQueryTest {

  @TempDir
  Path dir;

  static final String A = "com.ibm.db2pm.installer.wizard.";
  /**
   * "DB2 Other Edition" is put in the not-supported list, so the later version 9 key added for it
   * does not choose long group names.
   */
  static final String GROUPS = "action req " + A + "actions.DefaultRequirementsCheckOnWindows\n"
      + "property req.notSupportedEditions = DB2 Other Edition\n"
      + "action q " + A + "actions.ServiceGroupQuery\n"
      + "action show " + A + "logger.PropertyLogger\nproperty show.propertyDisplayName = Q\n"
      + "property show.property = |$W(q.allowLongGroupnames)|$W(q.defaultGroup)|$W(q.allGroups)|$W(q.allUsers)|\n";
  static final String SERVICES = "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\";

  /** A folder d with registry.reg: a supported DB2 edition of version v.r.m (none for null) in d/sqllib, then extra. */
  static Path registry(Path d, String v, String r, String m, String extra) throws IOException {
    Files.createDirectories(d.resolve("sqllib/tools"));
    Files.createDirectories(d.resolve("sqllib/java"));
    Files.write(d.resolve("sqllib/java/db2java.zip"), new byte[0]);
    String reg = "Windows Registry Editor Version 5.00\n\n[HKEY_LOCAL_MACHINE\\Software\\IBM\\DB2]\n\"DB2 Path Name\"=\""
        + d.resolve("sqllib") + "\"\n\n";
    // With a null version the registry names only the DB2 path, and no edition is found.
    if (v != null)
      reg += edition("DB2 Enterprise Server Edition", v, r, m);
    Files.writeString(d.resolve("registry.reg"), reg + extra);
    return d;
  }

  static String edition(String name, String v, String r, String m) {
    return "[HKEY_LOCAL_MACHINE\\Software\\IBM\\DB2\\" + name + "\\CurrentVersion]\n\"Version\"=\"" + v
        + "\"\n\"Release\"=\"" + r + "\"\n\"Modification\"=\"" + m + "\"\n\n";
  }

  /** The |fields| the PropertyLogger "Q" wrote. */
  static String[] shown(WizardRun run) throws IOException {
    // The greedy group takes everything from the first | to the last. Split with -1 keeps empty
    // trailing fields, so an empty list still counts as a field.
    Matcher m = Pattern.compile("Q: \\|(.*)\\|").matcher(run.log());
    assertTrue(m.find(), run.log() + run.out);
    return m.group(1).split("\\|", -1);
  }

  static List<String> list(String s) {
    return Arrays.asList(s.split(";"));
  }

  static int exec(String... command) throws Exception {
    // inheritIO shows the command's output, and the exit code is returned for the assumptions.
    return new ProcessBuilder(command).inheritIO().start().waitFor();
  }

  @Test
  void groupQueryListsMachineGroupsAndUsersWithLongNamesForDb2V9() throws Exception {
    // Version 9.1.0 allows long names, and with no DB2PE group present the default is DB2PE.
    String[] q = shown(WizardRun.run(registry(dir, "9", "1", "0", ""), true, "", GROUPS));
    assertEquals("true", q[0]);
    assertEquals("DB2PE", q[1]);
    assertTrue(list(q[2]).containsAll(List.of("Administrators", "root")), q[2]);
    assertTrue(list(q[3]).contains("root") && !list(q[3]).contains("The"), q[3]);
    // header, rule and "The command completed successfully." of the listings are no entries
    assertFalse(Pattern.compile("accounts|Aliases|--|command|successfully|\r|^;|;;|;$").matcher(q[2] + "|" + q[3]).find(), q[2] + "|" + q[3]);
  }

  @Test
  void longGroupNamesFollowTheFirstDb2Signature() throws Exception {
    // version 8 needs modification >= 7 (release does not count); a later v9 edition does not decide; no DB2: short
    String[][] cases = { { "8", "1", "7", "true" }, { "8", "9", "6", "false" }, { null, null, null, "false" } };
    for (String[] c : cases) {
      // Only the case with release 9 (8.9.6) gets the later version 9 edition, which still leaves
      // long names off.
      String other = "9".equals(c[1]) ? edition("DB2 Other Edition", "9", "1", "0") : "";
      // The folders are v817, v896 and vnullnull.
      String[] q = shown(WizardRun.run(registry(dir.resolve("v" + c[0] + c[1]), c[0], c[1], c[2], other), true, "", GROUPS));
      assertEquals(c[3], q[0], Arrays.toString(c));
      // short names have at most 8 characters: the 14 of Administrators are too many
      assertEquals(c[3].equals("true"), list(q[2]).contains("Administrators"), Arrays.toString(c) + q[2]);
    }
  }

  @Test
  void defaultGroupIsTheFirstFreeDb2peNameAndDisallowedItemsAreDropped() throws Exception {
    // Only the groups this test created are deleted in finally.
    List<String> made = new ArrayList<>();
    try {
      String wizard = GROUPS + "property q.disallowedItems = root, Administrators\n";
      for (String group : new String[] { "DB2PE", "DB2PE_0" }) {
        assumeTrue(exec("groupadd", group) == 0, "cannot create group " + group);
        made.add(group);
        String[] q = shown(WizardRun.run(registry(dir.resolve(group), "9", "1", "0", ""), true, "", wizard));
        // After DB2PE is created the default is DB2PE_0, and after DB2PE_0 it is DB2PE_1.
        assertEquals(made.size() == 1 ? "DB2PE_0" : "DB2PE_1", q[1]);
        // root and Administrators are disallowed, so they are missing from both lists.
        assertFalse(list(q[2]).contains("root") || list(q[2]).contains("Administrators") || list(q[3]).contains("root"), q[2] + "|" + q[3]);
        assertTrue(list(q[2]).contains("DB2PE") && !q[3].isEmpty(), q[2] + "|" + q[3]);
      }
    } finally {
      for (String group : made)
        exec("groupdel", group);
    }
  }

  static final String USERS = "action u " + A + "actions.ServiceUserQueryOnWindows\n"
      + "action show " + A + "logger.PropertyLogger\nproperty show.propertyDisplayName = Q\n"
      + "property show.property = |$W(u.defaultServiceUser)|$W(u.possibleServiceUsers)|\n";

  @Test
  void serviceUserIsTheDb2ServiceLogonAndAdministratorsAreTheCandidates() throws Exception {
    // In the registry file the value reads .\\svc, which the expected value shows as .\svc. No
    // edition is written.
    WizardRun run = WizardRun.run(registry(dir, null, null, null, SERVICES + "DB2MPP]\n\"ObjectName\"=\".\\\\svc\"\n"), true, "", USERS);
    String[] q = shown(run);
    assertEquals(".\\svc", q[0]);
    assertTrue(list(q[1]).contains("root"), q[1]);
    assertTrue(run.log().contains("All possible service users: " + q[1] + "\n"), run.log());
    assertFalse(run.out.contains("No DB2 service user"), run.out);
  }

  @Test
  void withoutLogonOfTheFirstDb2ServiceTheDefaultUserStaysWithAWarning() throws Exception {
    // no service key at all; the first existing key (DB2) has no ObjectName, a later one (DB2-0) is not asked
    String[] extras = { "", SERVICES + "DB2]\n\"Start\"=dword:00000002\n\n" + SERVICES + "DB2-0]\n\"ObjectName\"=\"other\"\n" };
    for (int i = 0; i < extras.length; i++) {
      WizardRun run = WizardRun.run(registry(dir.resolve("r" + i), null, null, null, extras[i]), true, "", USERS);
      // Both cases keep .\db2admin and say so on the console.
      assertEquals(".\\db2admin", shown(run)[0]);
      assertTrue(run.out.contains("The default user .\\db2admin is used."), run.out);
    }
  }

  /** Calls print(System.out) as its action. */
  public static class Printer extends AbstractUserQuery {
    public void customExecute(WizardBeanEvent event) {
      print(System.out);
    }
  }

  static final String PRINTER = "action p " + UserQueryTest.class.getName() + "$Printer\n";
  /**
   * Each section heading sits between two rules of 72 equals signs.
   */
  static final String RULE = "=".repeat(72);

  @Test
  void printListsTheUsersAndGroups() throws Exception {
    String out = WizardRun.run(dir, true, "", PRINTER).out;
    int users = out.indexOf(RULE + "\nUsers:\n" + RULE + "\n\n"), groups = out.indexOf(RULE + "\nGroups:\n" + RULE + "\n\n");
    // Users must start the output and Groups must follow. The output ends with a blank line and a
    // rule, and no double blank line may appear between entries.
    assertTrue(users == 0 && groups > 0 && out.endsWith("\n\n" + RULE + "\n") && !out.contains("\n\n\n"), out);
    assertTrue(out.substring(0, groups).contains("\nroot\n") && out.substring(groups).contains("\nAdministrators\n")
        && !out.contains("\nThe") && !out.contains("successfully"), out);
  }

  @Test
  void printShowsEmptySectionsOffWindowsAndNothingForAnUnknownOs() throws Exception {
    // The run with false prints the frame with both sections empty. Carriage returns are removed
    // before comparing.
    assertEquals(String.join("\n", RULE, "Users:", RULE, "", "", RULE, "Groups:", RULE, "", "", RULE, ""),
        WizardRun.run(Files.createDirectories(dir.resolve("linux")), false, "", PRINTER).out.replace("\r", ""));
    String os = System.getProperty("os.name");
    try {
      // An unknown os.name prints nothing at all. The property is restored in finally so later
      // runs see the real system.
      System.setProperty("os.name", "Plan 9");
      assertEquals("", WizardRun.run(Files.createDirectories(dir.resolve("unknown")), false, "", PRINTER).out);
    } finally {
      System.setProperty("os.name", os);
    }
  }
}
