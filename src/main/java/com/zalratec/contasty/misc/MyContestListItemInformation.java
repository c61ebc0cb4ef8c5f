package com.zalratec.contasty.misc;

/**
 * This is the information object for each of contest names in "MyContestFragment"
 */
public class MyContestListItemInformation {

  public String  firstItem;
  public String secondItem;
  public String firstItemName;
  public String secondItemName;

  /**
   * Stores the four values exactly as given, with no checks; the fields stay public and mutable.
   */
  public MyContestListItemInformation(String firstItem,String secondItem,String firstItemName,String secondItemName) {
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.firstItemName = firstItemName;
        this.secondItemName = secondItemName;
    }
}
