/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;

/** File name and temporary file helpers. */
public class FileUtils {

  /** Copies the resource at url to a new temporary file, deleted when the program ends, and returns its path. */
  public static String createTempFile(URL url) throws IOException {
    return copy(url, Files.createTempFile("resource", null));
  }

  /** Copies the resource at url to a file called name in a new temporary folder, deleted when the program ends, and returns its path. */
  public static String createTempFile(URL url, String name) throws IOException {
    Path dir = Files.createTempDirectory("resource");
    dir.toFile().deleteOnExit();
    return copy(url, dir.resolve(name));
  }

  /** Turns / and \ into separator, folds repeated separators and drops a trailing one. */
  public static String normalizeFileName(String name, char separator) {
    if (name == null)
      return null;
    String normalized = name.replaceAll("[/\\\\]+", Matcher.quoteReplacement(String.valueOf(separator)));
    return normalized.length() > 1 && normalized.charAt(normalized.length() - 1) == separator
        ? normalized.substring(0, normalized.length() - 1) : normalized;
  }

  public static String normalizeFileName(String name) {
    return normalizeFileName(name, File.separatorChar);
  }

  private static String copy(URL url, Path target) throws IOException {
    target.toFile().deleteOnExit();
    try (InputStream in = url.openStream()) {
      Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    }
    return target.toString();
  }
}
