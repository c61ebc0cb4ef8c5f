/*
 * Declares the same four callbacks as the friends-contest list: item click, share visibility,
 * invitation and contest creation.
 */
package com.zalratec.contasty.ui.interfaces;

public interface INewContest {
    public void onMyContestRecyclerViewItemClicked(int index,int position);
    public void shareButtonVisibility(boolean visibility);
    public void appInviteInvitation();
    public void sendToCreateContestScreen();
}
