/*
 * Supplies JavaBeans introspection metadata for the
 * com.installshield.product.actions.EnvironmentVariableUpdate bean. getPropertyDescriptors builds
 * fifteen property descriptors, and each one gets the bean class from a static Class that
 * classForName loads on first use. It then hides four of them and marks six MSI properties as
 * expert, giving each of those six a short display name and the same "table.group" value.
 */
package com.installshield.product.actions;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class EnvironmentVariableUpdateBeanInfo extends SimpleBeanInfo {

  /**
   * Rebuilt and reassigned on every getPropertyDescriptors call rather than reused, so each call
   * returns a new array.
   */
  private PropertyDescriptor[] pds = null;

  /**
   * Shared "table.group" value, so the six MSI properties (indices 9 to 14) carry one common group
   * label.
   */
  private final static String MSI_PROP_GROUP_NAME = "MSI Build Properties";

  // lazily resolved bean class
  static Class envVariableUpdateClass;

/**
 * Helper method to do basic Class.forName
 *
 * @param className java.lang.String
 *
 * @return Class
 */
static Class classForName(String className) {
	try {
		// The checked ClassNotFoundException becomes a NoClassDefFoundError, an unchecked Error,
		// so it can be thrown from inside the array initializer expression.
		return Class.forName(className);
	}
	catch (ClassNotFoundException ce) {
		throw new NoClassDefFoundError(ce.getMessage());
	}
}
  /**
   *
   * Gets the property descriptors for this bean.
   *
   * @return PropertyDescriptor[]
   *
   * @see PropertyDescriptor
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Only the first entry's conditional loads the class. Later entries find
      // envVariableUpdateClass set and reuse it. The two-argument PropertyDescriptor constructor
      // expects get/is and set accessors named after the property. If they are missing, it throws
      // IntrospectionException, which the catch below turns into an Error.
      pds = new PropertyDescriptor[] {
        new PropertyDescriptor("variableName", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("variableValue", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("operation", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("includePathSeparator", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("variableValueBeforeInstall", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("rebootRequired", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("normalizePath", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("installedVariableName", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("installedVariableValue", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("mSIEnabled", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("mSIOnInstallOperation", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("mSIOnUninstallOperation", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("mSIPlacementOverride", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("mSIType", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
        new PropertyDescriptor("mSIVariableValueOverride", envVariableUpdateClass != null ? envVariableUpdateClass : (envVariableUpdateClass = classForName("com.installshield.product.actions.EnvironmentVariableUpdate"))),
      };
      // The indices depend on the array order above, so inserting or reordering an entry shifts
      // which property each call affects. Here 4, 5, 7 and 8 are variableValueBeforeInstall,
      // rebootRequired, installedVariableName and installedVariableValue, and all four are hidden.
      pds[4].setHidden(true);
      pds[5].setHidden(true);
      pds[7].setHidden(true);
      pds[8].setHidden(true);
      // Indices 9 to 14 are the six mSI-prefixed properties in order. Each one gets a display
      // name, the expert flag and the group attribute, so mSIEnabled (9) is shown as "Enabled".
      pds[9].setDisplayName("Enabled");
      pds[9].setExpert(true);
      pds[9].setValue("table.group", MSI_PROP_GROUP_NAME);
      pds[10].setDisplayName("On Install");
      pds[10].setExpert(true);
      pds[10].setValue("table.group", MSI_PROP_GROUP_NAME);
      pds[11].setDisplayName("On Uninstall");
      pds[11].setExpert(true);
      pds[11].setValue("table.group", MSI_PROP_GROUP_NAME);
      pds[12].setDisplayName("Placement");
      pds[12].setExpert(true);
      pds[12].setValue("table.group", MSI_PROP_GROUP_NAME);
      pds[13].setDisplayName("Type");
      pds[13].setExpert(true);
      pds[13].setValue("table.group", MSI_PROP_GROUP_NAME);
      pds[14].setDisplayName("Value Override");
      pds[14].setExpert(true);
      pds[14].setValue("table.group", MSI_PROP_GROUP_NAME);
    }
    catch (Exception ex) {
      // should never happen
      throw new Error();
    }
    // The caller receives the same array that the pds field now references.
    return pds;
  }
}
