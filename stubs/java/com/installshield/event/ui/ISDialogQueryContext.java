/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.event.ui;

/** What a panel's query on leaving it is handed. */
public class ISDialogQueryContext {
}
