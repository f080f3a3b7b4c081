/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
 * Root id 4 is HKEY_LOCAL_MACHINE. Key names compare without case; a key exists when it
 * has a section or a key below it has. A missing file is an empty registry. Every change is written
 * to the file at once, and the file is read again when another program changed it. The boolean of
 * the string methods is not used.
 */
public class Win32RegistryService {

  private static final String HEADER = "Windows Registry Editor Version 5.00";

  private final File file;
  /** The values (String or Integer) of each key that has a section, by the key's full path. */
  private final Map<String, Map<String, Object>> keys = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  /** The time and size of the file when it was last read or written. */
  private long stamp;

  /**
   * This stub keeps the registry in the text file passed here, while the framework's service reads
   * and writes the Windows registry itself.
   */
  public Win32RegistryService(File file) {
    this.file = file;
  }

  public synchronized boolean keyExists(int root, String key) throws ServiceException {
    String path = path(root, key);
    refresh();
    for (String k : keys.keySet())
      if (k.equalsIgnoreCase(path) || k.regionMatches(true, 0, path + "\\", 0, path.length() + 1))
        return true;
    return false;
  }

  public synchronized boolean valueExists(int root, String key, String value) throws ServiceException {
    String path = path(root, key);
    refresh();
    return keys.containsKey(path) && keys.get(path).containsKey(value);
  }

  public synchronized String getStringValue(int root, String key, String value, boolean expand) throws ServiceException {
    return (String) value(root, key, value, String.class);
  }

  public synchronized void setStringValue(int root, String key, String value, boolean expand, String data) throws ServiceException {
    put(root, key, value, data);
  }

  public synchronized int get32BitValue(int root, String key, String value) throws ServiceException {
    return (Integer) value(root, key, value, Integer.class);
  }

  public synchronized void set32BitValue(int root, String key, String value, int data) throws ServiceException {
    put(root, key, value, data);
  }

  /** Makes the key parentKey\subKey exist, even without values. */
  public synchronized void createKey(int root, String parentKey, String subKey) throws ServiceException {
    String path = path(root, parentKey + "\\" + subKey);
    refresh();
    keys.computeIfAbsent(path, k -> new LinkedHashMap<>());
    save();
  }

  /** Removes the key parentKey\subKey with its values, and with the keys below it when recursive. */
  public synchronized void deleteKey(int root, String parentKey, String subKey, boolean recursive) throws ServiceException {
    String path = path(root, parentKey + "\\" + subKey);
    refresh();
    keys.keySet().removeIf(k -> k.equalsIgnoreCase(path) || recursive && k.regionMatches(true, 0, path + "\\", 0, path.length() + 1));
    save();
  }

  /** The full path of the key, without empty parts. */
  private static String path(int root, String key) throws ServiceException {
    if (root != 4)
      throw new ServiceException(800, "Unknown registry root " + root);
    StringBuilder path = new StringBuilder("HKEY_LOCAL_MACHINE");
    for (String part : key.split("\\\\"))
      if (!part.isEmpty())
        path.append('\\').append(part);
    return path.toString();
  }

  private Object value(int root, String key, String value, Class<?> type) throws ServiceException {
    String path = path(root, key);
    refresh();
    Object data = keys.containsKey(path) ? keys.get(path).get(value) : null;
    if (!type.isInstance(data))
      throw new ServiceException(800, "No " + type.getSimpleName() + " value \"" + value + "\" at " + path);
    return data;
  }

  private void put(int root, String key, String value, Object data) throws ServiceException {
    String path = path(root, key);
    refresh();
    keys.computeIfAbsent(path, k -> new LinkedHashMap<>()).put(value, data);
    save();
  }

  private long stamp() {
    return file.lastModified() * 31 + file.length();
  }

  private void refresh() throws ServiceException {
    if (!file.exists() || stamp() == stamp)
      return;
    keys.clear();
    try {
      Map<String, Object> section = null;
      for (String line : Files.readAllLines(file.toPath())) {
        line = line.trim();
        if (line.startsWith("[") && line.endsWith("]")) {
          String path = line.substring(1, line.length() - 1);
          section = keys.computeIfAbsent(path, k -> new LinkedHashMap<>());
        } else if (line.startsWith("\"") && section != null) {
          List<String> name = new ArrayList<>();
          int end = unquote(line, 0, name);
          String data = line.substring(line.indexOf('=', end) + 1).trim();
          if (data.startsWith("\""))
            unquote(data, 0, name);
          section.put(name.get(0), data.startsWith("dword:") ? (Object) Integer.parseUnsignedInt(data.substring(6), 16) : name.get(1));
        }
      }
    } catch (IOException | RuntimeException e) {
      throw new ServiceException(800, "Cannot read the registry file " + file + ": " + e);
    }
    stamp = stamp();
  }

  /**
   * Adds the text of the quoted string at start to texts, with \\ and \" unescaped (a backslash
   * before another character is kept); returns the index after its closing quote.
   */
  private static int unquote(String line, int start, List<String> texts) {
    StringBuilder text = new StringBuilder();
    int i = start + 1;
    for (; i < line.length() && line.charAt(i) != '"'; i++) {
      char c = line.charAt(i);
      if (c == '\\' && i + 1 < line.length() && (line.charAt(i + 1) == '\\' || line.charAt(i + 1) == '"'))
        c = line.charAt(++i);
      text.append(c);
    }
    texts.add(text.toString());
    return i + 1;
  }

  private void save() throws ServiceException {
    StringBuilder out = new StringBuilder(HEADER).append("\n");
    for (Map.Entry<String, Map<String, Object>> key : keys.entrySet()) {
      out.append("\n[").append(key.getKey()).append("]\n");
      for (Map.Entry<String, Object> value : key.getValue().entrySet()) {
        out.append(quote(value.getKey())).append('=');
        Object data = value.getValue();
        out.append(data instanceof Integer ? String.format("dword:%08x", data) : quote((String) data)).append('\n');
      }
    }
    try {
      Files.writeString(file.toPath(), out);
    } catch (IOException e) {
      throw new ServiceException(800, "Cannot write the registry file " + file + ": " + e);
    }
    stamp = stamp();
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
