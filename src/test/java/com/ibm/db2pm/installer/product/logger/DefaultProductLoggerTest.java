package com.ibm.db2pm.installer.product.logger;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/** The start and end markers of files and configuration, and the custom text. */
class DefaultProductLoggerTest {

  @TempDir
  Path dir;

  /**
   * Modes 1 and 2 mark the start and end of the files, 3 and 4 of the configuration, and 5 writes
   * customText.
   */
  private static final String WIZARD = "productaction m1 com.ibm.db2pm.installer.product.logger.DefaultProductLogger\n"
      + "productaction m2 com.ibm.db2pm.installer.product.logger.DefaultProductLogger\n"
      + "productaction m3 com.ibm.db2pm.installer.product.logger.DefaultProductLogger\n"
      + "productaction m4 com.ibm.db2pm.installer.product.logger.DefaultProductLogger\n"
      + "productaction m5 com.ibm.db2pm.installer.product.logger.DefaultProductLogger\n"
      + "property m1.mode = 1\nproperty m2.mode = 2\nproperty m3.mode = 3\nproperty m4.mode = 4\nproperty m5.mode = 5\n"
      + "property m5.customText = Custom marker\n";

  /** The marker lines of the log ("# " + localized text), in order. */
  private static String markers(String log) {
    // \R splits on any line break. Every marker is followed by '|', so an empty result means no
    // markers at all.
    return Arrays.stream(log.split("\\R")).filter(l -> l.contains(" started.") || l.contains(" finished.") || l.contains("Custom"))
        .reduce("", (a, b) -> a + b + "|");
  }

  @Test
  void marksStartAndEndInOrderAtInstallAndUninstall() throws Exception {
    assertEquals("# Installation of the files started.|# Installation of the files finished.|# Configuration started.|"
        + "# Configuration finished.|Custom marker|", markers(WizardRun.run(dir, false, "", WIZARD).log()));
    Path log = dir.resolve("log.txt");
    // Deleting the install log means the uninstall assertion can only see lines from the uninstall
    // run.
    log.toFile().delete();
    // uninstall runs the actions in reverse order; the custom text is written at install only
    assertEquals("# Removal of the configuration started.|# Removal of the configuration finished.|"
        + "# Removal of the files started.|# Removal of the files finished.|", markers(WizardRun.run(dir, false, "", WIZARD, "-uninstall").log()));
  }
}
