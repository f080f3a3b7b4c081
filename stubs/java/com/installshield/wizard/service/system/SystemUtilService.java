/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service.system;

/** The system utility service; the project calls none of its members. */
public class SystemUtilService {

}
