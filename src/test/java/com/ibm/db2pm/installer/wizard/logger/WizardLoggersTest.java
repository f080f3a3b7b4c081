/*
 * Runs short wizard definitions through WizardRun with the flag false and no console input, and
 * checks the lines the loggers write to the install log. The log helper gives each run its own sub
 * folder, so several runs in one test keep their logs apart. The after helper puts a logger right
 * behind a dialog placeholder, so the logger reports on that dialog. The kind of run comes from
 * the product.patch and product.installed properties and from the -uninstall option.
 */
package com.ibm.db2pm.installer.wizard.logger;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The log entries of the wizard loggers. */
class WizardLoggersTest {

  @TempDir
  Path dir;

  static final String L = "com.ibm.db2pm.installer.wizard.logger.";
  /**
   * Each init logger test starts from this. /opt/old is the location the logger must report as the
   * previous installation directory for a patch or an update.
   */
  static final String INIT = "property product.displayName = Demo Product\nproperty product.installLocation = /opt/old\n"
      + "action init " + L + "DefaultInitLogger\n";

  /** The log of a run of wizard in the sub folder sub. */
  String log(String sub, String wizard, String... options) throws Exception {
    // The sub folder is created first because the run works inside it.
    return WizardRun.run(Files.createDirectories(dir.resolve(sub)), false, "", wizard, options).log();
  }

  /** A logger after the place holder of the dialog with the given ID. */
  static String after(String dialog) {
    // The logger's bean id is log followed by the dialog ID, so several loggers in one definition
    // get distinct ids.
    return "bean " + dialog + "\naction log" + dialog + " " + L + "DefaultWizardLogger\n";
  }

  @Test
  void initLoggerWritesTheHeaderAndANewInstallation() throws Exception {
    String log = log("new", INIT);
    assertTrue(log.contains("# Demo Product\n") && log.contains("New installation started."), log);
    // A new installation has no previous directory to report.
    assertFalse(log.contains("Previous installation directory"), log);
  }

  @Test
  void initLoggerTellsPatchFromUpdateAndUninstall() throws Exception {
    // patch together with installed is logged as a fix pack, not as an update.
    String patch = log("patch", INIT + "property product.patch = true\nproperty product.installed = true\n");
    assertTrue(patch.contains("fix pack") && !patch.contains("Update") && patch.contains("Previous installation directory: /opt/old"), patch);
    String update = log("update", INIT + "property product.installed = true\n");
    assertTrue(update.contains("Update of an existing installation") && update.contains("Previous installation directory: /opt/old"), update);
    // -uninstall wins over the properties, which here would mean a new installation.
    String uninstall = log("uninstall", INIT, "-uninstall");
    assertTrue(uninstall.contains("Uninstallation started.") && !uninstall.contains("New installation"), uninstall);
  }

  @Test
  void wizardLoggerLogsAfterDestinationLicenseAndTheSummaries() throws Exception {
    Path location = dir.resolve("product");
    // A - in the parent position makes server a top-level feature.
    String log = log("all", "property product.installLocation = " + location + "\nfeature server - Server\n"
        + after("Destination") + after("License") + after("PreInstallSummary") + after("PostInstallSummary"));
    assertTrue(log.contains("Installation directory: " + location), log);
    assertTrue(log.contains("The license agreement was accepted."), log);
    // With no product actions the required space is 0 KB, and the single feature is listed at the
    // top level.
    assertTrue(log.contains("Required disk space: 0 KB") && log.contains("# - Server\n"), log);
    assertTrue(log.contains("The installation completed successfully."), log);
  }

  @Test
  void summaryHidesInactiveFeatureSubtreesAndCutsTheSizeInMegabytes() throws Exception {
    Path zip = dir.resolve("jvm.zip");
    // The zip holds one entry of 1600 * 1024 zero bytes, which the JVM installer action is sized
    // by.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
      out.putNextEntry(new ZipEntry("big"));
      out.write(new byte[1600 * 1024]); // 1.5625 MB
    }
    // Feature c is inactive, so both c and its child d are hidden. b is a child of a and is
    // printed indented by two spaces.
    String log = log("features", "property product.installLocation = " + dir.resolve("product") + "\nvariable SYSTEM_BITWIDTH = 32\n"
        + "feature a - Alpha\nfeature b a Beta\nfeature c - Gamma\nfeature d c Delta\nproperty c.active = false\n"
        + after("PreInstallSummary") + after("PreUninstallSummary")
        + "productaction jvm com.ibm.db2pm.installer.product.actions.JVMInstaller\nproperty jvm.sourceFile = " + zip + "\n");
    // 1600 KB is 1600 / 1024 = 1.5625 MB. The summary shows it cut to one decimal, 1.5 MB, not
    // rounded up to 1.6.
    assertTrue(log.contains("Required disk space: 1.5 MB"), log);
    assertTrue(log.contains("Uninstallation summary"), log);
    // Splitting at the uninstall heading separates the install summary from the uninstall summary,
    // and both must show the same tree.
    for (String summary : log.split("Uninstallation summary")) {
      assertTrue(summary.contains("# - Alpha\n# " + "  - Beta\n"), summary);
      assertFalse(summary.contains("Gamma") || summary.contains("Delta"), summary);
    }
  }

  @Test
  void postSummariesReadFailedAfterAProductExceptionAndUninstallSuccess() throws Exception {
    // Creates product/bin and uses its parent, product, as the install location.
    Path location = Files.createDirectories(dir.resolve("product/bin")).getParent();
    // The license action fails in this setup, and the post-install summary must then report a
    // failed installation.
    String failed = log("failed", "property product.installLocation = " + location + "\n"
        + "productaction licence com.ibm.db2pm.installer.product.actions.ServerCreateTryAndBuyLicense\n" + after("PostInstallSummary"));
    assertTrue(failed.contains("The installation failed.") && !failed.contains("completed successfully"), failed);
    // Only an uninstall run reaches the post-uninstall summary, which reports success here.
    String uninstall = log("uninstall", after("PostUninstallSummary"), "-uninstall");
    assertTrue(uninstall.contains("The uninstallation completed successfully."), uninstall);
  }

  @Test
  void propertyLoggerLogsTheResolvedValue() throws Exception {
    // X refers to Y, so the logged value goes through two substitutions: my $V(Y) becomes my
    // value.
    String log = log("property", "variable Y = value\nvariable X = my $V(Y)\naction show " + L + "PropertyLogger\n"
        + "property show.property = $V(X)\nproperty show.propertyDisplayName = X\n");
    assertTrue(log.contains("# X: my value\n"), log);
  }

  /**
   * Group name and description shared by both runs. Each run adds SERVICE_GROUP_OPTION_OLD to
   * choose between a new and an existing group.
   */
  static final String GROUP = "variable SERVICE_GROUP = pegroup\nvariable SERVICE_GROUP_DESC = the group\naction g " + L + "ServiceGroupLogger\n";

  @Test
  void serviceGroupLoggerLogsANewOrTheExistingGroup() throws Exception {
    String created = log("new", GROUP + "variable SERVICE_GROUP_OPTION_OLD = false\n");
    assertTrue(created.contains("A new service group is created.") && created.contains("Group name: pegroup")
        && created.contains("Description: the group"), created);
    String old = log("old", GROUP + "variable SERVICE_GROUP_OPTION_OLD = true\n");
    // For an existing group the description is not logged.
    assertTrue(old.contains("The existing service group pegroup is used.") && !old.contains("Description"), old);
  }

  @Test
  void svcUsernameLoggerLogsTheServiceUser() throws Exception {
    // The Java literal .\\svc is the text .\svc, which is logged as given.
    String log = log("user", "variable SERVICE_USER = .\\svc\naction u " + L + "SvcUsernameLogger\n");
    assertTrue(log.contains("Service user: .\\svc"), log);
  }
}
