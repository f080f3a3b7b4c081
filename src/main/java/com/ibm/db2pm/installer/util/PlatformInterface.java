package com.ibm.db2pm.installer.util;

/**
 * This interface is used to reference operating systems
 * by a number rather than a string.
 * 
 */
public interface PlatformInterface
{
    /**
     * This method helps getting know the operating system
     * on which the installation is running.
     * 
     * @return int the operating system (AIX, HPUX, LINUX, PLINUX, ZLINUX, SUNOS, WINDOWS, UNKNOWN)
     */
    public int currentOS();

    /**
     * Operating system AIX.
     * Used by the installer.
     * 
     * @see com.ibm.db2pm.installer.util.PlatformInterface#currentOS
     */
    public static final int    AIX         = 1;

    /**
     * Operating system HPUX.
     * Used by the installer.
     * 
     * @see com.ibm.db2pm.installer.util.PlatformInterface#currentOS
     */
    public static final int    HPUX        = 2;

    /**
     * Operating system Linux.
     * Used by the installer.
     * 
     * @see com.ibm.db2pm.installer.util.PlatformInterface#currentOS
     */
    public static final int    LINUX       = 3;

    /**
     * Operating system Linux on PowerPC.
     * Used by the installer.
     * 
     * @see com.ibm.db2pm.installer.util.PlatformInterface#currentOS
     */
    public static final int    PLINUX      = 4;

    /**
     * Operating system Linux on zSeries.
     * Used by the installer.
     * 
     * @see com.ibm.db2pm.installer.util.PlatformInterface#currentOS
     */
    public static final int    ZLINUX      = 5;

    /**
     * Operating system SunOS.
     * Used by the installer.
     * 
     * @see com.ibm.db2pm.installer.util.PlatformInterface#currentOS
     */
    public static final int    SUNOS       = 6;

    /**
     * Operating system Windows.
     * Used by the installer.
     * 
     * @see com.ibm.db2pm.installer.util.PlatformInterface#currentOS
     */
    public static final int    WINDOWS     = 7;

    /**
     * Operating system unknown.
     * Used by the installer.
     * 
     * @see com.ibm.db2pm.installer.util.PlatformInterface#currentOS
     */
    public static final int    UNKNOWN     = 0;
}
