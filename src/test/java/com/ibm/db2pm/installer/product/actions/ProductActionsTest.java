/*
 * Tests the product actions by writing small wizard scripts and running them in-process through
 * WizardRun, with the JUnit temp directory as the folder for the log, the registry file and the
 * install location. Each test builds the wizard text from PKG, inst() and files made by the
 * helpers, runs it, and then checks permissions, extracted files, captured output, the log or the
 * registry file. Several tests run the same wizard again with "-uninstall" to check that the
 * install is removed. The registry tests start from the DB2 registry that StartupCreatorsTest.db2
 * writes. The permission helpers need a file system with POSIX attributes.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.WizardRun;
import com.installshield.wizard.service.file.FileService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** FileAttributeSetter, JVMInstaller, PEConfiguration, the licence and the registry update. */
class ProductActionsTest {

  /**
   * Declares a product action with the id "a", so that the later "property a.…" lines configure
   * it; each test appends the simple class name directly after the trailing dot.
   */
  private static final String PKG = "productaction a com.ibm.db2pm.installer.product.actions.";

  /**
   * A fresh directory for each test; WizardRun writes test.wizard, log.txt and registry.reg here,
   * and inst() puts the install location under it.
   */
  @TempDir
  Path dir;

  /**
   * Gives the nine-character form, for example "rwxr-xr-x", that the assertions compare against.
   */
  private static String perms(Path p) throws Exception {
    return PosixFilePermissions.toString(Files.getPosixFilePermissions(p));
  }

  /**
   * Sets the same mode on every path; tests start from "rwx------" so that a changed group or
   * other bit can only come from the action.
   */
  private static void chmod(String perms, Path... paths) throws Exception {
    for (Path p : paths)
      Files.setPosixFilePermissions(p, PosixFilePermissions.fromString(perms));
  }

  /**
   * Writes an archive with a "jre/" directory entry and one file "jre/bin/java" of exactly size
   * bytes; seed 1 makes the bytes repeatable, and random data barely compresses, so the archive is
   * about size bytes.
   */
  private Path zip(String name, int size) throws Exception {
    Path file = dir.resolve(name);
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
      out.putNextEntry(new ZipEntry("jre/"));
      out.putNextEntry(new ZipEntry("jre/bin/java"));
      byte[] data = new byte[size];
      new Random(1).nextBytes(data);
      out.write(data);
    }
    return file;
  }

  /**
   * Relative action locations such as "java" end up under dir/inst, as the expected paths
   * inst/java and inst/java_64 show.
   */
  private String inst() {
    return "property product.installLocation = " + dir.resolve("inst") + "\n";
  }

  @Test
  void fileAttributeSetterSetsConfiguredPermissionsOnDirectoryAndContents() throws Exception {
    // Three levels, all starting at rwx------, so the test can tell apart the named directory, a
    // subdirectory and a plain file inside it.
    Path d = dir.resolve("d"), sub = d.resolve("sub"), file = sub.resolve("f.txt");
    Files.createDirectories(sub);
    Files.createFile(file);
    chmod("rwx------", d, sub, file);
    // Taken before the run so that the last assertion can show that the parent was left alone when
    // includeParentDirectories is false.
    String parent = perms(dir);
    WizardRun run = WizardRun.run(dir, false, "", "variable DIR = " + d + "\n" + PKG + "FileAttributeSetter\n"
        + "property a.directories = $V(DIR)\nproperty a.includeParentDirectories = false\n"
        + "property a.groupWriteable = true\nproperty a.worldReadable = false\n");
    // The captured output is the failure message, so a non-zero exit code shows what the wizard
    // printed.
    assertEquals(0, run.code, run.out);
    // recursive is not set, yet the subdirectory and the file change too; groupWriteable true and
    // worldReadable false give rwxrwx--x on all three.
    for (Path p : List.of(d, sub, file))
      assertEquals("rwxrwx--x", perms(p), p.toString());
    assertEquals(parent, perms(dir));
  }

  @Test
  void fileAttributeSetterIncludesParentsButNotContentsWhenNotRecursive() throws Exception {
    // a relative path, so that the walk up the parents ends inside target and never touches /tmp
    Path top = Files.createTempDirectory(Path.of("target"), "fas"), d = top.resolve("a/d"), child = d.resolve("c");
    // top is not under the JUnit temp directory, so the finally block has to remove it.
    try {
      Files.createDirectories(child);
      chmod("rwx------", top, top.resolve("a"), d, child);
      // With recursive false, d and the parents above it up to top become rwxr-xr-x, while the
      // child directory keeps rwx------.
      WizardRun.run(dir, false, "", PKG + "FileAttributeSetter\nproperty a.directories = " + d + "\nproperty a.recursive = false\n");
      for (Path p : List.of(d, top.resolve("a"), top))
        assertEquals("rwxr-xr-x", perms(p), p.toString());
      assertEquals("rwx------", perms(child));
    } finally {
      // Reverse order puts each path before its parent, so every directory is already empty when
      // it is deleted.
      try (Stream<Path> all = Files.walk(top)) {
        all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    }
  }

  @Test
  void jvmInstallerExtractsWithPermissionsAndProgressAndUninstallRemovesIt() throws Exception {
    // The two archives differ in size (3 and 5 bytes), so the size of the extracted java file
    // shows which archive was used.
    String wizard = "variable SYSTEM_BITWIDTH = 32\nvariable JRE_SOURCE = " + zip("jre.zip", 3) + "\n" + inst() + PKG
        + "JVMInstaller\nproperty a.installLocation = java\nproperty a.sourceFile = $V(JRE_SOURCE)\n"
        + "property a.sourceFile64 = " + zip("jre64.zip", 5) + "\n";
    WizardRun run = WizardRun.run(dir, false, "", wizard);
    Path java = dir.resolve("inst/java/jre/bin/java");
    // 3 bytes shows that at bit width 32 the first archive was extracted.
    assertEquals(3, Files.size(java));
    assertEquals("rwxr-xr-x", perms(java));
    assertEquals("rwxr-xr-x", perms(java.getParent()));
    // Progress lines carry the extracted path after "]   ", the end of the percentage marker.
    assertTrue(run.out.contains("]   " + java), run.out);
    assertTrue(run.log().contains("The Java runtime was installed in " + dir.resolve("inst/java") + "."), run.log());
    // At 32 bits the 64-bit archive is not installed.
    assertFalse(Files.exists(dir.resolve("inst/java_64")));

    // Changing the SYSTEM_BITWIDTH line to 64 makes the second run also extract the 5-byte archive
    // into inst/java_64.
    run = WizardRun.run(dir, false, "", wizard.replace("= 32", "= 64"));
    assertEquals(5, Files.size(dir.resolve("inst/java_64/jre/bin/java")));
    // the entries of both archives add up: the percentages rise and end at 100
    List<Integer> percents = Pattern.compile("\\[(\\d+)%]").matcher(run.out).results()
        .map(m -> Integer.valueOf(m.group(1))).collect(Collectors.toList());
    // The list equals its sorted copy only if the percentages never go down.
    assertEquals(percents.stream().sorted().collect(Collectors.toList()), percents);
    assertEquals(100, percents.get(percents.size() - 1));

    // Uninstall with the 32-bit wizard still removes both java and java_64.
    WizardRun.run(dir, false, "", wizard, "-uninstall");
    assertFalse(Files.exists(dir.resolve("inst/java")));
    assertFalse(Files.exists(dir.resolve("inst/java_64")));
  }

  @Test
  void jvmInstallerOn64BitAddsSecondArchiveToDirectoryBytesAndTime() throws Exception {
    // two archives of 0.67 MB: required 1.3 MB uncompressed; time 5 per whole MB of archive = 5
    // (6 if the megabytes were not cut off, 0 without the 64 bit archive)
    WizardRun run = WizardRun.run(dir, false, "", "variable SYSTEM_BITWIDTH = 64\nvariable JRE_SOURCE = "
        + zip("a.zip", 700_000) + "\nvariable JRE_SOURCE_64 = " + zip("b.zip", 700_000) + "\n" + inst()
        + "bean PreInstallSummary\naction sum com.ibm.db2pm.installer.wizard.logger.DefaultWizardLogger\n"
        + "action show com.ibm.db2pm.installer.wizard.logger.PropertyLogger\nproperty show.property = $W(a.estimatedTimeToInstall)\n"
        + "property show.propertyDisplayName = TIME\n" + PKG + "JVMInstaller\nproperty a.installLocation = java\n"
        + "property a.sourceFile = $V(JRE_SOURCE)\nproperty a.sourceFile64 = $V(JRE_SOURCE_64)\n");
    // 2 × 700,000 = 1,400,000 uncompressed bytes, and 1,400,000 / 1,048,576 ≈ 1.34, shown as 1.3
    // MB; the summary bean's logger writes this line.
    assertTrue(run.log().contains("Required disk space: 1.3 MB"), run.log());
    // The PropertyLogger prints the action's estimatedTimeToInstall under the name TIME.
    assertTrue(run.log().contains("TIME: 5"), run.log());
    // Both archives are extracted at bit width 64, each to its own folder.
    assertEquals(700_000, Files.size(dir.resolve("inst/java/jre/bin/java")));
    assertEquals(700_000, Files.size(dir.resolve("inst/java_64/jre/bin/java")));
  }

  @Test
  void peConfigurationWritesTimeZoneBatchFileOnWindows() throws Exception {
    // With os.name set to Windows, the classpath mixes ";" and "," separators, and the expected
    // batch line joins all three entries with ";".
    WizardRun run = WizardRun.run(dir, true, "", "variable JRE_LOCATION = " + dir.resolve("jre")
        + "\nvariable CURRENT_CLASSPATH = C:\\pe\\a.jar;C:\\pe\\b.jar,lib/c.jar\nvariable USER = db2inst1\n" + inst() + PKG
        + "PEConfiguration\nproperty a.peTimeZoneFileName = petz\nproperty a.instanceUser = $V(USER)\nproperty a.homeDir = "
        + dir.resolve("home") + "\n");
    String bin = dir.resolve("inst/bin").toString();
    // The first line is the first two characters of the bin path, which on Windows is the drive
    // letter and colon that switch drives before cd; java.exe is looked for under
    // JRE_LOCATION/jre/bin.
    assertEquals(List.of(bin.substring(0, 2), "cd \"" + bin + "\"", "\"" + dir.resolve("jre/jre/bin/java.exe")
        + "\" -cp C:\\pe\\a.jar;C:\\pe\\b.jar;lib/c.jar com.ibm.db2pm.server.config.PETimeZones", "exit"),
        Files.readAllLines(dir.resolve("inst/bin/petz.bat")));
    // homeDir did not exist before the run, so the action creates it.
    assertTrue(Files.isDirectory(dir.resolve("home")));
    assertTrue(run.log().contains("instance user db2inst1"), run.log());
    // The logged path joins bin and the file name with "/".
    assertTrue(run.log().contains("Content of the batch file " + bin + "/petz.bat"), run.log());
  }

  @Test
  void timeZoneFileListsEveryZoneWithSignedOffset() throws Exception {
    // No runner supplies services here, so the anonymous subclass hands createTimeZoneFile a
    // FileService directly.
    new PEConfiguration() {
      public FileService getFileService() {
        return new FileService();
      }
    }.createTimeZoneFile(dir.toString());
    Path file = dir.resolve("petimezones.txt");
    List<String> lines = Files.readAllLines(file);
    // One line for each ID that TimeZone knows.
    assertEquals(TimeZone.getAvailableIDs().length, lines.size());
    // Lines are numbered from 1, right-aligned in four characters.
    assertTrue(lines.get(0).startsWith("   1 (GMT"), lines.get(0));
    // Offsets are hours:minutes without zero padding, so +5:30 and -3:30 as shown, and UTC gives
    // "+0:0"; padding after the parenthesis aligns the names, and the ID ends the line in
    // brackets.
    assertTrue(lines.stream().anyMatch(l -> l.contains(" (GMT+5:30)  ") && l.endsWith(" [Asia/Kolkata]")));
    assertTrue(lines.stream().anyMatch(l -> l.contains(" (GMT-3:30)  ") && l.endsWith(" [America/St_Johns]")));
    assertTrue(lines.stream().anyMatch(l -> l.contains(" (GMT+0:0)   ") && l.endsWith(" [UTC]")));
    // The created file is given rwxr-xr-x.
    assertEquals("rwxr-xr-x", perms(file));
  }

  @Test
  void licenceWithoutNodelockFailsWith601SkipsRestAndUninstallRemovesScript() throws Exception {
    // The licence script only touches maker-ran, so the test can see that it ran and that it
    // produced no nodelock file.
    Path maker = Files.createDirectories(dir.resolve("inst/bin")).resolve("db2pelic");
    Files.writeString(maker, "#!/bin/sh\ntouch " + dir.resolve("maker-ran") + "\n");
    chmod("rwxr-xr-x", maker);
    // Mode 2 of DefaultProductLogger writes "Installation of the files finished."; its absence
    // shows that the failure stopped the later actions.
    String wizard = inst() + PKG + "ServerCreateTryAndBuyLicense\n"
        + "productaction end com.ibm.db2pm.installer.product.logger.DefaultProductLogger\nproperty end.mode = 2\n";
    // WizardRun captures only standard output, so standard error is swapped here to catch the
    // (601) message and restored in finally.
    PrintStream err = System.err;
    OutputStream buffer = new ByteArrayOutputStream();
    WizardRun run;
    try {
      System.setErr(new PrintStream(buffer, true));
      // The post-install summary logger writes the overall result, "The installation failed.", to
      // the log.
      run = WizardRun.run(dir, false, "", wizard + "bean PostInstallSummary\naction post com.ibm.db2pm.installer.wizard.logger.DefaultWizardLogger\n");
    } finally {
      System.setErr(err);
    }
    assertTrue(buffer.toString().contains("(601)"), buffer.toString());
    assertTrue(Files.exists(dir.resolve("maker-ran")));
    assertFalse(Files.exists(dir.resolve("inst/bin/nodelock")));
    assertTrue(run.log().contains("The installation failed."), run.log());
    assertFalse(run.log().contains("Installation of the files finished."), run.log());
    // The generated db2pelic.sh calls the licence script by its full path on a line of its own.
    assertTrue(Files.readString(dir.resolve("inst/bin/db2pelic.sh")).contains("\n" + maker + "\n"));

    // Uninstall with the same wizard deletes the generated db2pelic.sh.
    WizardRun.run(dir, false, "", wizard, "-uninstall");
    assertFalse(Files.exists(dir.resolve("inst/bin/db2pelic.sh")));
  }

  /**
   * db2(dir) writes registry.reg with the DB2 keys and adds the requirements check; the extra text
   * in more comes after the registry update action.
   */
  private String registry(String more) throws Exception {
    return StartupCreatorsTest.db2(dir) + "variable SERVICE_USER = pmuser\nvariable SERVICE_GROUP = DB2PE\n"
        + "property product.version = 3.1\nproperty product.uid = ABC-123\n" + PKG + "ServerRegistryUpdateOnWindows\n" + more;
  }

  /**
   * No closing bracket, so tests append "\\3.1]" or "\\CurrentVersion]"; "Test Product" is the
   * display name that db2 sets.
   */
  private static final String KEY = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Test Product";

  @Test
  void registryUpdateWritesProductKeysAndValues() throws Exception {
    WizardRun run = WizardRun.run(dir, true, "", registry(""));
    assertTrue(run.registry().contains(KEY + "\\3.1]"), run.registry());
    // The values must appear in this exact order; Instance comes from the INSTANCE variable and
    // SQLLIBDIR from the DB2 Path Name value.
    assertTrue(run.registry().contains(KEY + "\\CurrentVersion]\n\"GUID\"=\"ABC-123\"\n\"InstallDir\"=\"" + dir.resolve("inst")
        + "\"\n\"Version\"=\"3.1\"\n\"ServiceUser\"=\"pmuser\"\n\"ServiceGroup\"=\"DB2PE\"\n\"Instance\"=\"DB2\"\n\"SQLLIBDIR\"=\""
        + dir.resolve("DB2") + "\"\n"), run.registry());
  }

  @Test
  void registryReplaceDropsOldValuesAndUninstallDeletesOnlyTheProductKey() throws Exception {
    // product.installed = true is the case in which the existing product keys are replaced.
    String wizard = registry("property product.installed = true\n");
    Path file = dir.resolve("registry.reg");
    // registry(...) has already written registry.reg, so old keys can be appended to it: a stale
    // CurrentVersion value and a 2.0 version key.
    Files.writeString(file, Files.readString(file) + "\n" + KEY + "\\CurrentVersion]\n\"Old\"=\"x\"\n\n" + KEY + "\\2.0]\n");
    String reg = WizardRun.run(dir, true, "", wizard).registry();
    assertTrue(reg.contains("\"GUID\"=\"ABC-123\""), reg);
    // Both the old value and the old version key are gone after the replace.
    assertFalse(reg.contains("Old") || reg.contains("2.0]"), reg);

    // Uninstall needs only the display name and the action; every "Test Product" key is removed,
    // while the DB2 keys stay.
    reg = WizardRun.run(dir, true, "", "property product.displayName = Test Product\n" + PKG + "ServerRegistryUpdateOnWindows\n",
        "-uninstall").registry();
    assertFalse(reg.contains("Test Product"), reg);
    assertTrue(reg.contains("\"DB2 Path Name\""), reg);
  }
}
