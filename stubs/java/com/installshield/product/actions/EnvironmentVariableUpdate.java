/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product.actions;

import com.installshield.product.ProductAction;

/**
 * The product action that updates an environment variable: only the bean properties its bean info
 * names (no behaviour of its own).
 */
public class EnvironmentVariableUpdate extends ProductAction {

  private String variableName = "";
  private String variableValue = "";
  private int operation;
  private boolean includePathSeparator;
  private String variableValueBeforeInstall = "";
  private boolean rebootRequired;
  private boolean normalizePath;
  private String installedVariableName = "";
  private String installedVariableValue = "";
  private boolean mSIEnabled;
  private int mSIOnInstallOperation;
  private int mSIOnUninstallOperation;
  private String mSIPlacementOverride = "";
  private int mSIType;
  private String mSIVariableValueOverride = "";

  public String getVariableName() {
    return variableName;
  }

  public void setVariableName(String variableName) {
    this.variableName = variableName;
  }

  public String getVariableValue() {
    return variableValue;
  }

  public void setVariableValue(String variableValue) {
    this.variableValue = variableValue;
  }

  public int getOperation() {
    return operation;
  }

  public void setOperation(int operation) {
    this.operation = operation;
  }

  public boolean isIncludePathSeparator() {
    return includePathSeparator;
  }

  public void setIncludePathSeparator(boolean includePathSeparator) {
    this.includePathSeparator = includePathSeparator;
  }

  public String getVariableValueBeforeInstall() {
    return variableValueBeforeInstall;
  }

  public void setVariableValueBeforeInstall(String variableValueBeforeInstall) {
    this.variableValueBeforeInstall = variableValueBeforeInstall;
  }

  public boolean isRebootRequired() {
    return rebootRequired;
  }

  public void setRebootRequired(boolean rebootRequired) {
    this.rebootRequired = rebootRequired;
  }

  public boolean isNormalizePath() {
    return normalizePath;
  }

  public void setNormalizePath(boolean normalizePath) {
    this.normalizePath = normalizePath;
  }

  public String getInstalledVariableName() {
    return installedVariableName;
  }

  public void setInstalledVariableName(String installedVariableName) {
    this.installedVariableName = installedVariableName;
  }

  public String getInstalledVariableValue() {
    return installedVariableValue;
  }

  public void setInstalledVariableValue(String installedVariableValue) {
    this.installedVariableValue = installedVariableValue;
  }

  public boolean isMSIEnabled() {
    return mSIEnabled;
  }

  public void setMSIEnabled(boolean mSIEnabled) {
    this.mSIEnabled = mSIEnabled;
  }

  public int getMSIOnInstallOperation() {
    return mSIOnInstallOperation;
  }

  public void setMSIOnInstallOperation(int mSIOnInstallOperation) {
    this.mSIOnInstallOperation = mSIOnInstallOperation;
  }

  public int getMSIOnUninstallOperation() {
    return mSIOnUninstallOperation;
  }

  public void setMSIOnUninstallOperation(int mSIOnUninstallOperation) {
    this.mSIOnUninstallOperation = mSIOnUninstallOperation;
  }

  public String getMSIPlacementOverride() {
    return mSIPlacementOverride;
  }

  public void setMSIPlacementOverride(String mSIPlacementOverride) {
    this.mSIPlacementOverride = mSIPlacementOverride;
  }

  public int getMSIType() {
    return mSIType;
  }

  public void setMSIType(int mSIType) {
    this.mSIType = mSIType;
  }

  public String getMSIVariableValueOverride() {
    return mSIVariableValueOverride;
  }

  public void setMSIVariableValueOverride(String mSIVariableValueOverride) {
    this.mSIVariableValueOverride = mSIVariableValueOverride;
  }
}
