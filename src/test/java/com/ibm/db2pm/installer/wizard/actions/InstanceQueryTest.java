/*
 * Runs InstanceQuery after DefaultRequirementsCheckOnWindows. The registry names one DB2 folder
 * under two supported editions, and that folder's bin/db2ilist.exe is written as a shell script. A
 * PropertyLogger then writes INSTANCE_ALL_INSTANCES to the log, where the tests check it.
 */
package com.ibm.db2pm.installer.wizard.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.db2pm.installer.WizardRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** InstanceQuery on the DB2 copies that the requirements check stored. */
class InstanceQueryTest {

  @TempDir
  Path dir;

  /** Both editions point to the same DB2 folder, so its db2ilist runs twice. */
  WizardRun query(Path dir, String script) throws IOException {
    Path db2ilist = RequirementsCheckTest.db2(dir, "E1=8.2.0", "E2=9.1.0").resolve("bin/db2ilist.exe");
    Files.createDirectories(db2ilist.getParent());
    // The #!/bin/sh line lets the .exe file run as a shell script, so script alone decides the
    // printed names and the exit code.
    Files.writeString(db2ilist, "#!/bin/sh\n" + script + "\n");
    db2ilist.toFile().setExecutable(true);
    return RequirementsCheckTest.check(dir, RequirementsCheckTest.DEFAULT, "", "property c.supportedEditions = E1,E2\n"
        + "action q com.ibm.db2pm.installer.wizard.actions.InstanceQuery\n" + RequirementsCheckTest.show("INSTANCE_ALL_INSTANCES"));
  }

  @Test
  void listsTheInstancesOfEveryDB2SortedOnce() throws IOException {
    // The output is CRLF-ended, unsorted, and printed once for each edition, yet the expected
    // value is trimmed, sorted and deduplicated: db2inst1;db2inst2.
    WizardRun run = query(dir, "printf 'db2inst2\\r\\ndb2inst1\\r\\n'");
    assertEquals(0, run.code);
    assertTrue(run.log().contains("# INSTANCE_ALL_INSTANCES: db2inst1;db2inst2\n"), run.log());
  }

  @Test
  void failingDb2ilistAddsNothing() throws IOException {
    // The nonzero exit discards the db2inst1 already printed, so the logged value is empty.
    WizardRun run = query(dir, "echo db2inst1; exit 4");
    assertTrue(run.log().contains("# INSTANCE_ALL_INSTANCES: \n"), run.log());
  }
}
