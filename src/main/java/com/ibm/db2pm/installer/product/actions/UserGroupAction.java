package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.util.CommandUtils;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Installer action that creates a user group and adds the users listed, separated by semicolons,
 * with per-OS commands.
 */
public class UserGroupAction extends AbstractProductAction
{
  private String group, description, users;
  
  public UserGroupAction()
  {
    group = "";
    description = "";
    users = "";
  }

  public void customBuild(ProductBuilderSupport builderSupport) throws IOException
  {
  	//dummy method, because nothing is to do here.
  }

	
	public void customInstall(ProductActionSupport actionSupport) throws ProductException, ServiceException
	{
		String groupName = resolveString(group);
    String groupDescription = resolveString(description);


    //tokenize the semicolon separated group users into array entries
		StringTokenizer tokenizer = new StringTokenizer(resolveString(users), ";");
    // Empty entries between semicolons are dropped by StringTokenizer, so "a;;b" yields two users.
    String[] userList = new String[tokenizer.countTokens()];
    for(int i=0; i<userList.length; i++)
      userList[i] = tokenizer.nextToken();

    // Users are only added once group creation has succeeded; each failure gives a warning, not an
    // exception.
    if(!addGroup(groupName, groupDescription))
      getInstallService().displayWarning("ERR_USER_GROUP_CREATE", "", new String[] {groupName});
    else if(!addUsersToGroup(groupName, userList))
      getInstallService().displayWarning("ERR_USER_GROUP_USERS", "", new String[] {groupName});
    else
      getInstallService().logEvent("LOG_USER_GROUP_CREATE", new String[] {groupName});

	}

	public void customReplace(ProductAction oldProduct, ProductActionSupport actionSupport) throws ProductException, ServiceException 
	{
		customInstall(actionSupport);
	}
	
	public void customUninstall(ProductActionSupport actionSupport)
	{
    
	}

  private boolean addGroup(String groupName, String groupDescription)
  {
    // Unknown operating systems report failure, which leads to the group creation warning.
    switch(currentOS()){
      case OS_AIX: return addGroup_AIX(groupName, groupDescription);
      case OS_HPUX: return addGroup_HPUX(groupName, groupDescription);
      case OS_Linux: return addGroup_Linux(groupName, groupDescription);
      case OS_LinuxIPF: return addGroup_Linux(groupName, groupDescription);
      case OS_LinuxZSeries: return addGroup_Linux(groupName, groupDescription);
      case OS_SunOS: return addGroup_SunOS(groupName, groupDescription);
      case OS_WINDOWS: return addGroup_Windows(groupName, groupDescription);
      default: return false;
    }
  }


  private boolean addGroup_AIX(String groupName, String groupDescription)
  {
    return addGroup_Linux(groupName, groupDescription);
  }


  private boolean addGroup_HPUX(String groupName, String groupDescription)
  {
    return addGroup_Linux(groupName, groupDescription);
  }


  private boolean addGroup_Linux(String groupName, String groupDescription)
  {
    //the group description is not used here
    int nResult = runGroupadd(new String[] {groupName});

    // groupadd exit code 9 means the group already exists, which counts as success.
    if(nResult != 0 && nResult != 9) //if result is unequal 0 or 9
      return false;
    else
      return true;

  }


  private boolean addGroup_SunOS(String groupName, String groupDescription)
  {
    return addGroup_Linux(groupName, groupDescription);
  }


  private boolean addGroup_Windows(String groupName, String groupDescription)
  {
    // Spaces in the description become underscores to keep the comment a single argument.
    String[] commands = {"LOCALGROUP", groupName, "/ADD", "/COMMENT:\"" + groupDescription.replace(' ', '_') + "\""};

    int nResult = runNet(commands);
    //exit codes 0 and 2 are both accepted
    if(nResult != 0 && nResult != 2){
      return false;
	  }
    else
      return true;
   
  }


  private boolean addUsersToGroup(String groupName, String[] userList)
  {

    switch(currentOS()){
      case OS_AIX: return addUsersToGroup_AIX(groupName, userList);
      case OS_HPUX: return addUsersToGroup_HPUX(groupName, userList);
      case OS_Linux: return addUsersToGroup_Linux(groupName, userList);
      case OS_LinuxIPF: return addUsersToGroup_Linux(groupName, userList);
      case OS_LinuxZSeries: return addUsersToGroup_Linux(groupName, userList);
      case OS_SunOS: return addUsersToGroup_SunOS(groupName, userList);
      case OS_WINDOWS: return addUsersToGroup_Windows(groupName, userList);
      default: return false;
    }
  }

  

  /**
   * @param groupName
   * @param userList
   */
  private boolean addUsersToGroup_AIX(String groupName, String[] userList)
  {
    return addUsersToGroup_Linux(groupName, userList);
  }


  /**
   * @param groupName
   * @param userList
   */
  private boolean addUsersToGroup_HPUX(String groupName, String[] userList)
  {
    return addUsersToGroup_Linux(groupName, userList);
  }


  /**
   * @param groupName
   * @param userList
   */
  private boolean addUsersToGroup_Linux(String groupName, String[] userList)
  {
    //if no users selected leave the group empty; otherwise each user is added with gpasswd
    for(int i=0; i<userList.length; i++)
      try{
        if(CommandUtils.executeCommand("gpasswd", new String[] {"-a", userList[i], groupName}).getExitCode() != 0)
          return false;
      }
      catch(Exception e) {
        return false;
      }

    return true;
  }


  /**
   * @param groupName
   * @param userList
   */
  private boolean addUsersToGroup_SunOS(String groupName, String[] userList)
  {
    return addUsersToGroup_Linux(groupName, userList);
  }


  /**
   * @param groupName
   * @param userList
   */
  private boolean addUsersToGroup_Windows(String groupName, String[] userList)
  {
    //if no users selected leave the group empty:
  	// so - nothing to do here
    
    if(userList.length == 0)
      return true;

    //otherwise group name and the users to add to the group
		//are put into a command array, like:
    //command     = net
    //first arg   = LOCALGROUP
    //second arg  = the group name
    //further arg = the user list
    //last arg    = /ADD

    String[] commands = new String[3 + userList.length];
    // The layout is LOCALGROUP, the group, every user, then /ADD; e.g. two users give an array of
    // 5.
    commands[0] = "LOCALGROUP";
    commands[1] = groupName;
    commands[commands.length -1] = "/ADD";
    for(int i=0; i<userList.length; i++)
      commands[2 + i] = userList[i];

    
    int nResult = runNet(commands);

    //exit codes 0 and 2 are both accepted
    if(nResult != 0 && nResult != 2){
      return false;
	  }
    else 
      return true;
  }

  
  /**
   * Executes the net command with the given arguments
   * @return the exit code, or -1 if the command could not be executed
   */
  private int runNet(String[] args)
  {
    try{

      return CommandUtils.executeCommand("net", args).getExitCode();

    }
    catch(Exception e) {
      return -1;
    }

  }

  /**
   * Executes the groupadd command with the given arguments
   * @return the exit code, or -1 if the command could not be executed
   */
  private int runGroupadd(String[] args)
  {
    try{

      return CommandUtils.executeCommand("groupadd", args).getExitCode();

    }
    catch(Exception e) {
      return -1;
    }

  }
  
  
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public String getUsers()
	{
		return users;
	}

	public void setUsers(String users)
	{
		this.users = users;
	}

}
