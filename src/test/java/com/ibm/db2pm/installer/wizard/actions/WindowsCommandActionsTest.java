/*
 * Runs small wizard definitions through WizardRun, each starting one of the command beans against
 * shell scripts placed in the temp folder. The tests check what the scripts received, the log
 * lines, the console output and the registry file the run leaves. Each script writes its arguments
 * to a file in dir, so the test can compare the exact argument list the bean built. The exit codes
 * the scripts choose show up in the log. The password validator test also swaps System.err and the
 * CODEROOT system property, and restores both in a finally block because they are shared by the
 * whole JVM.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The beans that run a program or switch forceguest, and their failure paths. */
class WindowsCommandActionsTest {

  /**
   * JUnit gives each test a fresh folder. It is the working folder of every WizardRun here and
   * holds the scripts, the argument files and registry.reg.
   */
  @TempDir
  Path dir;

  /**
   * Package prefix of the beans, joined with a class name to give the fully qualified names used
   * in the wizard definitions.
   */
  static final String A = "com.ibm.db2pm.installer.wizard.actions.";
  /**
   * Header of the Lsa key. It seeds registry.reg and also locates the forceguest value under that
   * key in the registry a run saves.
   */
  static final String LSA = "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Lsa]\n";

  /** An executable shell script at path. */
  static Path script(Path path, String body) throws Exception {
    // Parents are created first so that scripts can sit at nested paths such as inst/bin/peconfig
    // or code/beans/lib/password.exe.
    Files.createDirectories(path.getParent());
    // The shebang line lets the process launcher start the file directly as a shell script.
    Files.writeString(path, "#!/bin/sh\n" + body + "\n");
    // Without the execute bit, starting the file from a bean would fail.
    path.toFile().setExecutable(true);
    return path;
  }

  @Test
  void launchConfigRunsPeconfigAndLogsItsReturnCode() throws Exception {
    // the bean calls <startup directory>\<first word of the call> with the other words as arguments:
    // here the file "my d\peconfig" in dir, a name with a blank
    Path args = dir.resolve("args.txt");
    // printf writes each argument followed by |, so the file shows exactly how the call was split.
    // The exit code 3 is what the log must report as peconfig's return code.
    script(dir.resolve("my d\\peconfig"), "printf '%s|' \"$@\" > " + args + "\nexit 3");
    // The startup directory is resolved first, so $V(DIR) becomes dir and the directory is dir +
    // "/my d". The call text then splits at blanks into the program and three arguments.
    WizardRun run = WizardRun.run(dir, true, "", "action pe " + A + "LaunchConfigGUIonWindows\n"
        + "property pe.peConfigStartupDirectory = $V(DIR)/my d\nproperty pe.peConfigCall = peconfig -gui -x 1\nvariable DIR = " + dir + "\n");
    // The logged call is the resolved directory, a backslash and the whole call text, arguments
    // included.
    assertTrue(run.log().contains("# peConfig Call: " + dir + "/my d\\peconfig -gui -x 1\n"), run.log());
    // Three arguments, each ending in |. The call's first word, peconfig, is not among them.
    assertEquals("-gui|-x|1|", Files.readString(args));
    assertTrue(run.log().contains("# Return code of peconfig: 3\n"), run.log());
  }

  @Test
  void serviceCreateRunsInstallThenDescriptionAndLogsBothCodes() throws Exception {
    Path args = dir.resolve("args.txt");
    // Appending with >> keeps both calls in one file, one line each. The script exits 5 when its
    // first argument is -d and 4 otherwise, so the two logged return codes tell the calls apart.
    script(dir.resolve("bin\\pesvc"), "printf '%s|' \"$@\" >> " + args + "\necho >> " + args + "\n[ \"$1\" = -d ] && exit 5\nexit 4");
    WizardRun run = WizardRun.run(dir, true, "", serviceCreate(dir.resolve("bin")));
    // The first line is the install call (-i) with the properties in a fixed order. The startup
    // directory follows the Java executable, startup behaviour TRUE becomes AUTO, and $V(INSTANCE)
    // is resolved. The second line is the description call (-d), whose quoted text is built from
    // the instance name.
    assertEquals("-i|PESrv|PE Server|java.exe|" + dir + "/bin|peuser|secret|DB2|AUTO|-cp|a.jar;b.jar|pegrp|64|-Xms32MB|"
        + "-Dinst=DB2|-Dhome=h|-Dddl=d|pe.Main|\n-d|PESrv|\"Monitoring server for the DB2 instance DB2\"|\n", Files.readString(args));
    assertTrue(run.log().contains("# Return code of pesvc : 4\n"), run.log());
    assertTrue(run.log().contains("# Return code of pesvc : 5\n"), run.log());
    // The password is passed to pesvc as an argument, but it must not appear anywhere in the log.
    assertFalse(run.log().contains("secret"), run.log());
  }

  /** The service create bean with all its properties, run from the startup directory bin. */
  static String serviceCreate(Path bin) {
    // Setting INSTANCE as a variable and referring to it with $V checks that property values are
    // resolved before being passed to the program.
    return "variable INSTANCE = DB2\naction svc " + A + "ServiceCreateWindowsService\n"
        + "property svc.serviceStartupDirectory = " + bin + "\nproperty svc.serviceCreateExecutable = pesvc\n"
        + "property svc.serviceInternalName = PESrv\nproperty svc.serviceDisplayName = PE Server\n"
        + "property svc.serviceJavaExecutable = java.exe\nproperty svc.serviceUserName = peuser\n"
        + "property svc.serviceUserPassword = secret\nproperty svc.serviceDB2Instance = $V(INSTANCE)\n"
        + "property svc.serviceStartupBehaviour = TRUE\nproperty svc.serviceClassPath = a.jar;b.jar\n"
        + "property svc.serviceServerVariableGroup = pegrp\nproperty svc.serviceServerVariableWordWidth = 64\n"
        + "property svc.serviceServerVariableDB2Instance = -Dinst=DB2\nproperty svc.serviceServerVariableHomeDirectory = -Dhome=h\n"
        + "property svc.serviceServerVariableDdlDirectory = -Dddl=d\nproperty svc.serviceServerMainClass = pe.Main\n";
  }

  /**
   * Wizard lines for the unconfiguration question. The bean looks for peconfig under the bin
   * folder of the given install location.
   */
  static String unconfigure(Path inst) {
    return "property product.installLocation = " + inst + "\naction unconfig " + A + "UnconfigurationQuestion\n";
  }

  /**
   * The 60-second limit turns a blocked command into a test failure instead of a stalled build.
   */
  @Test
  @Timeout(60)
  void unconfigurationRunsPeconfigDeinstallAfterYes() throws Exception {
    Path inst = dir.resolve("inst");
    // much output first: a pipe that nobody reads would stop the command
    script(inst.resolve("bin/peconfig"), "head -c 1000000 /dev/zero\necho \"$@\" > " + dir.resolve("called"));
    // The flag is false and the console input answers yes to the question. The -uninstall option
    // is passed as in the other uninstall runs.
    WizardRun run = WizardRun.run(dir, false, "yes\n", unconfigure(inst), "-uninstall");
    assertTrue(run.out.contains("remove the configuration"), run.out);
    // The script received only -deinstall. It got there only after writing all its output, so that
    // output was consumed.
    assertEquals("-deinstall\n", Files.readString(dir.resolve("called")));
    // The script's last command succeeds, so no failure message is shown.
    assertFalse(run.out.contains("did not complete"), run.out);
  }

  @Test
  void unconfigurationDefaultNoRunsNothingAndAFailingPeconfigIsShown() throws Exception {
    Path inst = dir.resolve("inst");
    script(inst.resolve("bin/peconfig"), "touch " + dir.resolve("called") + "\nexit 1");
    // An empty answer takes the default, which must be no. The script never runs, so the file
    // called is not created.
    WizardRun.run(dir, false, "\n", unconfigure(inst), "-uninstall");
    assertFalse(Files.exists(dir.resolve("called")));
    // Answer 1 makes the bean run peconfig. The script exits 1, so the console names the command
    // as not completed successfully.
    WizardRun run = WizardRun.run(dir, false, "1\n", unconfigure(inst), "-uninstall");
    assertTrue(Files.exists(dir.resolve("called")));
    assertTrue(run.out.contains("The command " + inst + "/bin/peconfig did not complete successfully."), run.out);
  }

  @Test
  void programsThatCannotStartAreLoggedOrShown() throws Exception {
    // This folder is never created, so every program the three beans try to start under it fails
    // to start.
    Path missing = dir.resolve("missing");
    WizardRun run = WizardRun.run(dir, true, "yes\n", "action pe " + A + "LaunchConfigGUIonWindows\n"
        + "property pe.peConfigStartupDirectory = " + missing + "\nproperty pe.peConfigCall = peconfig\n"
        + serviceCreate(missing) + unconfigure(missing));
    // The launch bean logs the IOException from starting the program. The path is the missing
    // directory joined with peconfig by a backslash.
    assertTrue(run.log().contains("java.io.IOException: Cannot run program \"" + missing + "\\peconfig\""), run.log());
    // The service bean logs a message containing this text, and logs no return code because pesvc
    // never ran.
    assertTrue(run.log().contains("register windows service"), run.log());
    assertFalse(run.log().contains("Return code of pesvc"), run.log());
    // With the flag set to true, the unconfiguration bean starts bin/peconfig.bat rather than
    // bin/peconfig, and shows the failure on the console.
    assertTrue(run.out.contains("The command " + missing + "/bin/peconfig.bat did not complete successfully."), run.out);
  }

  @Test
  void passwordValidatorPacksPasswordExeSavesForceguestAndTheFinishRestoresIt() throws Exception {
    // Seeds the registry with forceguest set to 1, so the validator has a value to read and save
    // before switching it off.
    Files.writeString(dir.resolve("registry.reg"), "Windows Registry Editor Version 5.00\n\n" + LSA + "\"forceguest\"=dword:00000001\n");
    // An empty executable at code/beans/lib/password.exe, which the validator finds through
    // CODEROOT, set below.
    script(dir.resolve("code/beans/lib/password.exe"), "");
    // The current CODEROOT and System.err are kept so the finally block can put them back after
    // the runs.
    String codeRoot = System.getProperty("CODEROOT");
    PrintStream err = System.err;
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    WizardRun run;
    try {
      // Captures the validator's error output so the message about the executable can be checked.
      System.setErr(new PrintStream(errors, true));
      System.setProperty("CODEROOT", dir.resolve("code").toString());
      // PropertyLogger logs the variable forceguest, which shows the value the validator read from
      // the registry.
      run = WizardRun.run(dir, true, "", "action pv " + A + "PasswordValidator\n"
          + "action show com.ibm.db2pm.installer.wizard.logger.PropertyLogger\n"
          + "property show.property = $V(forceguest)\nproperty show.propertyDisplayName = forceguest\n");
      // The second run works in dir/code and finds no executable at the packed path.
      Files.delete(dir.resolve("code/beans/lib/password.exe"));
      WizardRun.run(dir.resolve("code"), true, "", "action pv " + A + "PasswordValidator\n");
    } finally {
      System.setErr(err);
      // A property that was unset before must be cleared, because System.setProperty does not
      // accept a null value.
      if (codeRoot == null)
        System.clearProperty("CODEROOT");
      else
        System.setProperty("CODEROOT", codeRoot);
    }
    // The captured error output must start with this message naming the executable's path.
    assertTrue(errors.toString().startsWith("err: " + A + "PasswordValidator: Password validation executable at path:"
        + dir + "/code/beans/lib/password.exe is invalid.\n"), errors.toString());
    // The two runs together produce exactly two lines of error output.
    assertEquals(2, errors.toString().split("\n").length, errors.toString());
    // The value read from the registry before the switch.
    assertTrue(run.log().contains("# forceguest: 1\n"), run.log());
    // The validator wrote forceguest 0 under the Lsa key.
    assertTrue(run.registry().contains(LSA + "\"forceguest\"=dword:00000000\n"), run.registry());
    // The finish bean gets the saved value 1 through the variable forceguest and writes it back
    // under Lsa.
    run = WizardRun.run(dir, true, "", "variable forceguest = 1\naction finish " + A + "PasswordValidatorRegFinish\n");
    assertTrue(run.registry().contains(LSA + "\"forceguest\"=dword:00000001\n"), run.registry());
  }
}
