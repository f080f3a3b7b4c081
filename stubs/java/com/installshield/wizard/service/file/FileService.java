/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** File operations of the wizard, done on the local file system. */
public class FileService {

  /** Code of a ServiceException thrown for a failed file operation. */
  private static final int FILE_ERROR = 600;

  /** The FileAttributes bits in the order of the POSIX permissions below. */
  private static final int[] BITS = { 1, 2, 4, 8, 16, 32, 64, 128, 256 };
  private static final PosixFilePermission[] PERMISSIONS = {
      PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
      PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
      PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE };
  private static final int DIRECTORY = 4096;

  /** dir and name joined with the platform separator (no separator is doubled at the joint). */
  public String createFileName(String dir, String name) {
    if (dir == null || dir.length() == 0)
      return name;
    if (name == null || name.length() == 0)
      return dir;
    if (dir.endsWith("/") || dir.endsWith(File.separator))
      return dir + name;
    return dir + File.separator + name;
  }

  /**
   * The names (not paths) of all entries of dir, sorted; null when dir is no directory. The mode is
   * not used: every entry is listed.
   */
  public String[] getDirectoryList(String dir, int mode) throws ServiceException {
    if (dir == null || !file(dir).isDirectory())
      return null;
    List<String> names = new ArrayList<String>();
    try (DirectoryStream<Path> entries = Files.newDirectoryStream(file(dir).toPath())) {
      for (Path entry : entries)
        names.add(entry.getFileName().toString());
    } catch (IOException e) {
      throw failure("Cannot list the directory " + dir, e);
    }
    java.util.Collections.sort(names);
    return names.toArray(new String[names.size()]);
  }

  public boolean isDirectory(String path) {
    return path != null && file(path).isDirectory();
  }

  /** true when something (file or directory) exists at path. */
  public boolean fileExists(String path) {
    return path != null && file(path).exists();
  }

  /**
   * Deletes the directory at path.
   * @param onlyIfEmpty true: the directory is deleted only when it is empty (otherwise it is left
   *          as it is, without error)
   * @param recursive true: everything inside the directory is deleted first; false: a directory
   *          that is not empty cannot be deleted (ServiceException unless onlyIfEmpty)
   * @throws ServiceException if path is no directory (a missing path is no error) or the deletion
   *           fails
   */
  public void deleteDirectory(String path, boolean onlyIfEmpty, boolean recursive) throws ServiceException {
    File dir = file(path);
    if (!dir.exists() && !Files.isSymbolicLink(dir.toPath()))
      return;
    if (!dir.isDirectory() || Files.isSymbolicLink(dir.toPath()))
      throw new ServiceException(FILE_ERROR, "Not a directory: " + path);
    String[] content = dir.list();
    boolean empty = (content == null) || (content.length == 0);
    if (!empty) {
      if (onlyIfEmpty)
        return;
      if (!recursive)
        throw new ServiceException(FILE_ERROR, "The directory is not empty: " + path);
      deleteTree(dir.toPath());
      return;
    }
    try {
      Files.delete(dir.toPath());
    } catch (IOException e) {
      throw failure("Cannot delete the directory " + path, e);
    }
  }

  /** Deletes the file at path; a missing file is no error. */
  public void deleteFile(String path) throws ServiceException {
    try {
      Files.deleteIfExists(file(path).toPath());
    } catch (IOException e) {
      throw failure("Cannot delete the file " + path, e);
    }
  }

  /**
   * Writes the lines to a new file at path (an existing file is replaced), each ending with the
   * platform line separator; missing parent folders are created.
   */
  public void createAsciiFile(String path, String[] lines) throws ServiceException {
    writeLines(path, lines, false);
  }

  /** Appends the lines to the file at path (created when missing), each ending with the platform line separator. */
  public void appendToAsciiFile(String path, String[] lines) throws ServiceException {
    writeLines(path, lines, true);
  }

  /** Switches on the execute permission of owner, group and world (only the owner's where there is no POSIX). */
  public void setFileExecutable(String path) throws ServiceException {
    Path file = file(path).toPath();
    if (!Files.exists(file))
      throw new ServiceException(FILE_ERROR, "No such file: " + path);
    try {
      Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(file);
      permissions.add(PosixFilePermission.OWNER_EXECUTE);
      permissions.add(PosixFilePermission.GROUP_EXECUTE);
      permissions.add(PosixFilePermission.OTHERS_EXECUTE);
      Files.setPosixFilePermissions(file, permissions);
    } catch (UnsupportedOperationException e) {
      if (!file.toFile().setExecutable(true, false))
        throw new ServiceException(FILE_ERROR, "Cannot make the file executable: " + path);
    } catch (IOException e) {
      throw failure("Cannot make the file executable: " + path, e);
    }
  }

  /**
   * The POSIX permissions of path as FileAttributes bits (1/2/4 owner r/w/x, 8/16/32 group,
   * 64/128/256 world) plus 4096 when it is a directory.
   * @throws ServiceException if path does not exist or has no POSIX permissions
   */
  public FileAttributes getFileAttributes(String path) throws ServiceException {
    Path file = file(path).toPath();
    if (!Files.exists(file))
      throw new ServiceException(FILE_ERROR, "No such file: " + path);
    Set<PosixFilePermission> permissions;
    try {
      permissions = Files.getPosixFilePermissions(file);
    } catch (UnsupportedOperationException e) {
      throw new ServiceException(FILE_ERROR, "File attributes are not supported here: " + path);
    } catch (IOException e) {
      throw failure("Cannot read the attributes of " + path, e);
    }
    FileAttributes attributes = new FileAttributes();
    for (int i = 0; i < BITS.length; i++)
      attributes.setAttributeState(BITS[i], permissions.contains(PERMISSIONS[i]));
    attributes.setAttributeState(DIRECTORY, Files.isDirectory(file));
    return attributes;
  }

  /**
   * Sets the POSIX permissions of path from the FileAttributes bits; the directory bit (4096) only
   * describes the path and changes nothing.
   * @throws ServiceException if path does not exist or has no POSIX permissions
   */
  public void setFileAttributes(String path, FileAttributes attributes) throws ServiceException {
    Path file = file(path).toPath();
    if (!Files.exists(file))
      throw new ServiceException(FILE_ERROR, "No such file: " + path);
    Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
    for (int i = 0; i < BITS.length; i++)
      if (attributes.getAttributeState(BITS[i]))
        permissions.add(PERMISSIONS[i]);
    try {
      Files.setPosixFilePermissions(file, permissions);
    } catch (UnsupportedOperationException e) {
      throw new ServiceException(FILE_ERROR, "File attributes are not supported here: " + path);
    } catch (IOException e) {
      throw failure("Cannot set the attributes of " + path, e);
    }
  }

  /** The parent of path as written (null when path has no parent part). */
  public String getParent(String path) {
    return (path == null) ? null : file(path).getParent();
  }

  /**
   * Creates the directory path and its missing parents and returns the directories newly made
   * (absolute paths, outermost first); an empty array when the directory already exists.
   * @throws ServiceException if a part of the path is a file or a directory cannot be created
   */
  public String[] createDirectoryReturnNew(String path) throws ServiceException {
    File dir = file(path).getAbsoluteFile();
    List<File> missing = new ArrayList<File>();
    for (File f = dir; f != null && !f.exists(); f = f.getParentFile())
      missing.add(0, f);
    List<String> made = new ArrayList<String>();
    for (File f : missing) {
      try {
        Files.createDirectory(f.toPath());
        made.add(f.getPath());
      } catch (FileAlreadyExistsException e) {
        if (!f.isDirectory())
          throw new ServiceException(FILE_ERROR, "Not a directory: " + f.getPath());
      } catch (IOException e) {
        throw failure("Cannot create the directory " + f.getPath(), e);
      }
    }
    if (!dir.isDirectory())
      throw new ServiceException(FILE_ERROR, "Not a directory: " + dir.getPath());
    return made.toArray(new String[made.size()]);
  }

  private void writeLines(String path, String[] lines, boolean append) throws ServiceException {
    Path file = file(path).toPath();
    try {
      Path parent = file.toAbsolutePath().getParent();
      if (parent != null)
        Files.createDirectories(parent);
      StandardOpenOption mode = append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING;
      try (BufferedWriter writer = Files.newBufferedWriter(file, Charset.defaultCharset(),
          StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode)) {
        if (lines != null)
          for (int i = 0; i < lines.length; i++) {
            writer.write(lines[i] == null ? "" : lines[i]);
            writer.write(System.lineSeparator());
          }
      }
    } catch (IOException e) {
      throw failure("Cannot write the file " + path, e);
    }
  }

  /** Deletes a directory tree; symbolic links are removed, not followed. */
  private void deleteTree(Path root) throws ServiceException {
    try {
      if (Files.isDirectory(root, LinkOption.NOFOLLOW_LINKS)) {
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(root)) {
          for (Path entry : entries)
            deleteTree(entry);
        }
      }
      Files.deleteIfExists(root);
    } catch (IOException e) {
      throw failure("Cannot delete " + root, e);
    }
  }

  /**
   * The file at path. A host that plays Windows (os.name set to Windows on a system with '/' as
   * separator) reads '\\' in paths as the separator, as the Windows beans write them.
   */
  private static File file(String path) {
    if (System.getProperty("os.name").startsWith("Windows") && File.separatorChar == '/')
      path = path.replace('\\', '/');
    return new File(path);
  }

  private static ServiceException failure(String message, IOException cause) {
    ServiceException e = new ServiceException(FILE_ERROR, message + ": " + cause);
    e.initCause(cause);
    return e;
  }
}
