/*
 * A single callback that shows or hides the share button.
 */
package com.zalratec.contasty.ui.interfaces;

public interface IWhoVotedMyContest {
    public void shareButtonVisibility(boolean visibility);
}
