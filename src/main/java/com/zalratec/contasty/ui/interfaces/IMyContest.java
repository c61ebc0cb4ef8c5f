/*
 * Callbacks for the my-contest list, with two item-click overloads, one by index and position and
 * one by contest id, plus share, invite and creation callbacks.
 */
package com.zalratec.contasty.ui.interfaces;

public interface IMyContest {

    public void onMyContestRecyclerViewItemClicked(int index,int position);

    public void onMyContestRecyclerViewItemClicked(String contestId);
    public void shareButtonVisibility(boolean visibility);
    public void appInviteInvitation();
    public void sendToCreateContestScreen();
}
