/*
 * Tests how InstallLocationChanger picks IS_DESTINATION. An earlier install, given by
 * GUID_n_DEINSTALL and GUID_n_INSTALL_LOCATION variables, comes first. Otherwise the per-OS
 * property is used. run builds a wizard that clears IS_DESTINATION and binds
 * product.installLocation to it. The test's lines go before the bean and the location properties,
 * and a PropertyLogger logs the final value after the bean. destination reads that value back from
 * the log. The host is not set to Windows, so the Linux property applies.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.WizardRun;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** IS_DESTINATION from an earlier install or the per-OS property; print(PrintStream). */
class InstallLocationChangerTest {

  /**
   * Each run takes its own subfolder of this directory.
   */
  @TempDir
  Path dir;

  /** The bean as the runner sets it up, printing itself after it ran (print needs the runner's services). */
  public static class Printing extends InstallLocationChanger {
    /**
     * Printing after super lets print show the location the bean has just set.
     */
    @Override
    public void customExecute(WizardBeanEvent event) throws ServiceException {
      // The runner has set up the services that print needs before this method is called.
      super.customExecute(event);
      print(System.out);
    }
  }

  /**
   * The Linux value has a doubled and a trailing slash: print shows it as written, while the
   * chosen destination comes out as /opt/unix.
   */
  static final String LOCATIONS = "property loc.installLocationOnLinux = /opt//unix/\n"
      + "property loc.installLocationOnPLinux = /opt/unix\nproperty loc.installLocationOnZLinux = /opt/unix\n"
      + "property loc.installLocationOnAIX = /opt/aix\nproperty loc.installLocationOnWindows = C:\\win\n";

  /** Runs the bean after the given lines and returns the IS_DESTINATION it left. */
  WizardRun run(String name, String lines, String bean) throws Exception {
    // The test's lines come before the bean, so its variables exist when it runs; the bean
    // argument can carry extra property lines after a newline.
    String wizard = "variable IS_DESTINATION =\nproperty product.installLocation = $V(IS_DESTINATION)\n" + lines
        + "action loc " + bean + "\n" + LOCATIONS
        + "action show com.ibm.db2pm.installer.wizard.logger.PropertyLogger\n"
        + "property show.property = $V(IS_DESTINATION)\nproperty show.propertyDisplayName = IS_DESTINATION\n";
    // createDirectory fails on an existing folder, so every run needs a new name.
    return WizardRun.run(Files.createDirectory(dir.resolve(name)), false, "", wizard);
  }

  static String destination(WizardRun run) throws Exception {
    String log = run.log();
    int at = log.indexOf("# IS_DESTINATION: ");
    assertTrue(at >= 0, log);
    // 18 is the length of "# IS_DESTINATION: ", so the substring starts at the value and ends at
    // the line break.
    return log.substring(at + 18, log.indexOf('\n', at)).trim();
  }

  @Test
  void earlierInstallGivesTheDestinationAndPrintShowsIt() throws Exception {
    // The recorded location has spaces around it, and the destination comes out trimmed as
    // /opt/old.
    WizardRun run = run("a", "variable GUID_1_DEINSTALL = true\nvariable GUID_1_INSTALL_LOCATION =  /opt/old \n",
        Printing.class.getName());
    assertEquals("/opt/old", destination(run));
    assertTrue(run.out.contains("Install Location on Linux:   /opt//unix/\n"), run.out);
    assertTrue(run.out.contains("Install Location on AIX:     /opt/aix\n"), run.out);
    assertTrue(run.out.contains("Install Location on Windows: C:\\win\n"), run.out);
    assertTrue(run.out.contains("Install Location:            /opt/old\n"), run.out);
    // With no relative part, the absolute location equals the install location.
    assertTrue(run.out.contains("Absolute Install Location:   /opt/old\n"), run.out);
  }

  @Test
  void perOsPropertyWithoutEarlierInstallOrWhenOverwriting() throws Exception {
    String bean = InstallLocationChanger.class.getName();
    // Without an earlier install, the Linux property is used in normalized form.
    assertEquals("/opt/unix", destination(run("none", "", bean)));
    // overwritePreviousInstallLocation ignores the recorded /opt/old.
    assertEquals("/opt/unix", destination(run("overwrite", "variable GUID_1_DEINSTALL = true\n"
        + "variable GUID_1_INSTALL_LOCATION = /opt/old\n", bean + "\nproperty loc.overwritePreviousInstallLocation = true")));
    // an earlier install without a location does not end the scan; a gap does
    assertEquals("/opt/second", destination(run("blank", "variable GUID_1_DEINSTALL = true\nvariable GUID_1_INSTALL_LOCATION =\n"
        + "variable GUID_2_DEINSTALL = true\nvariable GUID_2_INSTALL_LOCATION = /opt/second\n", bean)));
    // No GUID_1 entry, so GUID_2 is never reached.
    assertEquals("/opt/unix", destination(run("gap", "variable GUID_2_DEINSTALL = true\n"
        + "variable GUID_2_INSTALL_LOCATION = /opt/second\n", bean)));
    // a location the product already has is kept
    assertEquals("/opt/set", destination(run("set", "variable IS_DESTINATION = /opt/set\nvariable GUID_1_DEINSTALL = true\n"
        + "variable GUID_1_INSTALL_LOCATION = /opt/old\n", bean)));
  }
}
