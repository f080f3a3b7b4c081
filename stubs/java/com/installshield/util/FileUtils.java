/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** File name and temporary file helpers. */
public class FileUtils {

  public FileUtils() {
  }

  /**
   * Copies the resource at url to a new temporary file (removed when the JVM ends) and returns the
   * file's absolute path. The file keeps the extension of the resource's name.
   * @throws IOException if url is null or the resource cannot be read or written
   */
  public static String createTempFile(URL url) throws IOException {
    if (url == null)
      throw new IOException("No resource to copy to a temporary file");
    String name = lastSegment(url);
    int dot = name.lastIndexOf('.');
    String suffix = (dot > 0) ? name.substring(dot) : ".tmp";
    Path file = Files.createTempFile("resource", suffix);
    file.toFile().deleteOnExit();
    copy(url, file);
    return file.toAbsolutePath().toString();
  }

  /**
   * Copies the resource at url to a file called name in a new temporary folder (both removed when
   * the JVM ends) and returns the file's absolute path.
   * @throws IOException if url is null, name is empty or the copy fails
   */
  public static String createTempFile(URL url, String name) throws IOException {
    if (url == null)
      throw new IOException("No resource to copy to a temporary file");
    if (name == null || name.length() == 0)
      return createTempFile(url);
    Path dir = Files.createTempDirectory("resource");
    dir.toFile().deleteOnExit();
    Path file = dir.resolve(new File(name).getName());
    file.toFile().deleteOnExit();
    copy(url, file);
    return file.toAbsolutePath().toString();
  }

  /**
   * Turns / and \ into separator, folds repeated separators into one and drops a trailing one (a
   * lone root such as "/" or "C:\" keeps it). null stays null.
   */
  public static String normalizeFileName(String name, char separator) {
    if (name == null)
      return null;
    StringBuilder sb = new StringBuilder(name.length());
    boolean lastWasSeparator = false;
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '/' || c == '\\') {
        if (!lastWasSeparator)
          sb.append(separator);
        lastWasSeparator = true;
      } else {
        sb.append(c);
        lastWasSeparator = false;
      }
    }
    int length = sb.length();
    if (length > 1 && sb.charAt(length - 1) == separator) {
      boolean driveRoot = (length == 3) && (sb.charAt(1) == ':') && Character.isLetter(sb.charAt(0));
      if (!driveRoot)
        sb.setLength(length - 1);
    }
    return sb.toString();
  }

  /** {@link #normalizeFileName(String, char)} with the platform's separator. */
  public static String normalizeFileName(String name) {
    return normalizeFileName(name, File.separatorChar);
  }

  private static String lastSegment(URL url) {
    String path = url.getPath();
    if (path == null)
      return "";
    int bang = path.lastIndexOf('!');
    if (bang >= 0)
      path = path.substring(bang + 1);
    int slash = path.lastIndexOf('/');
    return (slash >= 0) ? path.substring(slash + 1) : path;
  }

  private static void copy(URL url, Path target) throws IOException {
    try (InputStream in = url.openStream()) {
      Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
