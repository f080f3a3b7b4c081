package com.ibm.db2pm.installer.db2;

import java.io.PrintStream;

/*
 * This class describes a DB2 installation found on the system: its type
 * (2 supported, 1 not supported, -1 illegal for this setup), version, edition,
 * the prerequisite and recommended signatures and, indexed in step, its
 * signatures, locations and Visual Explains.
 */
public class DB2 {

    private int type = 0;
    private int version = 0;
    private String edition = null;
    private String prerequisite = null;
    private String recommendation = null;
    /**
     * signatures, locations and visualExplains are kept in step: entry i of each belongs to the
     * same installation copy. The other two arrays may be shorter or null; print then shows no
     * location or Visual Explain for the missing entries.
     */
    private DB2Signature[] signatures = null;
    private DB2Location[] locations = null;
    private DB2VisualExplain[] visualExplains = null;
    /**
     * The constructor never sets this; it stays false until setUsed is called.
     */
    private boolean used = false;

    /**
     * Creates the description of a DB2 installation.
     * @param type 2 for a supported, 1 for a not supported, -1 for an illegal edition.
     * @param version The version of the DB2 installation, e.g. 8.
     * @param edition The name of the DB2 edition.
     * @param prerequisite The minimum signature, e.g. "8.0.0.0".
     * @param recommendation The recommended signature, e.g. "8.0.0.0".
     * @param signatures The signatures of the installation.
     * @param locations The locations, one for each signature.
     * @param visualExplains The Visual Explains, one for each signature (entries may be null).
     */
    public DB2(int type, int version, String edition, String prerequisite, String recommendation,
               DB2Signature[] signatures, DB2Location[] locations, DB2VisualExplain[] visualExplains) {
        // The arrays are stored as given, not copied, and the getters return these same arrays, so
        // changes made by the caller show up here.
        this.type = type;
        this.version = version;
        this.edition = edition;
        this.prerequisite = prerequisite;
        this.recommendation = recommendation;
        this.signatures = signatures;
        this.locations = locations;
        this.visualExplains = visualExplains;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getEdition() {
        return edition;
    }

    public String getPrerequisite() {
        return prerequisite;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public DB2Signature[] getSignatures() {
        return signatures;
    }

    public DB2Location[] getLocations() {
        return locations;
    }

    public DB2VisualExplain[] getVisualExplains() {
        return visualExplains;
    }

    /**
     * Returns true if this DB2 installation is used by the setup.
     */
    public boolean isUsed() {
        return used;
    }

    /**
     * Marks this DB2 installation as used (or not used) by the setup.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * Prints this DB2 installation to the given stream: the general data first,
     * then each signature with its location and Visual Explain.
     */
    public void print(PrintStream out) {
        out.println("========================================================================");
        out.println("DB2 Settings:");
        out.println("========================================================================");
        out.println();
        // Any type other than -1, 1 or 2, such as the default 0, is printed as "unknown".
        String typeName = "unknown";
        switch (type) {
            case -1: typeName = "illegal"; break;
            case 1:  typeName = "not supported"; break;
            case 2:  typeName = "supported"; break;
        }
        out.println("DB2 Edition:             " + edition);
        out.println("DB2 Type:                " + type + " (" + typeName + ")");
        out.println("DB2 Version:             " + version);
        out.println("DB2 Prerequisite:        " + prerequisite);
        out.println("DB2 Recommendation:      " + recommendation);
        out.println("DB2 Used:                " + used);
        out.println();
        // A null signatures array prints no signature blocks, only the frame lines.
        int count = (signatures == null) ? 0 : signatures.length;
        for (int i = 0; i < count; i++) {
            out.println("------------------------------------------------------------------------");
            out.println();
            DB2Signature signature = signatures[i];
            // A null entry still gets its separator and blank line, but no name or signature.
            if (signature != null) {
                out.println("Name:                    " + signature.getName());
                out.println("Signature:               " + signature.getSignature());
            }
            // An index past the end of locations, or a null array, prints no location lines
            // instead of throwing.
            DB2Location location = (locations != null && i < locations.length) ? locations[i] : null;
            if (location != null) {
                out.println("Location:                " + location.getLocation());
                out.println("Tools Location:          " + location.getToolsLocation());
                out.println("Java Location:           " + location.getJavaLocation());
            }
            DB2VisualExplain explain = (visualExplains != null && i < visualExplains.length) ? visualExplains[i] : null;
            // One Visual Explain can print both the UDB and the z/OS line; each is checked on its
            // own.
            if (explain != null && explain.isVisualExplainForUDB()) {
                out.println("Visual Explain for UDB:  " + explain.getLocationForUDB());
            }
            if (explain != null && explain.isVisualExplainForZOS()) {
                out.println("Visual Explain for z/OS: " + explain.getLocationForZOS());
            }
            out.println();
        }
        out.println("========================================================================");
    }

}
