/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product;

import java.util.LinkedHashMap;
import java.util.Map;

/** The disk space that the product actions need, by location. */
public class RequiredBytesTable {

  private final Map<String, Long> bytes = new LinkedHashMap<>();

  public void addBytes(String location, long count) {
    bytes.merge(location, count, Long::sum);
  }

  public long getTotalBytes() {
    return bytes.values().stream().mapToLong(Long::longValue).sum();
  }
}
