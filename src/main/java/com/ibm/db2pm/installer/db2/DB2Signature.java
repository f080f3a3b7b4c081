package com.ibm.db2pm.installer.db2;

/*
 * This class holds the signature of a DB2 installation: its name and its
 * version, release, modification and level.
 */
public class DB2Signature {

    private String name = null;
    private int version = 0;
    private int release = 0;
    private int modification = 0;
    private int level = 0;

    /**
     * Creates the signature of a DB2 installation.
     * @param name The name of the DB2 edition.
     * @param version The version, e.g. 8.
     * @param release The release, e.g. 2.
     * @param modification The modification, e.g. 0.
     * @param level The level (fix pack), e.g. 7.
     */
    public DB2Signature(String name, int version, int release, int modification, int level) {
        this.name = name;
        this.version = version;
        this.release = release;
        this.modification = modification;
        this.level = level;
    }

    /**
     * Returns the name of the DB2 edition.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the signature as dotted text "version.release.modification.level",
     * e.g. "8.2.0.7", the same form that the signatures of the setup use.
     */
    public String getSignature() {
        return version + "." + release + "." + modification + "." + level;
    }

    public int getVersion() {
        return version;
    }

    public int getRelease() {
        return release;
    }

    public int getModification() {
        return modification;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns true if this signature is at least the given one. The parts are
     * compared in turn, version first, then release, modification and level;
     * the first part that differs decides.
     */
    public boolean satisfies(int version, int release, int modification, int level) {
        if (this.version != version) {
            return this.version > version;
        }
        if (this.release != release) {
            return this.release > release;
        }
        if (this.modification != modification) {
            return this.modification > modification;
        }
        // Only the last part uses >=, so a signature equal to the given one satisfies it.
        return this.level >= level;
    }

}
