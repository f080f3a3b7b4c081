/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

/** The option the user chose and, for a text question, the text entered. */
public class UserInputResponse {

  private final String response;
  private final String responseText;

  public UserInputResponse(String response, String responseText) {
    this.response = response;
    this.responseText = responseText;
  }

  public String getResponse() {
    return response;
  }

  public String getResponseText() {
    return responseText;
  }
}
