/*
 * Checks AdminCheck in-process as the current user, and in a child JVM whose PATH starts with a
 * uname script that prints a chosen platform. The child can run as nobody through runuser, so the
 * tests need root. main prints the output, the exit code and the log as one string, which the
 * parent searches. WIZARD logs SYSTEM_BITWIDTH after the check, so a missing line shows that the
 * wizard stopped.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The bit width on 64-bit Linux and the administrator check (exit 1003). */
class AdminCheckTest {

  /**
   * The folder for the wizard files, the uname script and the copied classes.
   */
  @TempDir
  Path dir;

  /**
   * The PropertyLogger runs after AdminCheck, so it only logs SYSTEM_BITWIDTH when the check let
   * the wizard go on.
   */
  static final String WIZARD = "property product.displayName = Prod\n"
      + "action admin com.ibm.db2pm.installer.wizard.actions.AdminCheck\n"
      + "action show com.ibm.db2pm.installer.wizard.logger.PropertyLogger\n"
      + "property show.property = $V(SYSTEM_BITWIDTH)\nproperty show.propertyDisplayName = SYSTEM_BITWIDTH\n";

  /** Runs WIZARD in dir through WizardRun; used in a child JVM, where uid and PATH can differ. */
  public static void main(String[] args) throws Exception {
    // args[0] is the folder that child passes.
    WizardRun run = WizardRun.run(Path.of(args[0]), false, "", WIZARD);
    System.out.println(run.out + "\ncode=" + run.code + "\n" + run.log());
  }

  /** The output of main in a child JVM with a uname on PATH that prints platform, as nobody or as root. */
  String child(String platform, boolean nobody) throws Exception {
    Path bin = Files.createDirectories(dir.resolve("bin"));
    // The script prints the given platform whatever arguments it gets.
    Files.writeString(bin.resolve("uname"), "#!/bin/sh\necho " + platform + "\n");
    // Executable for all users, so nobody can run it.
    bin.resolve("uname").toFile().setExecutable(true, false);
    // nobody has to write the wizard, log and registry files into this folder.
    Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxrwxrwx"));
    List<String> cmd = new ArrayList<>();
    if (nobody)
      cmd.addAll(List.of("runuser", "-u", "nobody", "--"));
    // the classes are copied into dir, which nobody can read wherever the checkout is
    Path cp = dir.resolve("classes");
    // The main and test classes may come from different output folders; "/." copies each folder's
    // contents into one classpath folder.
    for (Class<?> c : new Class<?>[] { AdminCheck.class, AdminCheckTest.class })
      new ProcessBuilder("cp", "-r", new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()) + "/.", cp.toString())
          .start().waitFor();
    // The child uses the same Java as the test JVM.
    cmd.addAll(List.of(System.getProperty("java.home") + "/bin/java", "-cp", cp.toString(), AdminCheckTest.class.getName(), dir.toString()));
    ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true);
    // bin comes first on PATH, so the script shadows the real uname.
    builder.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
    Process process = builder.start();
    // Reading all output before waitFor keeps the child from blocking on a full pipe.
    String out = new String(process.getInputStream().readAllBytes());
    process.waitFor();
    return out;
  }

  @Test
  void adminGoesOnAndTakesTheBitWidthFromUname() throws Exception {
    Process uname = new ProcessBuilder("uname", "-p").start();
    String platform = new String(uname.getInputStream().readAllBytes()).trim();
    WizardRun run = WizardRun.run(dir, false, "", WIZARD);
    assertEquals(0, run.code);
    assertTrue(run.out.contains("Linux system platform is: " + platform), run.out);
    assertFalse(run.out.contains("administrator"), run.out);
    // Only x86_64 sets the bit width to 64; otherwise the variable stays undefined and the logger
    // prints the resolver's message.
    assertTrue(run.log().contains(platform.equals("x86_64") ? "SYSTEM_BITWIDTH: 64"
        : "SYSTEM_BITWIDTH: [Variable \"SYSTEM_BITWIDTH\" is not defined]"), run.log());
  }

  @Test
  void x86_64SetsBitWidth64() throws Exception {
    String out = child("x86_64", false);
    assertTrue(out.contains("code=0") && out.contains("SYSTEM_BITWIDTH: 64"), out);
  }

  @Test
  void notAdminShowsErrAdminAndExits1003() throws Exception {
    String out = child("x86_64", true);
    assertTrue(out.contains("code=1003"), out);
    assertTrue(out.contains("You need administrator rights to install Prod."), out);
    // No bit width line shows that the wizard stopped right after the check.
    assertFalse(out.contains("SYSTEM_BITWIDTH:"), out);
  }
}
