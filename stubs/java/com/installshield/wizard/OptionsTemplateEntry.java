/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

/** One entry of an options file: a title and description (written as comments) and the value line. */
public class OptionsTemplateEntry {

  private final String title;
  private final String description;
  private final String value;

  public OptionsTemplateEntry(String title, String description, String value) {
    this.title = title;
    this.description = description;
    this.value = value;
  }

  /** The entry as it stands in the options file. */
  public String toString() {
    return "### " + title + System.lineSeparator() + "# " + description + System.lineSeparator() + value + System.lineSeparator();
  }
}
