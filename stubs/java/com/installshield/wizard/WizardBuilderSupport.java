/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

import com.installshield.product.ProductBuilderSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Collects what the beans put into the installer while it is built. */
public class WizardBuilderSupport implements ProductBuilderSupport {

  private final File resourceDir;
  private final List<String> contents = new ArrayList<>();

  WizardBuilderSupport(File resourceDir) {
    this.resourceDir = resourceDir;
  }

  public void putRequiredService(String name) {
    contents.add("service " + name);
  }

  /**
   * Only records the name, whereas the framework's builder puts the class into the installer.
   */
  public void putClass(String className) throws IOException {
    contents.add("class " + className);
  }

  public void putPackage(String packageName, boolean recursive) throws IOException {
    contents.add("package " + packageName + (recursive ? " (recursive)" : ""));
  }

  public void putPackage(String packageName) throws IOException {
    putPackage(packageName, false);
  }

  /** Copies the file into the installer's resources, where getResource finds it by name. */
  public void putResource(String path, String name) throws IOException {
    File copy = new File(resourceDir, name);
    copy.getParentFile().mkdirs();
    Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
    contents.add("resource " + name);
  }

  public void logEvent(Object source, String type, String message) {
    System.err.println(type + ": " + source.getClass().getName() + ": " + message);
  }
}
