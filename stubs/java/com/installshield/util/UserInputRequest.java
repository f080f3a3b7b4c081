/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

/** A question to the user: type 2 chooses one of the options, type 6 also asks for a text. */
public class UserInputRequest {

  private final String title;
  private final String message;
  private final int type;
  private final String[] options;
  private final String defaultOption;

  public UserInputRequest(String title, String message, int type, String[] options, String defaultOption) {
    this.title = title;
    this.message = message;
    this.type = type;
    this.options = options;
    this.defaultOption = defaultOption;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public int getType() {
    return type;
  }

  public String[] getOptions() {
    return options;
  }

  public String getDefaultOption() {
    return defaultOption;
  }
}
