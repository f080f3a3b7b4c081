/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service;

/** The progress of a running operation; every change is printed on standard output. */
public class MutableOperationState {

  private String statusDescription;
  private String statusDetail;
  private int percentComplete;
  private long amountDone;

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

  /** Adds the amount just done and sets the percentage of the total done so far, at most 100. */
  public void updatePercentComplete(int estimatedTime, long amount, long total) {
    amountDone += amount;
    setPercentComplete(total <= 0 ? 100 : (int) Math.min(100, 100 * amountDone / total));
  }
}
