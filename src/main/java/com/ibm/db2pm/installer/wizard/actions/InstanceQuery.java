/*
 * Finds the DB2 instances on the machine and publishes their names to the wizard. customExecute
 * reads the DB2 installations from the "DB2" service value and runs db2ilist in each known
 * location. Each run's output lines go into a shared sorted set. The set is then joined with ";"
 * into the INSTANCE_ALL_INSTANCES variable.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class InstanceQuery extends AbstractWizardAction {

	private String db2ilistCommandOnWindows = "bin/db2ilist.exe";
	private String db2ilistCommandOnUnix = "bin/db2ilist";

	/**
	 * The set is never cleared, so if customExecute runs again on the same object, names found
	 * earlier stay in the result.
	 */
	private TreeSet instances = new TreeSet();  // TreeSet, so we can easily recognize duplicates, ...
												
	public void customBuild(WizardBuilderSupport support) {
	}

	public void customExecute(WizardBeanEvent event) throws ServiceException {
		// query the instances

		DB2[] db2s = (DB2[])getServices().getValue("DB2");

		// Null location entries are skipped. The boolean from findInstances is ignored, so a
		// location whose query fails just adds no names.
		for(int i=0; i<db2s.length; i++) {
			DB2Location[] db2Locations = db2s[i].getLocations();
			for(int j=0; j<db2Locations.length; j++) {
				DB2Location db2Location = db2Locations[j];
				if (db2Location != null)
					findInstances(db2Location.getLocation());
			}
		}

		// The set iterates in String order and the separator goes only between names: {"inst2",
		// "db2inst1"} gives "db2inst1;inst2". An empty set leaves the variable as "".
		String all_instances = "";
		Iterator iter = instances.iterator();
		while (iter.hasNext())
		{
			all_instances = all_instances + (String) iter.next();
			
			if (iter.hasNext())
				all_instances = all_instances + ";";
		}
		setVariable("INSTANCE_ALL_INSTANCES", all_instances);
	}
	
	/**
	 * Runs db2ilist from the given DB2 installation directory and collects the instance names it lists.
	 */
	private boolean findInstances(String installationDirectory) {

		try {
			String db2ilistCommand = null;
			CommandResult result;
			// The command path is relative to the DB2 installation directory.
			if(currentOS() == WINDOWS) {
				db2ilistCommand = this.getFileService().createFileName(installationDirectory, this.db2ilistCommandOnWindows);
			} else {
				db2ilistCommand = this.getFileService().createFileName(installationDirectory, this.db2ilistCommandOnUnix);
			}
			result = CommandUtils.executeCommand(db2ilistCommand, null);
			// A non-zero exit discards the output entirely, even if some instance names were
			// printed.
			if(result.getExitCode() != 0) {
				return(false);
			}

			// format the output of db2ilist
			StringTokenizer lines = new StringTokenizer(result.getStdout(), "\n");
			while(lines.hasMoreTokens()) {
				// Lines are trimmed, so Windows "\r\n" output loses its "\r". A blank output line
				// adds no name.
				String instance = lines.nextToken().trim();
				if(instance.length() > 0)
					this.instances.add(instance);
				
			}
			return(true);					
		} catch(Exception e) {
			// Any exception, from building the path or running the command, is swallowed here and
			// treated like a failed run.
			return(false);
		}
	}

	public String getDb2ilistCommandOnUnix() {
		return db2ilistCommandOnUnix;
	}

	public void setDb2ilistCommandOnUnix(String db2ilistCommandOnUnix) {
		this.db2ilistCommandOnUnix = db2ilistCommandOnUnix;
	}

	public String getDb2ilistCommandOnWindows() {
		return db2ilistCommandOnWindows;
	}

	public void setDb2ilistCommandOnWindows(String db2ilistCommandOnWindows) {
		this.db2ilistCommandOnWindows = db2ilistCommandOnWindows;
	}

}
