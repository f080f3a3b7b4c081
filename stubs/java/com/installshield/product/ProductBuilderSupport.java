/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product;

import java.io.IOException;

/** What a product action may put into the installer while it is built. */
public interface ProductBuilderSupport {

  void putClass(String className) throws IOException;
}
