/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

/**
 * The attributes of a file as a set of flags: 1/2/4 owner read/write/execute, 8/16/32 group,
 * 64/128/256 world, 4096 directory.
 */
public class FileAttributes {

  private int flags;

  /** Switches the given flag (or flags) on or off. */
  public void setAttributeState(int flag, boolean on) {
    if (on)
      flags |= flag;
    else
      flags &= ~flag;
  }

  /** true when every bit of flag is on. */
  public boolean getAttributeState(int flag) {
    return (flags & flag) == flag;
  }
}
