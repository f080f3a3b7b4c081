/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product;

public class ProductException extends Exception {

  public ProductException(int code) {
    this(code, "Product action failed");
  }

  public ProductException(int code, String message) {
    super(message + " (" + code + ")");
  }
}
