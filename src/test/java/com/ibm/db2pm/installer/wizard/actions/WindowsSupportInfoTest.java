/*
 * Runs the support info bean on a build info file and checks the values it writes under the
 * uninstall key named by the project UUID.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The build info file packed at build, the support values written under the uninstall key. */
class WindowsSupportInfoTest {

  @TempDir
  Path dir;

  @Test
  void writesVersionWithBuildLevelAndReleasePublisherAndLinks() throws Exception {
    Path info = dir.resolve("build.info");
    // The file has two buildlevel lines. The indented second one, with an embedded =, is the one
    // used: it is trimmed and kept whole as b123=7. buildrelease is trimmed to r2.
    Files.writeString(info, "product=x\nbuildlevel=b1\n  buildlevel=b123=7 \nbuildrelease= r2\n");
    String wizard = "variable UUID = 0C1A-52E6\nvariable VERSION = 3.1\n"
        + "action info com.ibm.db2pm.installer.wizard.actions.WindowsSupportInfo\n"
        + "property info.buildInfoFileName = " + info + "\nproperty info.projectUUID = {$V(UUID)}\n"
        + "property info.displayVersion = $V(VERSION)\nproperty info.publisher = IBM\n"
        + "property info.helpLink = http://help\nproperty info.readmeLink = file:readme.txt\n";
    WizardRun run = WizardRun.run(dir, true, "", wizard);
    assertEquals(0, run.code);
    // Carriage returns are removed so the expected text can use plain newlines.
    String registry = run.registry().replace("\r", "");
    // The braces of {$V(UUID)} end the key name. DisplayVersion is built as version, blank, build
    // level, comma and blank, then release: 3.1 b123=7, r2.
    assertTrue(registry.contains("\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\{0C1A-52E6}]\n"
        + "\"DisplayVersion\"=\"3.1 b123=7, r2\"\n\"Publisher\"=\"IBM\"\n\"HelpLink\"=\"http://help\"\n"
        + "\"Readme\"=\"file:readme.txt\"\n"), registry);
  }
}
