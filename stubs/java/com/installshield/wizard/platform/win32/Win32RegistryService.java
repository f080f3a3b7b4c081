/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A registry kept in a text file in the .reg layout:
 *
 * <pre>
 * Windows Registry Editor Version 5.00
 *
 * [HKEY_LOCAL_MACHINE\Software\IBM\DB2]
 * "DB2 Path Name"="C:\\SQLLIB"
 * "forceguest"=dword:00000001
 * </pre>
 *
 * Root id 4 is HKEY_LOCAL_MACHINE, the only root this service serves. Key and value names compare
 * without case; a key exists when it has a section or when a key below it exists. A missing file is
 * an empty registry; every change is written to the file at once (null file: kept in memory only).
 */
public class Win32RegistryService {

  /** Code of the ServiceExceptions of this service. */
  private static final int REGISTRY_ERROR = 800;

  private static final int HKEY_LOCAL_MACHINE = 4;
  private static final String HKLM = "HKEY_LOCAL_MACHINE";
  private static final String HEADER = "Windows Registry Editor Version 5.00";

  private static final int STRING = 1;
  private static final int DWORD = 2;
  /** A value of another type, kept as written in the file. */
  private static final int OTHER = 3;

  private final File file;
  /** The keys that have a section, by their lower-case full path (root name included). */
  private final Map<String, Key> keys = new LinkedHashMap<String, Key>();

  /** The time and size of the file when it was last read or written. */
  private long stamp;

  private static final class Key {
    final String path;
    final Map<String, Value> values = new LinkedHashMap<String, Value>();

    Key(String path) {
      this.path = path;
    }
  }

  private static final class Value {
    final String name;
    int type;
    String text;
    int number;

    Value(String name) {
      this.name = name;
    }
  }

  /**
   * A registry kept in file, read now when it exists.
   * @throws UncheckedIOException if the file cannot be read
   * @throws IllegalArgumentException if the file is not in the .reg layout
   */
  public Win32RegistryService(File file) {
    this.file = file;
    if (file != null && file.exists()) {
      try {
        load();
      } catch (IOException e) {
        throw new UncheckedIOException("Cannot read the registry file " + file, e);
      }
    }
  }

  /** true when the key exists (it has a section or a key below it has). */
  public synchronized boolean keyExists(int root, String key) throws ServiceException {
    refresh();
    return exists(fullPath(root, key));
  }

  /** true when the key has the named value. */
  public synchronized boolean valueExists(int root, String key, String value) throws ServiceException {
    refresh();
    Key k = keys.get(lower(fullPath(root, key)));
    return k != null && k.values.containsKey(lower(valueName(value)));
  }

  /**
   * The text of a string value.
   * @param expand true: %NAME% references to environment variables are replaced by their values
   * @throws ServiceException if the key or value is missing or the value holds no text
   */
  public synchronized String getStringValue(int root, String key, String value, boolean expand) throws ServiceException {
    refresh();
    Value v = value(root, key, value);
    if (v.type != STRING)
      throw new ServiceException(REGISTRY_ERROR, "The registry value \"" + v.name + "\" of " + fullPath(root, key) + " is no string");
    return expand ? expandEnvironment(v.text) : v.text;
  }

  /**
   * Stores a string value, creating the key when missing (null data is stored as "").
   * @param expand true: %NAME% references to environment variables in data are replaced by their
   *          values before it is stored
   */
  public synchronized void setStringValue(int root, String key, String value, boolean expand, String data) throws ServiceException {
    refresh();
    String text = (data == null) ? "" : (expand ? expandEnvironment(data) : data);
    if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0)
      throw new ServiceException(REGISTRY_ERROR, "A registry string cannot hold a line break: " + value);
    Value v = createValue(root, key, value);
    v.type = STRING;
    v.text = text;
    v.number = 0;
    save();
  }

  /**
   * The number of a dword value.
   * @throws ServiceException if the key or value is missing or the value is no dword
   */
  public synchronized int get32BitValue(int root, String key, String value) throws ServiceException {
    refresh();
    Value v = value(root, key, value);
    if (v.type != DWORD)
      throw new ServiceException(REGISTRY_ERROR, "The registry value \"" + v.name + "\" of " + fullPath(root, key) + " is no dword");
    return v.number;
  }

  /** Stores a dword value, creating the key when missing. */
  public synchronized void set32BitValue(int root, String key, String value, int data) throws ServiceException {
    refresh();
    Value v = createValue(root, key, value);
    v.type = DWORD;
    v.number = data;
    v.text = null;
    save();
  }

  /** Makes the key parentKey\subKey exist, even without values (an empty section). */
  public synchronized void createKey(int root, String parentKey, String subKey) throws ServiceException {
    refresh();
    String path = fullPath(root, join(parentKey, subKey));
    if (!keys.containsKey(lower(path))) {
      keys.put(lower(path), new Key(path));
      save();
    }
  }

  /**
   * Removes the key parentKey\subKey with its values; parentKey stays. A missing key is no error.
   * @param recursive true: the keys below it go too; false: a key that has keys below it is not
   *          removed (ServiceException)
   */
  public synchronized void deleteKey(int root, String parentKey, String subKey, boolean recursive) throws ServiceException {
    refresh();
    if (normalizeKey(subKey).length() == 0)
      throw new ServiceException(REGISTRY_ERROR, "No sub key to delete below " + parentKey);
    String parent = fullPath(root, parentKey);
    String path = fullPath(root, join(parentKey, subKey));
    String lowerPath = lower(path);
    String prefix = lowerPath + "\\";
    List<String> doomed = new ArrayList<String>();
    boolean hasChildren = false;
    for (String k : keys.keySet()) {
      if (k.equals(lowerPath)) {
        doomed.add(k);
      } else if (k.startsWith(prefix)) {
        doomed.add(k);
        hasChildren = true;
      }
    }
    if (doomed.isEmpty())
      return;
    if (hasChildren && !recursive)
      throw new ServiceException(REGISTRY_ERROR, "The registry key " + path + " has sub keys");
    boolean parentExisted = exists(parent);
    for (String k : doomed)
      keys.remove(k);
    // The parent must not vanish with its last child.
    if (parentExisted && !exists(parent))
      keys.put(lower(parent), new Key(parent));
    save();
  }

  // ---------------------------------------------------------------- helpers

  private Value value(int root, String key, String value) throws ServiceException {
    String path = fullPath(root, key);
    Key k = keys.get(lower(path));
    if (k == null)
      throw new ServiceException(REGISTRY_ERROR, "The registry key " + path + " has no values");
    Value v = k.values.get(lower(valueName(value)));
    if (v == null)
      throw new ServiceException(REGISTRY_ERROR, "The registry key " + path + " has no value \"" + valueName(value) + "\"");
    return v;
  }

  private Value createValue(int root, String key, String value) throws ServiceException {
    String path = fullPath(root, key);
    Key k = keys.get(lower(path));
    if (k == null) {
      k = new Key(path);
      keys.put(lower(path), k);
    }
    String name = valueName(value);
    Value v = k.values.get(lower(name));
    if (v == null) {
      v = new Value(name);
      k.values.put(lower(name), v);
    }
    return v;
  }

  private boolean exists(String path) {
    String lowerPath = lower(path);
    if (lowerPath.indexOf('\\') < 0)
      return true; // a root
    if (keys.containsKey(lowerPath))
      return true;
    String prefix = lowerPath + "\\";
    for (String k : keys.keySet())
      if (k.startsWith(prefix))
        return true;
    return false;
  }

  private static String fullPath(int root, String key) throws ServiceException {
    if (root != HKEY_LOCAL_MACHINE)
      throw new ServiceException(REGISTRY_ERROR, "Unknown registry root " + root);
    String k = normalizeKey(key);
    return (k.length() == 0) ? HKLM : HKLM + "\\" + k;
  }

  private static String join(String parentKey, String subKey) {
    String p = normalizeKey(parentKey);
    String s = normalizeKey(subKey);
    if (p.length() == 0)
      return s;
    if (s.length() == 0)
      return p;
    return p + "\\" + s;
  }

  /** Without leading, trailing or doubled backslashes (forward slashes are part of names). */
  private static String normalizeKey(String key) {
    if (key == null)
      return "";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < key.length(); i++) {
      char c = key.charAt(i);
      if (c == '\\' && (sb.length() == 0 || sb.charAt(sb.length() - 1) == '\\'))
        continue;
      sb.append(c);
    }
    while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\\')
      sb.setLength(sb.length() - 1);
    return sb.toString().trim();
  }

  private static String valueName(String value) {
    return (value == null) ? "" : value;
  }

  private static String lower(String s) {
    return s.toLowerCase(Locale.ROOT);
  }

  /** Replaces %NAME% by the value of the environment variable NAME (any case); unknown names stay. */
  private static String expandEnvironment(String text) {
    if (text == null || text.indexOf('%') < 0)
      return text;
    Map<String, String> env = System.getenv();
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      int start = text.indexOf('%', i);
      int end = (start < 0) ? -1 : text.indexOf('%', start + 1);
      if (end < 0) {
        sb.append(text.substring(i));
        break;
      }
      String name = text.substring(start + 1, end);
      String replacement = null;
      if (name.length() > 0) {
        replacement = env.get(name);
        if (replacement == null)
          for (Map.Entry<String, String> e : env.entrySet())
            if (e.getKey().equalsIgnoreCase(name)) {
              replacement = e.getValue();
              break;
            }
      }
      if (replacement != null) {
        sb.append(text, i, start).append(replacement);
        i = end + 1;
      } else {
        sb.append(text, i, end);
        i = end;
      }
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------- file

  /** Reads the file again when another program changed it since it was last read or written. */
  private void refresh() throws ServiceException {
    if (file == null || !file.exists() || stamp() == stamp)
      return;
    keys.clear();
    try {
      load();
    } catch (IOException e) {
      throw new ServiceException(REGISTRY_ERROR, "Cannot read the registry file " + file + ": " + e);
    }
  }

  private long stamp() {
    return file.lastModified() * 31 + file.length();
  }

  private void load() throws IOException {
    stamp = stamp();
    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    Key current = null;
    for (int n = 0; n < lines.size(); n++) {
      String line = lines.get(n);
      if (n == 0 && line.length() > 0 && line.charAt(0) == '\uFEFF')
        line = line.substring(1);
      line = line.trim();
      // a value of another type may go on over several lines ending in a backslash
      while (line.endsWith("\\") && !line.startsWith("[") && !line.endsWith("\"") && n + 1 < lines.size())
        line = line.substring(0, line.length() - 1) + lines.get(++n).trim();
      if (line.length() == 0 || line.startsWith(";") || line.equals(HEADER) || line.equals("REGEDIT4"))
        continue;
      int lineNo = n + 1;
      if (line.startsWith("[")) {
        if (!line.endsWith("]"))
          throw malformed(lineNo, line);
        String name = line.substring(1, line.length() - 1).trim();
        boolean delete = name.startsWith("-");
        if (delete)
          name = name.substring(1);
        String path = rootName(normalizeKey(name));
        if (path.length() == 0)
          throw malformed(lineNo, line);
        if (delete) {
          String lowerPath = lower(path);
          for (Iterator<String> it = keys.keySet().iterator(); it.hasNext();) {
            String k = it.next();
            if (k.equals(lowerPath) || k.startsWith(lowerPath + "\\"))
              it.remove();
          }
          current = null;
        } else {
          current = keys.get(lower(path));
          if (current == null) {
            current = new Key(path);
            keys.put(lower(path), current);
          }
        }
        continue;
      }
      if (current == null)
        throw malformed(lineNo, line);
      parseValue(current, line, lineNo);
    }
  }

  private void parseValue(Key key, String line, int lineNo) {
    String name;
    int pos;
    if (line.startsWith("@")) {
      name = "";
      pos = 1;
    } else if (line.startsWith("\"")) {
      int end = closingQuote(line, 1);
      if (end < 0)
        throw malformed(lineNo, line);
      name = unescape(line.substring(1, end));
      pos = end + 1;
    } else {
      throw malformed(lineNo, line);
    }
    while (pos < line.length() && line.charAt(pos) == ' ')
      pos++;
    if (pos >= line.length() || line.charAt(pos) != '=')
      throw malformed(lineNo, line);
    String data = line.substring(pos + 1).trim();
    if (data.equals("-")) {
      key.values.remove(lower(name));
      return;
    }
    Value v = new Value(name);
    if (data.startsWith("\"")) {
      // the text runs to the last double quote of the line
      if (data.length() < 2 || !data.endsWith("\""))
        throw malformed(lineNo, line);
      v.type = STRING;
      v.text = unescape(data.substring(1, data.length() - 1));
    } else if (data.regionMatches(true, 0, "dword:", 0, 6)) {
      try {
        v.number = (int) Long.parseLong(data.substring(6).trim(), 16);
      } catch (NumberFormatException e) {
        throw malformed(lineNo, line);
      }
      v.type = DWORD;
    } else {
      v.type = OTHER;
      v.text = data;
    }
    key.values.put(lower(name), v);
  }

  /** The index of the closing double quote at or after from, skipping escaped characters; -1 if none. */
  private static int closingQuote(String s, int from) {
    for (int i = from; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == '\\' || s.charAt(i + 1) == '"'))
        i++;
      else if (c == '"')
        return i;
    }
    return -1;
  }

  /** \\ gives \ and \" gives "; a backslash before another character stays. */
  private static String unescape(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == '\\' || s.charAt(i + 1) == '"')) {
        sb.append(s.charAt(i + 1));
        i++;
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escape(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /** The path with a short root name (HKLM, ...) written out in full. */
  private static String rootName(String path) {
    int slash = path.indexOf('\\');
    String root = (slash < 0) ? path : path.substring(0, slash);
    String rest = (slash < 0) ? "" : path.substring(slash);
    String[][] shortNames = { { "HKLM", HKLM }, { "HKCU", "HKEY_CURRENT_USER" }, { "HKCR", "HKEY_CLASSES_ROOT" },
        { "HKU", "HKEY_USERS" }, { "HKCC", "HKEY_CURRENT_CONFIG" } };
    for (int i = 0; i < shortNames.length; i++)
      if (root.equalsIgnoreCase(shortNames[i][0]))
        return shortNames[i][1] + rest;
    if (root.equalsIgnoreCase(HKLM))
      return HKLM + rest;
    return path;
  }

  private IllegalArgumentException malformed(int lineNo, String line) {
    return new IllegalArgumentException("Registry file " + file + ", line " + lineNo + ": not in the .reg layout: " + line);
  }

  private void save() throws ServiceException {
    if (file == null)
      return;
    try {
      Path target = file.toPath().toAbsolutePath();
      Path dir = target.getParent();
      if (dir != null)
        Files.createDirectories(dir);
      Path temp = Files.createTempFile(dir, file.getName(), ".tmp");
      try (BufferedWriter out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
        out.write(HEADER);
        out.newLine();
        for (Key k : keys.values()) {
          out.newLine();
          out.write("[" + k.path + "]");
          out.newLine();
          for (Value v : k.values.values()) {
            out.write(v.name.length() == 0 ? "@" : "\"" + escape(v.name) + "\"");
            out.write("=");
            if (v.type == STRING)
              out.write("\"" + escape(v.text) + "\"");
            else if (v.type == DWORD)
              out.write("dword:" + String.format("%08x", Integer.valueOf(v.number)));
            else
              out.write(v.text);
            out.newLine();
          }
        }
      }
      try {
        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      } catch (AtomicMoveNotSupportedException e) {
        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
      }
      stamp = stamp();
    } catch (IOException e) {
      ServiceException se = new ServiceException(REGISTRY_ERROR, "Cannot write the registry file " + file + ": " + e);
      se.initCause(e);
      throw se;
    }
  }
}
