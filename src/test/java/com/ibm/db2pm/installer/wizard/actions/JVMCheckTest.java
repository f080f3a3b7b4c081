/*
 * Builds zip archives holding jre/bin/java, with a .chk file holding the entry's CRC32 when asked.
 * JVMCheck then runs through WizardRun with those archives as the 32- and 64-bit sources for the
 * three Linux platform names. Console input answers the prompt for another archive. The tests
 * check the exit code, the console and the log: a matching checksum selects the bundled runtime
 * under inst/java142, a missing or mismatching archive prompts, 1000 ends the run when no valid
 * file is given, and FIXPACK = true uses the installed runtime.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.WizardRun;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The bundled JVM archive checked against its packed .chk, the chooser, the fix pack; print(PrintStream). */
class JVMCheckTest {

  @TempDir
  Path dir;

  /** The bean as the runner sets it up, printing itself after it ran (print needs the runner's services). */
  public static class Printing extends JVMCheck {
    @Override
    public void customExecute(WizardBeanEvent event) throws ServiceException {
      // The check runs before print, so the printed values are the ones this run set.
      super.customExecute(event);
      print(System.out);
    }
  }

  /** A zip in dir with jre/bin/java holding content; with its .chk (the entry's CRC as BigInteger bytes) when chk. */
  Path archive(String name, String content, boolean chk) throws Exception {
    Path zip = dir.resolve(name);
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("jre/bin/java"));
      // The entry holds exactly content's bytes, and the .chk below is computed from the same
      // bytes, so the two agree until the archive is written again.
      out.write(content.getBytes());
    }
    if (chk) {
      CRC32 crc = new CRC32();
      crc.update(content.getBytes());
      // BigInteger.toByteArray gives the shortest big-endian two's-complement bytes of the
      // unsigned CRC; a CRC with its top bit set gets a leading zero byte.
      Files.write(dir.resolve(name + ".chk"), BigInteger.valueOf(crc.getValue()).toByteArray());
    }
    return zip;
  }

  /** Runs the check (bean class) for the Linux sources source32/source64 with the given variables. */
  WizardRun run(String bean, String source32, String source64, String variables, String input) throws Exception {
    String wizard = "variable FIXPACK = false\nvariable SYSTEM_BITWIDTH = 32\n" + variables
        + "property product.installLocation = " + dir.resolve("inst") + "\n"
        + "action jvm " + bean + "\nproperty jvm.locationOfChecksumFiles = /\n";
    // Each of Linux, PLinux and ZLinux gets the same two sources, so whichever of these names the
    // check uses, it reads source32 and source64.
    for (String os : new String[] { "Linux", "PLinux", "ZLinux" })
      wizard += "property jvm.sourceFor" + os + "32 = " + source32 + "\nproperty jvm.sourceFor" + os + "64 = " + source64 + "\n";
    return WizardRun.run(dir, false, input, wizard);
  }

  @Test
  void bundledArchiveMatchingItsChecksumIsUsedAndPrinted() throws Exception {
    Path zip = archive("jre.zip", "java 32", true), zip64 = archive("jre64.zip", "java 64", true);
    // SYSTEM_BITWIDTH = 64 comes in through variables, and the printout then shows the 64-bit
    // location as the 32-bit one with _64 appended.
    WizardRun run = run(Printing.class.getName(), zip.toString(), zip64.toString(), "variable SYSTEM_BITWIDTH = 64\n", "");
    assertEquals(0, run.code, run.out);
    // A matching checksum raises no prompt about the archive.
    assertFalse(run.out.contains("archive"), run.out);
    String java = dir.resolve("inst/java142").toString();
    assertTrue(run.log().contains("# The bundled Java runtime is used.\n# \n# Location: " + java + "\n# Source archive: " + zip + "\n"), run.log());
    assertTrue(run.out.contains("JRE Install Type:           bundled\nJRE Install Location:       " + java
        + "\nJRE 64bit Install Location: " + java + "_64\nJRE Source File:            " + zip
        + "\nJRE 64bit Source File:      " + zip64 + "\n"), run.out);
    assertTrue(run.out.contains("Default JRE Location: " + java + "\n"), run.out);
    assertTrue(run.out.contains("Verify Installed JRE: false\n"), run.out);
  }

  @Test
  void checksumMismatchAsksForAnotherFileThatMustMatchTheSourceChecksum() throws Exception {
    Path zip = archive("jre.zip", "java 32", true);
    // The copy keeps the content "java 32", so its CRC equals the one in jre.zip.chk. The next
    // line rewrites jre.zip with other content and leaves that .chk unchanged.
    Path copy = Files.copy(zip, dir.resolve("copy.zip"));
    archive("jre.zip", "tampered", false);
    // The input gives the copy's path at the prompt, then an empty line.
    WizardRun run = run(JVMCheck.class.getName(), zip.toString(), "", "", copy + "\n\n");
    assertEquals(0, run.code, run.out);
    assertTrue(run.out.contains("The Java runtime archive jre.zip is not valid."), run.out);
    assertTrue(run.log().contains("# Source archive: " + copy + "\n"), run.log());
  }

  @Test
  void missingOrInvalidArchiveAndCancelExits1000() throws Exception {
    Path zip = archive("jre.zip", "java 32", true);
    Path other = archive("other.zip", "other", false);
    // Deleting jre.zip leaves jre.zip.chk, so the check first reports the archive missing.
    // other.zip holds "other", whose CRC does not match that checksum, so it is rejected too.
    Files.delete(zip);
    WizardRun run = run(JVMCheck.class.getName(), zip.toString(), "", "", other + "\n\n");
    // No valid archive is given before the empty line, so the run ends with 1000 and logs no
    // bundled runtime.
    assertEquals(1000, run.code, run.out);
    assertTrue(run.out.contains("The Java runtime archive " + zip + " was not found."), run.out);
    assertTrue(run.out.contains("The Java runtime archive other.zip is not valid."), run.out);
    assertFalse(run.log().contains("bundled"), run.log());
  }

  @Test
  void fixPackUsesTheInstalledJVM() throws Exception {
    Path zip = archive("jre.zip", "java 32", true);
    // FIXPACK = true makes the check take the runtime already in inst/java142 rather than a
    // bundled archive.
    WizardRun run = run(JVMCheck.class.getName(), zip.toString(), "", "variable FIXPACK = true\n", "");
    assertTrue(run.log().contains("# The installed Java runtime in " + dir.resolve("inst/java142") + " is used.\n"), run.log());
    assertFalse(run.log().contains("bundled"), run.log());
  }
}
