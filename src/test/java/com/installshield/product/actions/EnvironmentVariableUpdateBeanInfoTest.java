/*
 * Checks the property descriptors returned by EnvironmentVariableUpdateBeanInfo: their names in
 * order, a getter and setter on each, and which ones are hidden, expert or grouped under a label.
 */
package com.installshield.product.actions;

import org.junit.jupiter.api.Test;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The property descriptors of the environment variable action. */
class EnvironmentVariableUpdateBeanInfoTest {

  @Test
  void describesAllPropertiesHidesBookkeepingAndGroupsMsiOnes() {
    PropertyDescriptor[] pds = new EnvironmentVariableUpdateBeanInfo().getPropertyDescriptors();
    assertEquals(List.of("variableName", "variableValue", "operation", "includePathSeparator", "variableValueBeforeInstall",
        "rebootRequired", "normalizePath", "installedVariableName", "installedVariableValue", "mSIEnabled", "mSIOnInstallOperation",
        "mSIOnUninstallOperation", "mSIPlacementOverride", "mSIType", "mSIVariableValueOverride"),
        Arrays.stream(pds).map(PropertyDescriptor::getName).toList());
    List<String> labels = List.of("Enabled", "On Install", "On Uninstall", "Placement", "Type", "Value Override");
    for (int i = 0; i < pds.length; i++) {
      assertNotNull(pds[i].getReadMethod(), pds[i].getName());
      assertNotNull(pds[i].getWriteMethod(), pds[i].getName());
      // Indexes 4, 5, 7 and 8 are variableValueBeforeInstall, rebootRequired,
      // installedVariableName and installedVariableValue.
      assertEquals(List.of(4, 5, 7, 8).contains(i), pds[i].isHidden(), pds[i].getName());
      // From index 9 on, every descriptor is expert, grouped and labelled. For example, index 10,
      // mSIOnInstallOperation, gets labels.get(1), On Install.
      assertEquals(i >= 9, pds[i].isExpert(), pds[i].getName());
      assertEquals(i >= 9 ? "MSI Build Properties" : null, pds[i].getValue("table.group"), pds[i].getName());
      assertEquals(i >= 9 ? labels.get(i - 9) : pds[i].getName(), pds[i].getDisplayName());
    }
  }
}
