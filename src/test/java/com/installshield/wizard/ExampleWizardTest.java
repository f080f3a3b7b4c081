/*
 * Runs one small wizard through WizardRun and checks that the default group from the query bean,
 * bound with $W to a variable and shown by the Unix group panel, reaches the log.
 */
package com.installshield.wizard;

import com.ibm.db2pm.installer.WizardRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The runner joins the beans as a wizard definition does: a variable bound to a query bean's result. */
class ExampleWizardTest {

  @TempDir
  Path dir;

  @Test
  void panelVariableBoundToQueryBeanReachesTheLog() throws Exception {
    // The single empty input line accepts the panel's default, so the group logged is the query's
    // default group.
    WizardRun run = WizardRun.run(dir, false, "\n",
        "variable SERVICE_GROUP_DEFAULT = $W(groupQuery.defaultGroup)\n"
        + "variable SERVICE_GROUP_OPTION_OLD = false\n"
        + "property product.displayName = Example\n"
        + "action groupQuery com.ibm.db2pm.installer.wizard.actions.ServiceGroupQuery\n"
        + "panel groupPanel com.installshield.pes.event.dialog.console.PanelServiceGroupUnixConsoleImpl ServiceGroupUnix\n"
        + "action groupLogger com.ibm.db2pm.installer.wizard.logger.ServiceGroupLogger\n");
    // Exit code 0 means the whole run, query, panel and logger, finished without failure.
    assertEquals(0, run.code);
    assertTrue(run.log().contains("DB2PE"), run.log());
  }
}
