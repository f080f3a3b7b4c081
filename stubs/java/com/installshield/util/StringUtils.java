/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

import java.util.ArrayList;
import java.util.List;

/** String helpers. */
public class StringUtils {

  /**
   * Splits text at commas into trimmed entries; empty entries are dropped, so null or "" gives an
   * empty array.
   */
  public static String[] parseCommaDelimitedString(String text) {
    List<String> entries = new ArrayList<String>();
    if (text != null) {
      String[] parts = text.split(",", -1);
      for (int i = 0; i < parts.length; i++) {
        String entry = parts[i].trim();
        if (entry.length() > 0)
          entries.add(entry);
      }
    }
    return entries.toArray(new String[entries.size()]);
  }
}
