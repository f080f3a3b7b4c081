/*
 * Registers a Windows service by running a helper executable from the startup directory, then runs
 * it again to set the service's description. customExecute first resolves every configured
 * property through resolveString and writes the results back into the fields. It then turns the
 * startup flag into AUTO or MANUAL and logs each value with the password masked. Next it starts
 * the executable with an -i argument list and waits for its exit code, then starts it with -d, the
 * internal name and a quoted description. The setters must be filled before customExecute runs,
 * since it reads only these fields.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.util.LogUtils;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/**
 * The properties are strings set through the bean setters. After resolution, all of them except
 * the startup behaviour go to the executable as they are.
 */
public class ServiceCreateWindowsService extends AbstractWizardAction {

    private String serviceInternalName;
    private String serviceDisplayName;
    private String serviceCreateExecutable;
    private String serviceJavaExecutable;
    private String serviceStartupDirectory;
    private String serviceUserName;
    private String serviceUserPassword;
    private String serviceDB2Instance;
    private String serviceClassPath;
    private String serviceServerVariableHomeDirectory;
    private String serviceServerVariableDdlDirectory;
    private String serviceServerVariableGroup;
    private String serviceServerVariableWordWidth;
    private String serviceServerVariableDB2Instance;
    private String serviceServerMainClass;
    /**
     * Exit code of the command run most recently; the description call overwrites the registration
     * result.
     */
    private int returnValue;
    /**
     * Text form of the registration command, built only for the log; the password slot holds fixed
     * placeholder text instead of the password.
     */
    private String callExecutableString;
    /**
     * Holds the raw flag until customExecute runs, and afterwards "AUTO" or "MANUAL".
     */
    private String serviceStartupBehaviour;
    
   

    /**
     * Nothing is added at build time.
     */
    public void customBuild(WizardBuilderSupport builder) {
    }
   
    public void customExecute(WizardBeanEvent event) throws ServiceException {
       
		// Exceptions of the four caught types are logged and not rethrown, so customExecute
		// returns normally and the wizard goes on. An exception in the first command also skips
		// the description step.
		try {
		    // Each field is replaced by its resolved value, so after one run the fields hold
		    // resolved strings rather than the configured expressions.
		    serviceInternalName = resolveString(serviceInternalName);
		    serviceDisplayName = resolveString(serviceDisplayName);
		    serviceCreateExecutable = resolveString(serviceCreateExecutable);
		    serviceJavaExecutable = resolveString(serviceJavaExecutable);
		    serviceStartupDirectory = resolveString(serviceStartupDirectory);
		    serviceStartupBehaviour = resolveString(serviceStartupBehaviour);
		    serviceUserName = resolveString(serviceUserName);
		    serviceUserPassword = resolveString(serviceUserPassword);
		    serviceDB2Instance = resolveString(serviceDB2Instance);
		    serviceClassPath = resolveString(serviceClassPath);
		    serviceServerVariableHomeDirectory = resolveString(serviceServerVariableHomeDirectory);
		    serviceServerVariableDdlDirectory = resolveString(serviceServerVariableDdlDirectory);
		    serviceServerVariableGroup = resolveString(serviceServerVariableGroup);
		    serviceServerVariableWordWidth = resolveString(serviceServerVariableWordWidth);
		    serviceServerVariableDB2Instance= resolveString(serviceServerVariableDB2Instance);
		    serviceServerMainClass = resolveString(serviceServerMainClass);
		    
		    // Only "true", ignoring case, gives AUTO: "TRUE" gives AUTO, while "yes" or "" gives
		    // MANUAL. A null value throws NullPointerException here, which the last catch logs
		    // before any command is run.
		    if (this.serviceStartupBehaviour.equalsIgnoreCase("true")) {
                this.serviceStartupBehaviour = "AUTO";
            }else{
                this.serviceStartupBehaviour = "MANUAL";
            }
		    
		    getInstallService().logEvent("Service Internal Name :" + serviceInternalName);
		    getInstallService().logEvent("Service Display Name :" + serviceDisplayName);
		    getInstallService().logEvent("Service Create Executable :" + serviceCreateExecutable);
		    getInstallService().logEvent("Service Java Executable :" + serviceJavaExecutable);
		    getInstallService().logEvent("Service Startup Directory :" + serviceStartupDirectory);
		    getInstallService().logEvent("Service Startup Behaviour: " + serviceStartupBehaviour);
		    getInstallService().logEvent("Service User Name :" + serviceUserName);
		    // The password itself never reaches the log, only this fixed text.
		    getInstallService().logEvent("Service User Password :" + "Not displayed in the log.");
		    getInstallService().logEvent("Service DB2 Instance :" + serviceDB2Instance);
		    getInstallService().logEvent("Service Class Path :" + serviceClassPath);
		    getInstallService().logEvent("Service Server Variable Home Directory :" + serviceServerVariableHomeDirectory);
		    getInstallService().logEvent("Service Server Variable DDL Directory :" + serviceServerVariableDdlDirectory);
		    getInstallService().logEvent("Service Server Variable Group :" + serviceServerVariableGroup);
		    getInstallService().logEvent("Service Server Variable Word Width :" + serviceServerVariableWordWidth);
		    getInstallService().logEvent("Service Server Variable DB2 Instance :" + serviceServerVariableDB2Instance);
		    getInstallService().logEvent("Service Server Main Class :" + serviceServerMainClass);
		    
		    // These tokens only mirror the real call for the log. The argument array passed to
		    // exec below is what the executable receives, and only that array carries the
		    // password.
		    callExecutableString = 
		        serviceStartupDirectory + "\\" + serviceCreateExecutable + " " + 
		    	"-i" + " " + 
		    	serviceInternalName + " " + 
				serviceDisplayName + " " +  
				serviceJavaExecutable + " " + 
				serviceStartupDirectory + " " + 
				serviceUserName + " " + 
				"**don't display password in log** " + 
				 "-Xms32MB" + " " +
				serviceDB2Instance + " " + 
				serviceStartupBehaviour + " " + 
				 "-cp"  + " " + 
				serviceClassPath + " " + 
				serviceServerVariableGroup + " " + 
				serviceServerVariableWordWidth + " " + 
				serviceServerVariableDB2Instance + " " + 
				serviceServerVariableHomeDirectory + " " + 
				serviceServerVariableDdlDirectory + " " + 
				serviceServerMainClass;
		    
		    getInstallService().logEvent("String to call executable :" + callExecutableString);
		    
		    /* 
		     * Insert the Service to LOCAL Windows System
		     */
			returnValue= Runtime.getRuntime().exec (
				new String [] {
				    serviceStartupDirectory + "\\" + serviceCreateExecutable,
				    "-i",
				    serviceInternalName,
				    serviceDisplayName, 
				    serviceJavaExecutable,
					serviceStartupDirectory, 
					serviceUserName, 
					serviceUserPassword,
					serviceDB2Instance,
					serviceStartupBehaviour,
					"-cp",
					serviceClassPath,
					serviceServerVariableGroup,
					serviceServerVariableWordWidth,
					 "-Xms32MB",
					serviceServerVariableDB2Instance,
					serviceServerVariableHomeDirectory,
					serviceServerVariableDdlDirectory,
					serviceServerMainClass
            	}
		    ).waitFor();
			
			// waitFor blocks until the executable exits, so this is its exit code. The code is
			// only logged, and the description step below runs whatever its value.
			getInstallService().logEvent("Return code of "+serviceCreateExecutable+" : "+returnValue);
			
			// Builds a resolveString expression for the SERVICE_DESCRIPTION entry of RESOURCES,
			// with the DB2 instance as a further argument, and resolves it into the description
			// text.
			String description = resolveString("$L(" + RESOURCES + ",SERVICE_DESCRIPTION" + 
				","+ serviceDB2Instance + ")");
            // The description is wrapped in literal double quotes and passed as one array element.
            // It follows -d and the same internal name used at registration.
            String commandString[] = new String [] {
				    serviceStartupDirectory + "\\" + serviceCreateExecutable,
				    "-d",
				    serviceInternalName,
				    "\"" + description + "\""
            };
			//modify description of service
			getInstallService().logEvent("String to call executable :");
			// The array can be logged as it is because it holds no password.
			getInstallService().logStringArray(commandString);
			// Runs the description command and waits for it; its exit code replaces the
			// registration code in returnValue.
			returnValue= Runtime.getRuntime().exec (commandString).waitFor();
			getInstallService().logEvent("Return code of "+serviceCreateExecutable+" : "+returnValue);	
			
		}catch (IOException e) {
		    // Raised when either command cannot be started, for example when the executable path
		    // does not exist.
		    getInstallService().logEvent("There is an I/O error occured during register windows service.");
			LogUtils.getLog().logEvent(event, "err", e);
		}catch (InterruptedException e) {
		    LogUtils.getLog().logEvent(event, "err", e);
		}catch (IllegalArgumentException e) {
		    getInstallService().logEvent("Illegal Arguments: Please check propertiers for wizzard action.");
			LogUtils.getLog().logEvent(event, "err", e);
		}catch (NullPointerException e) {
		    // A property that resolved to null becomes a null array element, and starting the
		    // process then throws NullPointerException. A null startup flag also ends up here.
		    getInstallService().logEvent("Command string for call execuatble is null.");
		    LogUtils.getLog().logEvent(event, "err", e);
		}
		
    }//customExecute

    /*
     * setter and getter methods
     */
    public String getServiceClassPath()
    {
        return serviceClassPath;
    }
    public void setServiceClassPath(String serviceClassPath)
    {
        this.serviceClassPath = serviceClassPath;
    }

    public String getServiceCreateExecutable() {
        return serviceCreateExecutable;
    }
    
    public void setServiceCreateExecutable(String serviceCreateExecutable) {
        this.serviceCreateExecutable = serviceCreateExecutable;
    }
    
    public String getServiceDB2Instance() {
        return serviceDB2Instance;
    }
    
    public void setServiceDB2Instance(String serviceDB2Instance) {
        this.serviceDB2Instance = serviceDB2Instance;
    }
    
    public String getServiceDisplayName() {
        return serviceDisplayName;
    }
    
    public void setServiceDisplayName(String serviceDisplayName) {
        this.serviceDisplayName = serviceDisplayName;
    }
    
    public String getServiceInternalName() {
        return serviceInternalName;
    }
    
    public void setServiceInternalName(String serviceInternalName) {
        this.serviceInternalName = serviceInternalName;
    }
    
    public String getServiceJavaExecutable() {
        return serviceJavaExecutable;
    }
    
    public void setServiceJavaExecutable(String serviceJavaExecutable) {
        this.serviceJavaExecutable = serviceJavaExecutable;
    }
    
    public String getserviceServerMainClass() {
        return serviceServerMainClass;
    }
    
    public void setserviceServerMainClass(String serviceServerMainClass) {
        this.serviceServerMainClass = serviceServerMainClass;
    }
    
    public String getServiceStartupDirectory() {
        return serviceStartupDirectory;
    }
    
    public void setServiceStartupDirectory(String serviceStartupDirectory) {
        this.serviceStartupDirectory = serviceStartupDirectory;
    }
    
    public String getServiceUserName() {
        return serviceUserName;
    }
    
    public void setServiceUserName(String serviceUserName) {
        this.serviceUserName = serviceUserName;
    }
    
    public String getServiceUserPassword() {
        return serviceUserPassword;
    }
    
    /**
     * In the registration call the password reaches the executable as a plain command-line
     * argument.
     */
    public void setServiceUserPassword(String serviceUserPassword) {
        this.serviceUserPassword = serviceUserPassword;
    }
    
    /**
     * After customExecute this returns AUTO or MANUAL rather than the value that was set.
     */
    public String getServiceStartupBehaviour() {
        return serviceStartupBehaviour;
    }
    
    public void setServiceStartupBehaviour(String serviceStartupBehaviour) {
        this.serviceStartupBehaviour = serviceStartupBehaviour;
    }
    
    public String getserviceServerVariableDdlDirectory() {
        return serviceServerVariableDdlDirectory;
    }
    
    public void setserviceServerVariableDdlDirectory(String serviceServerVariableDdlDirectory) {
        this.serviceServerVariableDdlDirectory = serviceServerVariableDdlDirectory;
    }
    
    public String getserviceServerVariableGroup() {
        return serviceServerVariableGroup;
    }
    
    public void setserviceServerVariableGroup(String serviceServerVariableGroup) {
        this.serviceServerVariableGroup = serviceServerVariableGroup;
    }
    
    public String getserviceServerVariableHomeDirectory() {
        return serviceServerVariableHomeDirectory;
    }
    
    public void setserviceServerVariableHomeDirectory(String serviceServerVariableHomeDirectory) {
        this.serviceServerVariableHomeDirectory = serviceServerVariableHomeDirectory;
    }
    
    public String getserviceServerVariableWordWidth() {
        return serviceServerVariableWordWidth;
    }
    
    public void setserviceServerVariableWordWidth(String serviceServerVariableWordWidth) {
        this.serviceServerVariableWordWidth = serviceServerVariableWordWidth;
    }
    
    public String getServiceServerVariableDB2Instance() {
        return serviceServerVariableDB2Instance;
    }
    
    public void setServiceServerVariableDB2Instance(String serviceServerVariableDB2Instance) {
        this.serviceServerVariableDB2Instance = serviceServerVariableDB2Instance;
    }
}
