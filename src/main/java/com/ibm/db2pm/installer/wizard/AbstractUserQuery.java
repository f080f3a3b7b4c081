package com.ibm.db2pm.installer.wizard;

import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The user query provides a service that allows other wizard beans to perform
 * queries of users and groups in relation to the current system. 
 */

public abstract class AbstractUserQuery extends AbstractWizardAction {

  /**
   * Entries listed here are dropped from every parsed "net" listing by exact, case-sensitive match
   * after trimming. The empty default drops nothing.
   */
  protected String[] disallowedItems = new String[0];


  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.wizard.AbstractWizardAction#customBuild(com.installshield.wizard.WizardBuilderSupport)
   */
  
  public void customBuild(WizardBuilderSupport support) throws IOException {
    // Registers this class with the wizard build so the subclass can load it at install time.
    support.putClass("com.ibm.db2pm.installer.wizard.AbstractUserQuery");
  }  

  
  /**
   * Finds all users of the current system.
   * @return A vector of strings in which every entry defines a user.
   */
    
  protected final Vector findUsers() {
    // LINUX, PLINUX and ZLINUX all share the Linux branch, and AIX, HPUX and SUNOS forward to it as
    // well. Any other value returns null, which callers such as print treat as "nothing to show".
    switch (currentOS()) {
      case AIX:
        return findUsers_AIX();
      case HPUX:
        return findUsers_HPUX();
      case LINUX:
        return findUsers_Linux();
      case PLINUX:
        return findUsers_Linux();
      case ZLINUX:
        return findUsers_Linux();
      case SUNOS:
        return findUsers_SunOS();
      case WINDOWS:
        return findUsers_Windows();
      default:
        return null;
    }
  }  
  
  
  /**
   * Finds all users of the current AIX system.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_AIX() {
    return findUsers_Linux();
  }
  
  
  /**
   * Finds all users of the current HPUX system.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_HPUX() {
    return findUsers_Linux();
  }
  
  
  /**
   * Finds all users of the current Linux system.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_Linux() {
    // Every Unix-like branch ends here, so on those systems the user list is always empty and
    // never null.
    return new Vector();  
  }
  
  
  /**
   * Finds all users of the current SunOS system.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_SunOS() {
    return findUsers_Linux();  
  }
  
  
  /**
   * Finds all users of the current Windows system.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_Windows() {
    // The call splits on whitespace and drops the last 4 tokens after the dashed separator line. A
    // user name containing a space is therefore split into several entries.
    return queryAndParse_Windows(new String[] { "USERS" }, " \t\n\r\f", 4);
  }  


  /**
   * Finds all users of the given group on the current system.
   * @param group The group whose members are requested.
   * @return A vector of strings in which every entry defines a user.
   */
    
  protected final Vector findUsers(String group) {
    switch (currentOS()) {
      case AIX:
        return findUsers_AIX(group);
      case HPUX:
        return findUsers_HPUX(group);
      case LINUX:
        return findUsers_Linux(group);
      case PLINUX:
        return findUsers_Linux(group);
      case ZLINUX:
        return findUsers_Linux(group);
      case SUNOS:
        return findUsers_SunOS(group);
      case WINDOWS:
        return findUsers_Windows(group);
      default:
        return null;
    }
  }  
  
  
  /**
   * Finds all users of the given group on the current AIX system.
   * @param group The group whose members are requested.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_AIX(String group) {
    return findUsers_Linux(group);
  }
  
  
  /**
   * Finds all users of the given group on the current HPUX system.
   * @param group The group whose members are requested.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_HPUX(String group) {
    return findUsers_Linux(group);
  }
  
  
  /**
   * Finds all users of the given group on the current Linux system.
   * @param group The group whose members are requested.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_Linux(String group) {
    // Group membership on Unix-like systems is always reported as an empty list.
    return new Vector();  
  }
  
  
  /**
   * Finds all users of the given group on the current SunOS system.
   * @param group The group whose members are requested.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_SunOS(String group) {
    return findUsers_Linux(group);  
  }
  
  
  /**
   * Finds all users of the given group on the current Windows system.
   * @param group The group whose members are requested.
   * @return A vector of strings in which every entry defines a user.
   */
    
  private Vector findUsers_Windows(String group) {
    // The group name is passed as its own argument, so it reaches "net" as one token even if it
    // contains spaces.
    return queryAndParse_Windows(new String[] { "LOCALGROUP", group }, " \t\n\r\f", 4);
  }


  /**
   * Finds all groups of the current system.
   * @return A vector of strings in which every entry defines a group.
   */
    
  protected final Vector findGroups() {
    switch (currentOS()) {
      case AIX:
        return findGroups_AIX();
      case HPUX:
        return findGroups_HPUX();
      case LINUX:
        return findGroups_Linux();
      case PLINUX:
        return findGroups_Linux();
      case ZLINUX:
        return findGroups_Linux();
      case SUNOS:
        return findGroups_SunOS();
      case WINDOWS:
        return findGroups_Windows();
      default:
        return null;
    }
  }  
  
  
  /**
   * Finds all groups of the current AIX system.
   * @return A vector of strings in which every entry defines a group.
   */
    
  private Vector findGroups_AIX() {
    return findGroups_Linux();
  }
  
  
  /**
   * Finds all groups of the current HPUX system.
   * @return A vector of strings in which every entry defines a group.
   */
    
  private Vector findGroups_HPUX() {
    return findGroups_Linux();
  }
  
  
  /**
   * Finds all groups of the current Linux system.
   * @return A vector of strings in which every entry defines a group.
   */
    
  private Vector findGroups_Linux() {
    // Groups on Unix-like systems are always reported as an empty list.
    return new Vector();  
  }
  
  
  /**
   * Finds all groups of the current SunOS system.
   * @return A vector of strings in which every entry defines a group.
   */
    
  private Vector findGroups_SunOS() {
    return findGroups_Linux();  
  }
  
  
  /**
   * Finds all groups of the current Windows system.
   * @return A vector of strings in which every entry defines a group.
   */
    
  private Vector findGroups_Windows() {
    // This call splits on newlines and '*', which keeps names with spaces in one piece. It drops
    // the last 2 tokens after the separator line.
    return queryAndParse_Windows(new String[] { "LOCALGROUP" }, "\n*", 2);
  }


  /**
   * Checks if the name is a user of the current system.
   * @param name The user name.
   * @return true if the name is a user.
   */
    
  protected final boolean isUser(String name) {
    switch (currentOS()) {
      case AIX:
        return isUser_AIX(name);
      case HPUX:
        return isUser_HPUX(name);
      case LINUX:
        return isUser_Linux(name);
      case PLINUX:
        return isUser_Linux(name);
      case ZLINUX:
        return isUser_Linux(name);
      case SUNOS:
        return isUser_SunOS(name);
      case WINDOWS:
        return isUser_Windows(name);
      default:
        return false;
    }
  }  
  
  
  /**
   * Checks if the name is a user of the current AIX system.
   * @param name The user name.
   * @return true if the name is a user.
   */
    
  private boolean isUser_AIX(String name) {
    return isUser_Linux(name);
  }
  
  
  /**
   * Checks if the name is a user of the current HPUX system.
   * @param name The user name.
   * @return true if the name is a user.
   */
    
  private boolean isUser_HPUX(String name) {
    return isUser_Linux(name);
  }
  
  
  /**
   * Checks if the name is a user of the current Linux system.
   * @param name The user name.
   * @return true if the name is a user.
   */
    
  private boolean isUser_Linux(String name) {
    // On Unix-like systems every name counts as a user, including null and empty names.
    return true;  
  }
  
  
  /**
   * Checks if the name is a user of the current SunOS system.
   * @param name The user name.
   * @return true if the name is a user.
   */
    
  private boolean isUser_SunOS(String name) {
    return isUser_Linux(name);  
  }
  
  
  /**
   * Checks if the name is a user of the current Windows system.
   * @param name The user name.
   * @return true if the name is a user.
   */
    
  private boolean isUser_Windows(String name) {
    // The result depends only on the exit code of "net", so any failure to run the command reads
    // as "not a user".
    return queryOnly_Windows(new String[] { "USERS", name });
  }


  /**
   * Checks if the name is a group of the current system.
   * @param name The group name.
   * @return true if the name is a group.
   */
    
  protected final boolean isGroup(String name) {
    switch (currentOS()) {
      case AIX:
        return isGroup_AIX(name);
      case HPUX:
        return isGroup_HPUX(name);
      case LINUX:
        return isGroup_Linux(name);
      case PLINUX:
        return isGroup_Linux(name);
      case ZLINUX:
        return isGroup_Linux(name);
      case SUNOS:
        return isGroup_SunOS(name);
      case WINDOWS:
        return isGroup_Windows(name);
      default:
        return false;
    }
  }  
  
  
  /**
   * Checks if the name is a group of the current AIX system.
   * @param name The group name.
   * @return true if the name is a group.
   */
    
  private boolean isGroup_AIX(String name) {
    return isGroup_Linux(name);
  }
  
  
  /**
   * Checks if the name is a group of the current HPUX system.
   * @param name The group name.
   * @return true if the name is a group.
   */
    
  private boolean isGroup_HPUX(String name) {
    return isGroup_Linux(name);
  }
  
  
  /**
   * Checks if the name is a group of the current Linux system.
   * @param name The group name.
   * @return true if the name is a group.
   */
    
  private boolean isGroup_Linux(String name) {
    // On Unix-like systems every name counts as a group.
    return true;  
  }
  
  
  /**
   * Checks if the name is a group of the current SunOS system.
   * @param name The group name.
   * @return true if the name is a group.
   */
    
  private boolean isGroup_SunOS(String name) {
    return isGroup_Linux(name);  
  }
  
  
  /**
   * Checks if the name is a group of the current Windows system.
   * @param name The group name.
   * @return true if the name is a group.
   */
    
  private boolean isGroup_Windows(String name) {
    // Like isUser_Windows, a non-zero exit code or an exception yields false.
    return queryOnly_Windows(new String[] { "LOCALGROUP", name });
  }


  /**
   * Prints to the given stream the users and groups of the current system.
   * @param stream A print stream that represents a file or the console.
   */
  
  public final void print(PrintStream stream) {
    // A null list means an unknown OS or a failed query, and its whole section is skipped. An
    // empty list still prints its header.
    Vector users = findUsers();
    if (users != null) {
      stream.println("========================================================================");
      stream.println("Users:");
      stream.println("========================================================================");
      stream.println("");
      for (int i = 0; i < users.size(); i++)
        stream.println((String) users.get(i));
      stream.println("");
    }
    Vector groups = findGroups();
    if (groups != null) {
      stream.println("========================================================================");
      stream.println("Groups:");
      stream.println("========================================================================");
      stream.println("");
      for (int i = 0; i < groups.size(); i++)
        stream.println((String) groups.get(i));
      stream.println("");
    }
    // The closing rule is printed only if at least one section was printed, so an unknown OS
    // produces no output at all.
    if ((users != null) || (groups != null))
      stream.println("========================================================================");
  }


  /**
   * Executes the Windows command "net" with the arguments given and parses its output.
   * @param args Arguments for the command "net".
   * @param delimiters Separates the output of the command "net".
   * @param lastOffset Ignores the given number of trailing strings of the command output.
   * @return In case of an error null. Otherwise a vector of strings.
   */
  
  private Vector queryAndParse_Windows(String[] args, String delimiters, int lastOffset) {
    Vector list = null;
    StringTokenizer st;    
    try {
      // This call uses "net" with separate arguments rather than a shell line, so the arguments
      // are not shell-parsed.
      CommandResult result = CommandUtils.executeCommand("net", args);
      // A non-zero exit code yields null, not an empty list, so callers can tell failure from an
      // empty result.
      if (result.getExitCode() != 0)
        return null;
      // StringTokenizer never returns empty tokens, so blank lines and runs of delimiters are
      // skipped.
      st = new StringTokenizer(result.getStdout(), delimiters);
      while (st.hasMoreTokens()) {
        // Everything up to and including the first token starting with 16 dashes is header text.
        // If no such token exists, the tokenizer is exhausted and the list stays empty.
        String s = st.nextToken();
        if (s.startsWith("----------------"))
          break;
      } 
      list = new Vector();
      // The count covers only the tokens left after the separator. For example, with 10 remaining
      // and lastOffset 4, only the first 6 are read. If the count is lower than lastOffset,
      // offsetEnd is negative and the loop never runs.
      int offsetEnd = st.countTokens()-lastOffset;
      boolean elementAllowed = true;
      for (int i = 0; i < offsetEnd; i++) {
        String s = st.nextToken().trim();
        //skip the disallowed entries
        for(int aIndex=0;aIndex <disallowedItems.length; aIndex++){
          if(s.equals(disallowedItems[aIndex])){
            elementAllowed=false;
          }
        }
        if (elementAllowed == true) {
          list.add(s);
        }
        // The flag is reset for each token so that one rejected entry does not suppress the
        // entries after it.
        elementAllowed=true;
      }       
    }
    catch (Exception e) {
      // Any exception, including a failed launch, is reported as null, the same as a non-zero exit
      // code.
      e.printStackTrace();
      return null;
    }        
    return list;
  }


  /**
   * Executes the Windows command "net" with the arguments given. Queries the user
   * or group name with the command.
   * @param args Arguments for the command "net".
   * @return If the user or group name exist true. Otherwise false.
   */
    
  private boolean queryOnly_Windows(String[] args) {
    try {
      CommandResult result = CommandUtils.executeCommand("net", args);
      if (result.getExitCode() == 0)
        return true;
    }
    catch (Exception e) {}        
    return false;
  }

  /**
   * Joins the entries with ';' and no trailing separator. For example, [a, b, c] gives "a;b;c",
   * and an empty vector gives an empty string. A null vector throws.
   */
  protected String parseToString(Vector myList){
    String retValue="";
    for(int i =0; i<myList.size();i++){
      retValue+= (String)myList.get(i);
      if(i!=(myList.size()-1)){
        retValue+=";";
      }
    }
    return retValue;
  }

  public String[] getDisallowedItems() {
    return disallowedItems;
  }

  public void setDisallowedItems(String[] disallowedItems) {
    // The array is stored as given, so later changes by the caller affect filtering. A null array
    // makes the next parse throw, which is then reported as null.
    this.disallowedItems = disallowedItems;
  }
  
}
