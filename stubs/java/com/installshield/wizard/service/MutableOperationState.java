/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service;

/** The progress of a running operation; every change is printed on standard output. */
public class MutableOperationState {

  private String statusDescription;
  private String statusDetail;
  private int percentComplete;

  public void setStatusDescription(String text) {
    statusDescription = text;
    System.out.println("[" + percentComplete + "%] " + statusDescription);
  }

  public void setStatusDetail(String text) {
    statusDetail = text;
    System.out.println("[" + percentComplete + "%]   " + statusDetail);
  }

  public void setPercentComplete(int percent) {
    percentComplete = percent;
    System.out.println("[" + percentComplete + "%]");
  }

  /** Sets the percentage from the amount done of the total. */
  public void updatePercentComplete(int estimatedTime, long done, long total) {
    setPercentComplete(total <= 0 ? 100 : (int) (100 * done / total));
  }
}
