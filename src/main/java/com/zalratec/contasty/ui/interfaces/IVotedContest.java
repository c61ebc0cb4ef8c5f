/*
 * Declares the same two callbacks as the popular-contest list: item click and share visibility.
 */
package com.zalratec.contasty.ui.interfaces;

public interface IVotedContest {
    public void onMyContestRecyclerViewItemClicked(int index,int position);
    public void shareButtonVisibility(boolean visibility);
}
