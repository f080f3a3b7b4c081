/*
 * Drives the service group and service user console panels through WizardRun with typed input,
 * then checks the console output, the log, and the -record and -template files. Panel variables
 * are bound with $W to properties of a query bean in the same definition, so the query's results,
 * such as the default group, fill the prompts. The record file gets the values that were entered,
 * while the template file gets the defaults. count measures how often the invalid-name message
 * appeared, which is the number of rejected entries.
 */
package com.installshield.pes.event.dialog.console;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The console panels, bound to the query beans with $W, and their options entries. */
class ConsolePanelsTest {

  @TempDir
  Path dir;

  /**
   * Package prefixes: P for the console panels, A for the installer's wizard actions and loggers.
   */
  static final String P = "com.installshield.pes.event.dialog.console.", A = "com.ibm.db2pm.installer.wizard.";
  /**
   * Each $W(bean.property) takes a property of the query bean groupQuery. OLD = false makes the
   * panels treat the group as new.
   */
  static final String GROUP = "variable SERVICE_GROUP_DEFAULT = $W(groupQuery.defaultGroup)\n"
      + "variable SERVICE_GROUP_ALLOW_LONG_GROUPNAMES = $W(groupQuery.allowLongGroupnames)\n"
      + "variable SERVICE_GROUP_ALL_USERS = $W(groupQuery.allUsers)\n"
      + "variable SERVICE_GROUP_DESC = default text\nvariable SERVICE_GROUP_OPTION_OLD = false\n"
      + "property product.displayName = Demo\naction groupQuery " + A + "actions.ServiceGroupQuery\n";
  static final String CREATE = "panel create " + P + "PanelServiceGroupCreateConsoleImpl ServiceGroupCreate\n";
  static final String SELECT = "panel select " + P + "PanelServiceGroupSelectUsersConsoleImpl ServiceGroupSelectUsers\n";
  static final String LOGGER = "action log " + A + "logger.ServiceGroupLogger\n";
  static final String INVALID = "The group name is not valid.";

  /** Runs wizard in the sub folder sub with -record and -template files there. */
  WizardRun run(String sub, boolean windows, String input, String wizard, String... options) throws Exception {
    // Each call gets its own sub folder, which holds the record and template files and the run's
    // other files.
    Path d = Files.createDirectories(dir.resolve(sub));
    // The four -record and -template entries go first and the caller's options follow, so all has
    // four more slots than options.
    String[] all = new String[options.length + 4];
    System.arraycopy(options, 0, all, 4, options.length);
    all[0] = "-record";
    all[1] = d.resolve("record").toString();
    all[2] = "-template";
    all[3] = d.resolve("template").toString();
    return WizardRun.run(d, windows, input, wizard, all);
  }

  static String file(WizardRun run, String name) throws Exception {
    // Reads a file from the folder the run worked in, such as its record or template file.
    return Files.readString(run.dir.resolve(name));
  }

  static int count(String text, String part) {
    // Pattern.quote makes part literal, and limit -1 keeps trailing empty pieces so a match at the
    // very end still counts. For example, "aXbX" split at X gives three pieces, a count of 2.
    return text.split(Pattern.quote(part), -1).length - 1;
  }

  @Test
  void createPanelTakesTheGroupAndDescriptionAndWritesThem() throws Exception {
    // The empty first line takes the default shown in brackets, and the second line is the
    // description.
    WizardRun run = run("create", false, "\nthe group\n", GROUP + CREATE + LOGGER);
    assertTrue(run.out.contains("Group name [DB2PE]:"), run.out);
    assertTrue(run.log().contains("Group name: DB2PE") && run.log().contains("Description: the group"), run.log());
    String record = file(run, "record");
    assertTrue(record.contains("-V SERVICE_GROUP=\"DB2PE\"") && record.contains("-V SERVICE_GROUP_DESC=\"the group\""), record);
    assertTrue(file(run, "template").contains("-V SERVICE_GROUP=\"DB2PE\""), file(run, "template"));
  }

  @Test
  void createPanelAsksAgainForLongForbiddenOrReservedNames() throws Exception {
    // perfgroup is too long for a short name, bad@x has a forbidden character, and USERS and
    // public are reserved. That gives four rejections before perfgrp is taken; the last empty line
    // answers the description.
    WizardRun run = run("short", false, "perfgroup\nbad@x\nUSERS\npublic\nperfgrp\n\n", GROUP + CREATE + LOGGER);
    assertEquals(4, count(run.out, INVALID), run.out);
    assertTrue(run.log().contains("Group name: perfgrp"), run.log());
    // long names: up to 30 characters, blanks allowed
    String wizard = GROUP + CREATE + LOGGER + "variable SERVICE_GROUP_ALLOW_LONG_GROUPNAMES = true\n";
    // The first name has 31 characters and the second has a semicolon. The third has exactly 30
    // characters, blanks included, and is taken.
    run = run("long", false, "a group name of thirty-one char\nPerf Group with thirty chars;\nPerf Group with thirty chars 1\n\n", wizard);
    assertEquals(2, count(run.out, INVALID), run.out);
    assertTrue(run.log().contains("Group name: Perf Group with thirty chars 1"), run.log());
  }

  @Test
  void groupPanelsWriteNoEntriesWhenAnExistingGroupIsUsed() throws Exception {
    // value type 2 takes the entered name, type 1 the default
    WizardRun run = run("new", false, "mygrp\n\n", GROUP + CREATE);
    assertTrue(file(run, "record").contains("-V SERVICE_GROUP=\"mygrp\""), file(run, "record"));
    assertTrue(file(run, "template").contains("-V SERVICE_GROUP=\"DB2PE\""), file(run, "template"));
    // With OLD = true and -silent, neither panel writes an entry, so both files are empty.
    run = run("old", false, "", GROUP.replace("OLD = false", "OLD = true") + CREATE + SELECT, "-silent");
    assertEquals("", file(run, "record") + file(run, "template"));
  }

  @Test
  void unixPanelTakesAShortNameAndMarksTheGroupAsExisting() throws Exception {
    // my group contains a blank and is rejected once before unixgrp is taken.
    WizardRun run = run("unix", false, "my group\nunixgrp\n", GROUP + "panel unix " + P + "PanelServiceGroupUnixConsoleImpl ServiceGroupUnix\n" + LOGGER);
    assertEquals(1, count(run.out, INVALID), run.out);
    assertTrue(run.log().contains("The existing service group unixgrp is used."), run.log() + run.out);
    // The record file begins with a header naming the dialog ID.
    assertTrue(file(run, "record").startsWith("### Custom Dialog: ServiceGroupUnix") && file(run, "record").contains("-V SERVICE_GROUP=\"unixgrp\""), file(run, "record"));
    assertTrue(file(run, "template").contains("-V SERVICE_GROUP=\"DB2PE\""), file(run, "template"));
  }

  @Test
  void selectUsersPanelStoresTheChosenUsersOfTheQuery() throws Exception {
    // The input 1,3 chooses the first and third of the users the query lists.
    WizardRun run = run("users", true, "1,3\n", GROUP + SELECT + "action show " + A + "logger.PropertyLogger\n"
        + "property show.propertyDisplayName = U\nproperty show.property = |$V(SERVICE_GROUP_ALL_USERS)|$V(SERVICE_GROUP_USERS)|\n");
    // The pipes around both values let the regex take the full user list and the chosen users
    // apart.
    Matcher m = Pattern.compile("U: \\|(.*)\\|(.*)\\|").matcher(run.log());
    assertTrue(m.find(), run.log());
    // The query's users are separated by semicolons, and at least three are needed for the third
    // choice.
    String[] all = m.group(1).split(";");
    assertTrue(run.out.contains("Select the users to add to the service group of Demo.") && all.length >= 3, run.out);
    // Choices 1 and 3 are indexes 0 and 2 of the list.
    assertEquals(all[0] + ";" + all[2], m.group(2));
    assertTrue(file(run, "record").contains("-V SERVICE_GROUP_USERS=\"" + all[0] + ";" + all[2] + "\""), file(run, "record"));
    // The template keeps the whole user list of the query as the default choice.
    assertTrue(file(run, "template").contains("-V SERVICE_GROUP_USERS=\"" + m.group(1) + "\""), file(run, "template"));
  }

  /**
   * The user query's default user and possible users feed the panel through $W, and
   * SvcUsernameLogger logs the chosen user.
   */
  static final String USER = "variable SERVICE_USER_DEFAULT = $W(userQuery.defaultServiceUser)\n"
      + "variable SERVICE_USERS = $W(userQuery.possibleServiceUsers)\naction userQuery " + A + "actions.ServiceUserQueryOnWindows\n"
      + "panel user " + P + "PanelServiceUserConsoleImpl ServiceUser\naction log " + A + "logger.SvcUsernameLogger\n";

  @Test
  void serviceUserPanelTakesTheDefaultOrAnAdministrator() throws Exception {
    Path d = Files.createDirectories(dir.resolve("admin"));
    // In the .reg format the backslash is doubled, so the service account under the Services key
    // reads .\svc, which the query offers as the default user.
    String registry = "Windows Registry Editor Version 5.00\n\n[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\DB2]\n\"ObjectName\"=\".\\\\svc\"\n";
    Files.writeString(d.resolve("registry.reg"), registry);
    // Answer 2 declines the default and 1 picks the first listed user, here .\root.
    WizardRun run = run("admin", true, "2\n1\n", USER);
    assertTrue(run.out.contains("Use the default user .\\svc"), run.out);
    assertTrue(run.log().contains("Service user: .\\root"), run.log());
    assertTrue(file(run, "record").contains("-V SERVICE_USER=\".\\root\""), file(run, "record"));
    assertTrue(file(run, "template").contains("-V SERVICE_USER=\".\\svc\""), file(run, "template"));
    Files.writeString(Files.createDirectories(dir.resolve("default")).resolve("registry.reg"), registry);
    // Empty input keeps the default user.
    run = run("default", true, "\n", USER);
    assertTrue(run.log().contains("Service user: .\\svc"), run.log());
    // no existing user to pick: the default is taken
    run = run("none", true, "2\n", "variable SERVICE_USER_DEFAULT = .\\svc\nvariable SERVICE_USERS =\n" + USER.substring(USER.indexOf("panel")));
    assertTrue(run.log().contains("Service user: .\\svc"), run.log());
  }
}
